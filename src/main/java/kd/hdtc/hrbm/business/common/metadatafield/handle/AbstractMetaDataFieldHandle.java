/*
 * Turns a field definition record into a FieldParam for metadata generation, with each subclass
 * supplying the rules for its own field type. initBaseParam stores the record in the shared field
 * member and copies its key, type, name and container. It then calls the subclass's
 * buildFieldRule, which reads that stored record, and adds the must-input flag to whatever rule
 * map comes back. buildFieldRule depends on field, so it only works when called through
 * initBaseParam after field is set.
 */
package kd.hdtc.hrbm.business.common.metadatafield.handle;

import com.google.common.collect.Maps;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.hdtc.hrbm.business.common.metadatafield.parse.IMetaDataFieldParser;
import kd.hdtc.hrdbs.common.pojo.metadata.FieldParam;
import kd.hdtc.hrdbs.common.pojo.metadata.MetadataGenParam;

/**
 * @description 虚拟字段处理扩展业务实现抽象类
 */
public abstract class AbstractMetaDataFieldHandle implements IMetaDataFieldHandle {

    /**
     * Subclasses create this parser on first use and reuse it for every later call on the same
     * handle.
     */
    protected IMetaDataFieldParser metaDataFieldParser;

    private static final String MUSTINPUT = "MustInput";

    protected DynamicObject field;

    protected Map<String, Object> fieldRuleMap;

    /**
     * 初始化基础样板
     *
     * @param field            field
     * @param metadataGenParam metadataGenParam
     */
    @Override
    public void initBasePanel(DynamicObject field, MetadataGenParam metadataGenParam) {
    }

    /**
     * 初始化属性列参数
     *
     * @param field field
     * @return FieldParam
     */
    @Override
    public FieldParam initBaseParam(DynamicObject field) {
        // Uses fs_baseinfo as the default container number.
        return this.initBaseParam(field, "fs_baseinfo");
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
        FieldParam fieldParam = new FieldParam();
        // Assigned first because subclass buildFieldRule methods read fieldconfig from this
        // member.
        this.field = field;
        String name = field.getString("name");
        fieldParam.setNumber(field.getString("propkey"));
        fieldParam.setType(field.getString("fieldtype"));
        fieldParam.setContainerNumber(containerNumber);
        // A deleted field is still emitted, marked for deletion and given a localized suffix on
        // its name, so the output records it as deleted.
        if (field.getBoolean("deleted")) {
            fieldParam.delete();
            String suffix = ResManager.loadKDString("（已废弃）", "AbstractMetaDataFieldHandle_0",
                    "hdtc-hrbm-business", new Object[0]);
            name = name + suffix;
        }
        fieldParam.setName(name);
        // 构造字段规则
        fieldRuleMap = this.buildFieldRule();
        // Subclasses return null when they have no rules, so an empty map is made to hold the
        // must-input flag.
        if (fieldRuleMap == null) {
            fieldRuleMap = Maps.newHashMapWithExpectedSize(4);
        }
        // 必填标识统一放入字段规则
        fieldRuleMap.put(MUSTINPUT, field.getBoolean("must"));
        fieldParam.setFieldRuleMap(fieldRuleMap);
        return fieldParam;
    }

    /**
     * Returns the map from the most recent initBaseParam call, or null before any call.
     */
    public Map<String, Object> getFieldRuleMap() {
        return fieldRuleMap;
    }
}
