/*
 * Chooses a configuration parser for a field in three ways: by the field's runtime class, by a
 * field type name resolved through FieldTypeEnum, or by a fully qualified class name. A class name
 * is first mapped to a type name through META_FIELD_MAP and then passed to the type-name lookup.
 * Each call returns a new parser instance, and the parsers shown keep no instance state. Types
 * without a parser yield null, so callers must check the result.
 */
package kd.hdtc.hrbm.business.common.metadatafield.parse;

import com.google.common.collect.ImmutableMap;

import java.util.Map;

import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.businessfield.BasedataField;
import kd.bos.metadata.entity.businessfield.BasedataPropField;
import kd.bos.metadata.entity.businessfield.MulBasedataField;
import kd.bos.metadata.entity.commonfield.AdminDivisionField;
import kd.bos.metadata.entity.commonfield.ComboField;
import kd.bos.metadata.entity.commonfield.DecimalField;
import kd.bos.metadata.entity.commonfield.EmailField;
import kd.bos.metadata.entity.commonfield.TelephoneField;
import kd.bos.metadata.entity.commonfield.TextField;
import kd.hdtc.hrbm.business.common.metadatafield.FieldTypeEnum;
import kd.hdtc.hrdbs.common.util.StringUtils;

public class MetaDataFieldParserFactory {

    /**
     * Maps field class names to type names, and several classes can share one type. For example,
     * TelephoneField, BillNoField and TextAreaField all map to "TextField", while UserField,
     * PersonField, HisModelBasedataField and OrgField map to "BasedataField". ImmutableMap rejects
     * duplicate keys at build time, so each class name may appear only once.
     */
    public static final Map<String, String> META_FIELD_MAP =
        new ImmutableMap.Builder<String, String>().put("kd.bos.metadata.entity.commonfield.TextField", "TextField")
            .put("kd.bos.metadata.entity.commonfield.TelephoneField", "TextField")
            .put("kd.bos.metadata.entity.businessfield.BillNoField", "TextField")
            .put("kd.bos.metadata.entity.commonfield.TextAreaField", "TextField")
            .put("kd.bos.metadata.entity.commonfield.MuliLangTextField", "MuliLangTextField")
            .put("kd.bos.metadata.entity.commonfield.LargeTextField", "LargeTextField")
            .put("kd.bos.metadata.entity.businessfield.BasedataField", "BasedataField")
            .put("kd.bos.metadata.entity.businessfield.UserField", "BasedataField")
            .put("kd.bos.ext.hr.metadata.field.PersonField", "BasedataField")
            .put("kd.bos.ext.hr.metadata.field.HisModelBasedataField", "BasedataField")
            .put("kd.bos.metadata.entity.businessfield.MulBasedataField", "MulBasedataField")
            .put("kd.bos.metadata.entity.commonfield.DateField", "DateField")
            .put("kd.bos.metadata.entity.commonfield.DateTimeField", "DateTimeField")
            .put("kd.bos.metadata.entity.commonfield.ComboField", "ComboField")
            .put("kd.bos.metadata.entity.commonfield.RadioGroupField", "ComboField")
            .put("kd.bos.metadata.entity.commonfield.MulComboField", "MulComboField")
            .put("kd.bos.metadata.entity.commonfield.CheckBoxField", "CheckBoxField")
            .put("kd.bos.metadata.entity.commonfield.IntegerField", "IntegerField")
            .put("kd.bos.metadata.entity.commonfield.BigIntField", "BigIntField")
            .put("kd.bos.metadata.entity.commonfield.DecimalField", "DecimalField")
            .put("kd.bos.metadata.entity.businessfield.AmountField", "AmountField")
            .put("kd.bos.metadata.entity.commonfield.AttachmentField", "AttachmentField")
            .put("kd.bos.metadata.form.control.AttachmentPanelAp", "AttachmentPanelAp")
            .put("kd.bos.metadata.entity.commonfield.PictureField", "PictureField")
            .put("kd.bos.metadata.entity.businessfield.CreaterField", "CreaterField")
            .put("kd.bos.metadata.entity.businessfield.CreateDateField", "CreateDateField")
            .put("kd.bos.metadata.entity.businessfield.ModifierField", "ModifierField")
            .put("kd.bos.metadata.entity.businessfield.ModifyDateField", "ModifyDateField")
            .put("kd.bos.metadata.entity.businessfield.BillStatusField", "BillStatusField")
            .put("kd.bos.metadata.entity.businessfield.MasterIdField", "MasterIdField")
            .put("kd.bos.metadata.entity.businessfield.OrgField", "BasedataField")
            .put("kd.bos.metadata.entity.commonfield.TimeField", "TimeField").build();
    /**
     * Holds the same string as the AttachmentPanelAp key in META_FIELD_MAP.
     */
    public static String ATTACHMENT_PANEL_AP_CLASS = "kd.bos.metadata.form.control.AttachmentPanelAp";

