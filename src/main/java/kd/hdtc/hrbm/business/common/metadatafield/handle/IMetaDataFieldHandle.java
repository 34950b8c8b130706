package kd.hdtc.hrbm.business.common.metadatafield.handle;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hdtc.hrbm.business.common.metadatafield.parse.IMetaDataFieldParser;
import kd.hdtc.hrdbs.common.pojo.metadata.FieldParam;
import kd.hdtc.hrdbs.common.pojo.metadata.MetadataGenParam;

/**
 * @description 虚拟字段处理扩展业务接口类
 */
public interface IMetaDataFieldHandle {

    /**
     * 获取扩展解析器
     *
     * @return IMetaDataFieldParser
     */
    IMetaDataFieldParser getMetaDataFieldParser();

    /**
     * 初始化基础样板
     *
     * @param field            field
     * @param metadataGenParam metadataGenParam
     */
    void initBasePanel(DynamicObject field, MetadataGenParam metadataGenParam);

    /**
     * 初始化基础样板时带扩展Map
     *
     * @param field            field
     * @param metadataGenParam metadataGenParam
     * @param extMap           extMap
     */
    default void initBasePanel(DynamicObject field, MetadataGenParam metadataGenParam,
        Map<String, Object> extMap) {
    }

    /**
     * 初始化属性列参数
     *
     * @param field field
     * @return FieldParam
     */
    FieldParam initBaseParam(DynamicObject field);

    /**
     * 初始化属性列参数
     *
     * @param field           field
     * @param containerNumber containerNumber
     * @return FieldParam
     */
    FieldParam initBaseParam(DynamicObject field, String containerNumber);

    /**
     * 构建字段规则
     */
    Map<String, Object> buildFieldRule();
}
