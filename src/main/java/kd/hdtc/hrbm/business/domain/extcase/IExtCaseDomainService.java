package kd.hdtc.hrbm.business.domain.extcase;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hdtc.hrbm.business.domain.model.bean.BizModelDataBean;

/**
 * 案件领域服务接口
 */
public interface IExtCaseDomainService {
    /**
     * 获取当前场景与业务模型匹配的案件
     *
     * @param bizModelNumber 业务模型编码
     */
    @Deprecated
    DynamicObject getMatchedExtCase(String bizModelNumber, boolean isCurrent);

    /**
     * 获取当前场景与案例匹配的nocode标识
     *
     * @param bizModelNumber 业务模型编码
     */
    @Deprecated
    String getMatchedPage(String bizModelNumber, boolean isCurrent);


    /**
     * 获取当前场景与业务模型匹配的案件
     *
     * @param logicEntity 业务模型
     */
    DynamicObject getMatchedExtCase(BizModelDataBean logicEntity, boolean isCurrent);

    /**
     * 获取当前场景与案例匹配的nocode标识
     *
     * @param logicEntity 业务模型
     */
    String getMatchedPage(BizModelDataBean logicEntity, boolean isCurrent);

    /**
     * 根据业务模型获取对应的案例
     *
     * @param logicEntityList 业务模型列表
     * @return key-->logicEntity value-->caseValue
     */
    Map<DynamicObject, DynamicObject> getExtCaseByLogicEntity(List<DynamicObject> logicEntityList);

    /**
     * 校验扩展案例是否存在扩展字段，案件中是否有扩展字段子实体字段的扩展字段
     */
    boolean hasMatchedExtCase(Long caseId, List<String> fieldNameList, String bizCaseNumber);

    /**
     * 获取扩展案例作用范围的映射map
     */
    Map<String, List<Long>> transferExtCaseRangeToMap(List<DynamicObject> organizationWorkday);

    /**
     * 获取扩展案例key  键 ： 格式------> 业务模型编码 + 案件编码 + 作用域id
     */
    String getExtCaseKey(String entityNumberStr, String extCaseNumberStr, boolean isCurOrg);

}