    /**
     * Checks run in order and the first matching instanceof wins, so an item matching several
     * checks gets the earlier parser. The coverage differs from the name-based lookup:
     * AdminDivisionField appears only here, while AMOUNTFIELD, BILLSTATUSFIELD and MULCOMBOFIELD
     * appear only in getMetaDataFieldParser.
     */
    public static IMetaDataFieldParser getMetaDataFieldParserByFieldType(EntityItem<?> item) {
        if (item instanceof TextField || item instanceof TelephoneField || item instanceof EmailField) {
            return new TextMetaDataFieldParser();
        }
        if (item instanceof BasedataField || item instanceof MulBasedataField || item instanceof AdminDivisionField) {
            return new BaseDataMetaDataFieldParser();
        }
        if (item instanceof DecimalField) {
            return new DecimalMetaDataFieldParser();
        }
        if (item instanceof ComboField) {
            return new ComboMetaDataFieldParser();
        }
        if (item instanceof BasedataPropField) {
            return new BaseDataPropMetaDataFieldParser();
        }
        return null;
    }

    public static IMetaDataFieldParser getMetaDataFieldParser(String fieldType) {
        // Any result of getFieldType that matches none of the constants below falls through to
        // null.
        FieldTypeEnum fieldTypeEnum = FieldTypeEnum.getFieldType(fieldType);
        if (FieldTypeEnum.TEXTFIELD == fieldTypeEnum || FieldTypeEnum.MULILANGTEXTFIELD == fieldTypeEnum
            || FieldTypeEnum.LARGETEXTFIELD == fieldTypeEnum) {
            return new TextMetaDataFieldParser();
        }
        // The history base data type gets the same parser as ordinary base data fields.
        if (FieldTypeEnum.HISBASEDATAFIELD == fieldTypeEnum) {
            return new BaseDataMetaDataFieldParser();
        }
        if (FieldTypeEnum.BASEDATAFIELD == fieldTypeEnum || FieldTypeEnum.MULBASEDATAFIELD == fieldTypeEnum) {
            return new BaseDataMetaDataFieldParser();
        }
        // Amount fields are configured by scale, like decimal fields.
        if (FieldTypeEnum.DECIMALFIELD == fieldTypeEnum || FieldTypeEnum.AMOUNTFIELD == fieldTypeEnum) {
            return new DecimalMetaDataFieldParser();
        }
        // Bill status is treated as an option list, so it gets the combo parser.
        if (FieldTypeEnum.COMBOFIELD == fieldTypeEnum || FieldTypeEnum.MULCOMBOFIELD == fieldTypeEnum
            || FieldTypeEnum.BILLSTATUSFIELD == fieldTypeEnum) {
            return new ComboMetaDataFieldParser();
        }
        if (FieldTypeEnum.BASEDATAPROPFIELD == fieldTypeEnum) {
            return new BaseDataPropMetaDataFieldParser();
        }
        return null;
    }

    public static IMetaDataFieldParser getMetaDataFieldParserByClassName(String fieldClassName) {
        String fieldType = META_FIELD_MAP.get(fieldClassName);
        // A class name absent from META_FIELD_MAP returns null without consulting FieldTypeEnum. A
        // mapped name such as TelephoneField's class becomes "TextField" and then gets whatever
        // getMetaDataFieldParser returns for that name.
        if (StringUtils.isEmpty(fieldType)) {
            return null;
        }
        return getMetaDataFieldParser(fieldType);
    }

    public static String getAttachmentPanelClassName() {
        return ATTACHMENT_PANEL_AP_CLASS;
    }
}
