package kd.hdtc.hrbm.business.domain.task.tools;

import java.util.Map;
import java.util.Set;

/**
 * @desc 编码生成
 *
 */
public interface INumberGenerateDomainService {

    /**
     * 当前实体编码函数Key.
     */
    String CURRENT_ENTITY_NUMBER_FUNC_COIN = "current_entity_number_func";

    /**
     * 根据原编码生成多个编码 参数 原编码号集合
     * 
     * @param sourceNumbers
     * @return 编码字典集合 格式{“原编码”，{“CURRENT_ENTRITY_NUMBER_FUNC_COIN”," 当前主实体的编码函数","key","函数"}}
     */
    Map<String, Map<String, String>> generateMulBySourceNumber(Set<String> sourceNumbers);

    /**
     * 根据原编码生成多个编码
     * 
     * @param sourceNumbers
     * @param paramMap
     * @return 编码字典集合 格式{“原编码”，{“CURRENT_ENTRITY_NUMBER_FUNC_COIN”," 当前主实体的编码函数","key","函数"}}
     */
    Map<String, Map<String, String>> generateMulBySourceNumber(Set<String> sourceNumbers, Map<String, Object> paramMap);

}
