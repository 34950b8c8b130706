/*
 * Lists the metadata field kinds. Each constant pairs the type string used to match a field, a
 * localized display name and a flag saying whether the kind has feature configuration.
 * getFieldType maps a type string back to its constant by scanning all constants. getExtField
 * turns that lookup into the flag and gives false for strings that match no constant.
 */
package kd.hdtc.hrbm.business.common.metadatafield;

import kd.hdtc.hrbm.business.common.util.MultiLangEnumBridge;
import kd.hdtc.hrdbs.common.util.StringUtils;

public enum FieldTypeEnum {

    /**
     * 字段数据类型,hasFieldConfig 是否有特性配置
     */

    TEXTFIELD("TextField",
        new MultiLangEnumBridge("文本", "FieldTypeEnum_1", "hdtc-hrbm-business"), true),
    /**
     * Constants need not follow the order of their resource keys: this one uses FieldTypeEnum_28
     * but sits second in the list.
     */
    TELEPHONEFIELD("TelephoneField", new MultiLangEnumBridge("手机号码", "FieldTypeEnum_28",
        "hdtc-hrbm-business"), false),
    MULILANGTEXTFIELD("MuliLangTextField",
        new MultiLangEnumBridge("多语言文本", "FieldTypeEnum_2", "hdtc-hrbm-business"),
        true),
    LARGETEXTFIELD("LargeTextField",
        new MultiLangEnumBridge("大文本", "FieldTypeEnum_3", "hdtc-hrbm-business"), false),
    BASEDATAFIELD("BasedataField",
        new MultiLangEnumBridge("基础资料", "FieldTypeEnum_4", "hdtc-hrbm-business"),
        true),
    /**
     * The type string here does not match the constant name, so lookups must use
     * "HisModelBasedataField", not "HISBASEDATAFIELD".
     */
    HISBASEDATAFIELD("HisModelBasedataField", new MultiLangEnumBridge("历史基础资料",
        "FieldTypeEnum_27", "hdtc-hrbm-business"), true),
    MULBASEDATAFIELD("MulBasedataField", new MultiLangEnumBridge("多选基础资料", "FieldTypeEnum_5",
        "hdtc-hrbm-business"), true),
    DATEFIELD("DateField",
        new MultiLangEnumBridge("日期", "FieldTypeEnum_6", "hdtc-hrbm-business"), false),
    DATETIMEFIELD("DateTimeField",
        new MultiLangEnumBridge("长日期", "FieldTypeEnum_7", "hdtc-hrbm-business"), false),
    COMBOFIELD("ComboField",
        new MultiLangEnumBridge("下拉列表", "FieldTypeEnum_8", "hdtc-hrbm-business"),
        true),
    MULCOMBOFIELD("MulComboField", new MultiLangEnumBridge("多选下拉列表", "FieldTypeEnum_9",
        "hdtc-hrbm-business"), true),
    CHECKBOXFIELD("CheckBoxField",
        new MultiLangEnumBridge("复选框", "FieldTypeEnum_10", "hdtc-hrbm-business"),
        false),
    INTEGERFIELD("IntegerField",
        new MultiLangEnumBridge("整数", "FieldTypeEnum_11", "hdtc-hrbm-business"), false),
    BIGINTFIELD("BigIntField",
        new MultiLangEnumBridge("长整数", "FieldTypeEnum_12", "hdtc-hrbm-business"),
        false),
    DECIMALFIELD("DecimalField",
        new MultiLangEnumBridge("小数", "FieldTypeEnum_13", "hdtc-hrbm-business"), true),
    AMOUNTFIELD("AmountField",
        new MultiLangEnumBridge("金额", "FieldTypeEnum_14", "hdtc-hrbm-business"), false),
    ATTACHMENTFIELD("AttachmentField",
        new MultiLangEnumBridge("附件", "FieldTypeEnum_15", "hdtc-hrbm-business"),
        false),
    /**
     * The type string ends in "Ap" rather than "Field", so a lookup by a "...Field" name will not
     * find this constant.
     */
    ATTACHMENTPANEL("AttachmentPanelAp",
        new MultiLangEnumBridge("附件面板", "FieldTypeEnum_16", "hdtc-hrbm-business"),
        false),
    BASEDATAPROPFIELD("BasedataPropField", new MultiLangEnumBridge("基础资料属性",
        "FieldTypeEnum_18", "hdtc-hrbm-business"), true),
    PICTUREFIELD("PictureField",
        new MultiLangEnumBridge("图片", "FieldTypeEnum_17", "hdtc-hrbm-business"),
        false),

