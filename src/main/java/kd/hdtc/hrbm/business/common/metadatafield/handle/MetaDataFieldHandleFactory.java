/*
 * Picks the handle for a field type string by resolving it to FieldTypeEnum and comparing it with
 * known constants. Each call returns a new instance, which matters because handles keep the
 * current field and their parser in instance fields.
 */
package kd.hdtc.hrbm.business.common.metadatafield.handle;

import kd.hdtc.hrbm.business.common.metadatafield.FieldTypeEnum;

/**
 * 工厂类
 */
public class MetaDataFieldHandleFactory {
    // 工厂方法
    public static IMetaDataFieldHandle getMetaDataFieldHandle(String fieldType) {
        FieldTypeEnum fieldTypeEnum = FieldTypeEnum.getFieldType(fieldType);
        if (FieldTypeEnum.TEXTFIELD == fieldTypeEnum || FieldTypeEnum.MULILANGTEXTFIELD == fieldTypeEnum
            || FieldTypeEnum.LARGETEXTFIELD == fieldTypeEnum) {
            // Text, multilingual text and large text fields share one handle.
            return new TextMetaDataFieldHandle();
        } else if (FieldTypeEnum.HISBASEDATAFIELD == fieldTypeEnum) {
            // History base-data fields use the same handle as plain base-data fields.
            return new BaseDataMetaDataFieldHandle();
        } else if (FieldTypeEnum.BASEDATAFIELD == fieldTypeEnum || FieldTypeEnum.MULBASEDATAFIELD == fieldTypeEnum) {
            return new BaseDataMetaDataFieldHandle();
        } else if (FieldTypeEnum.DECIMALFIELD == fieldTypeEnum) {
            return new DecimalMetaDataFieldHandle();
        } else if (FieldTypeEnum.COMBOFIELD == fieldTypeEnum || FieldTypeEnum.MULCOMBOFIELD == fieldTypeEnum) {
            return new ComboMetaDataFieldHandle();
        } else if (FieldTypeEnum.ATTACHMENTPANEL == fieldTypeEnum) {
            return new AttachmentPanelMetaDataFieldHandle();
        } else if (FieldTypeEnum.BASEDATAPROPFIELD == fieldTypeEnum) {
            return new BaseDataPropMetaDataFieldHandle();
        }
        // Any type not matched above gets the common handle, which adds no rules.
        return new CommonMetaDataFieldHandle();
    }
}
