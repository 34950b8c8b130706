/*
 * Produces an attachment panel container rather than a field. initBasePanel builds a
 * ContainerParam of type AttachmentPanelAp under the conentpanel parent and appends it to the
 * generation parameter's container list. The field methods here all return null, so this handle
 * yields no FieldParam and no rule map and contributes only through initBasePanel.
 */
package kd.hdtc.hrbm.business.common.metadatafield.handle;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hdtc.hrbm.business.common.metadatafield.parse.IMetaDataFieldParser;
import kd.hdtc.hrdbs.common.pojo.metadata.ContainerParam;
import kd.hdtc.hrdbs.common.pojo.metadata.FieldParam;
import kd.hdtc.hrdbs.common.pojo.metadata.MetadataGenParam;

/**
 * @description 虚拟字段处理扩展业务实现类(附件面板)
 */
public class AttachmentPanelMetaDataFieldHandle extends AbstractMetaDataFieldHandle
    implements IMetaDataFieldHandle {

    /**
     * 无初始化器
     */
    @Override
    public IMetaDataFieldParser getMetaDataFieldParser() {
        // There is no field config to parse, so no parser is created.
        return null;
    }

    /**
     * 初始化基础样板
     *
     * @param field            field
     * @param metadataGenParam metadataGenParam
     */
    @Override
    public void initBasePanel(DynamicObject field, MetadataGenParam metadataGenParam) {
        // Passes a fresh map, so each container gets its own rule map.
        this.initBasePanel(field, metadataGenParam, new HashMap<String, Object>());
    }

    /**
     * 初始化基础样板
     *
     * @param field            field
     * @param metadataGenParam metadataGenParam
     * @param map              map
     */
    @Override
    public void initBasePanel(DynamicObject field, MetadataGenParam metadataGenParam,
        Map<String, Object> map) {
        ContainerParam containerParam = new ContainerParam();
        containerParam.setName(field.getString("name"));
        containerParam.setNumber(field.getString("propkey"));
        containerParam.setType("AttachmentPanelAp");
        containerParam.setIndex(999);
        containerParam.setParentNumber("conentpanel");
        // Sets Invisible to false over any value the caller put in map; the caller's map object
        // itself becomes the container rule map.
        map.put("Invisible", false);
        containerParam.setContainerRuleMap(map);
        // A deleted field still adds its container, flagged for deletion.
        if (field.getBoolean("deleted")) {
            containerParam.delete();
        }
        metadataGenParam.getContainerParamList().add(containerParam);
    }

    /**
     * 初始化属性列参数
     *
     * @param field field
     * @return FieldParam
     */
    @Override
    public FieldParam initBaseParam(DynamicObject field) {

        // Callers get null instead of a FieldParam for this type and must handle that.
        return null;
    }

    /**
     * 初始化属性列参数
     *
     * @param field           field
     * @param containerNumber containerNumber
     * @return FieldParam
     */
    @Override
    public FieldParam initBaseParam(DynamicObject field, String containerNumber) {

        // Returns null for any container number as well.
        return null;
    }

    /**
     * 构建字段规则
     */
    @Override
    public Map<String, Object> buildFieldRule() {
        return null;
    }
}