    /**
     * The creator, modifier and timestamp kinds below are all flagged false, so getExtField
     * reports no feature configuration for them.
     */
    CREATERFIELD("CreaterField",
        new MultiLangEnumBridge("创建人", "FieldTypeEnum_19", "hdtc-hrbm-business"),
        false),
    CREATEDATEFIELD("CreateDateField", new MultiLangEnumBridge("创建时间", "FieldTypeEnum_20",
        "hdtc-hrbm-business"), false),
    MODIFIERFIELD("ModifierField",
        new MultiLangEnumBridge("修改人", "FieldTypeEnum_21", "hdtc-hrbm-business"),
        false),
    MODIFYDATEFIELD("ModifyDateField", new MultiLangEnumBridge("修改时间", "FieldTypeEnum_22",
        "hdtc-hrbm-business"), false),

    BILLSTATUSFIELD("BillStatusField", new MultiLangEnumBridge("单据状态", "FieldTypeEnum_23",
        "hdtc-hrbm-business"), false),
    MASTERIDFIELD("MasterIdField", new MultiLangEnumBridge("主数据内码", "FieldTypeEnum_24",
        "hdtc-hrbm-business"), false),

    ORGFIELD("OrgField",
        new MultiLangEnumBridge("组织", "FieldTypeEnum_25", "hdtc-hrbm-business"),
        false),
    TIMEFIELD("TimeField",
        new MultiLangEnumBridge("时间", "FieldTypeEnum_26", "hdtc-hrbm-business"),
        false);

    /**
     * Holds the resource text and keys. The display name is loaded through it each time getName is
     * called rather than stored here.
     */
    private MultiLangEnumBridge bridge;
    /**
     * The value that getFieldType compares against. No two constants share it, so a match picks a
     * single constant.
     */
    private String type;
    /**
     * Stored once per constant. Only getHasFieldConfig and getExtField read it.
     */
    private boolean hasFieldConfig;

    FieldTypeEnum(String type, MultiLangEnumBridge bridge, boolean hasFieldConfig) {
        this.type = type;
        this.bridge = bridge;
        this.hasFieldConfig = hasFieldConfig;
    }

    public String getType() {
        return type;
    }

    /**
     * Returns text loaded through the bridge, not the type string, so it should not be used to
     * match fields.
     */
    public String getName() {
        return this.bridge.loadKDString();
    }

    /**
     * Scans the constants in declaration order and returns the first whose type equals the
     * argument. For example, "DecimalField" gives DECIMALFIELD, and a string that matches no
     * constant gives null, which callers must check for.
     */
    public static FieldTypeEnum getFieldType(String type) {
        for (FieldTypeEnum fieldType : FieldTypeEnum.values()) {
            if (StringUtils.equals(fieldType.getType(), type)) {
                return fieldType;
            }
        }
        return null;
    }

    /**
     * Worked cases: "DecimalField" gives true, "AmountField" gives false, and an unmatched string
     * also gives false. A false result therefore does not tell a known kind without configuration
     * apart from an unknown type.
     */
    public static boolean getExtField(String type) {
        FieldTypeEnum fieldType = getFieldType(type);
        if (fieldType != null) {
            return fieldType.getHasFieldConfig();
        }
        return false;
    }

    public boolean getHasFieldConfig() {
        return hasFieldConfig;
    }
}
