package kd.hdtc.hrbm.business.domain.task.tools;

import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * @desc 元数据domain
 *
 */
public interface IMetadataDomainService {

    /**
     * 根据应用ID获取应用编码
     *
     * @param ids
     *            应用ID集合
     * @return 返回DynamicObject[]
     */
    DynamicObject[] getBosFormBizAppNumberByBizAppIds(Set<String> ids);

    /**
     * 根据实体标识获取表单信息
     *
     * @param entityNumbers
     *            实体标识集合
     * @return 返回DynamicObject[]
     */
    DynamicObject[] getBosFormMetaByEntityNumbers(List<String> entityNumbers);

    /**
     * 删除元数据
     *
     * @param number
     *            表单标识
     * @param dropTable
     *            是否删除表
     */
    void deleteMetadata(String number, boolean dropTable);

}
