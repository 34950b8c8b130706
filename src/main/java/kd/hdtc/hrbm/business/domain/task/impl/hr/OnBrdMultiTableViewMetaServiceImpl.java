/*
 * Supplies the settings AbstractOnBrdMetaServiceImpl asks for when generating the tview variant,
 * and extends fillAttribute to lay fields out in a table entry. The run parameter's field list is
 * parsed. The columns named in showcols go into a new entry first and get an Invisible rule of
 * false. Every remaining field is then passed through delete() and appended after them.
 */
package kd.hdtc.hrbm.business.domain.task.impl.hr;

import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.hdtc.hrbm.business.domain.task.bo.RunParamBo;
import kd.hdtc.hrdbs.common.pojo.NodeParam;
import kd.hdtc.hrdbs.common.pojo.metadata.EntryParam;
import kd.hdtc.hrdbs.common.pojo.metadata.FieldParam;
import kd.hdtc.hrdbs.common.pojo.metadata.MetadataGenParam;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.common.util.StringUtils;

public class OnBrdMultiTableViewMetaServiceImpl extends AbstractOnBrdMetaServiceImpl {

    private static final String PARENT_ENTITY_NUMBER = "hom_onbrdtable_viewtpl";
    private static final String VIEW = "tview";

    @Override
    protected String getMetaEntityNumber(String modelEntityNumber) {
        return modelEntityNumber + "_" + VIEW;
    }

    @Override
    protected String getParentFilePage() {
        return PARENT_ENTITY_NUMBER;
    }

    @Override
    protected String getAddContextKey() {
        return "viewEntityNumber";
    }

    @Override
    protected void fillAttribute(MetadataGenParam metadataGenParam) {
        super.fillAttribute(metadataGenParam);
        // With no showcols value only the base attributes are kept and no entry is built.
        String showColStr = getRunParamStrByKey("showcols");
        if (StringUtils.isEmpty(showColStr)) {
            return;
        }
        RunParamBo bo = SerializationUtils.fromJsonString(getRunParamStr(), RunParamBo.class);
        MetadataGenParam param = bo.getData();
        List<FieldParam> fieldParamList = param.getFieldParamList();
        if (CollectionUtils.isEmpty(fieldParamList)) {
            return;
        }
        EntryParam entryParam = new EntryParam();
        entryParam.addFieldRule("ShowSelChexkbox", Boolean.FALSE);
        entryParam.setContainerNumber("conentpanel");
        entryParam.setType("EntryEntity");
        entryParam.setEntryKey("entryentity");
        metadataGenParam.getEntryParamList().add(entryParam);
        // Collectors.toMap throws IllegalStateException if two fields share a number.
        Map<String, FieldParam> fieldParamMap =
            fieldParamList.stream().collect(Collectors.toMap(NodeParam::getNumber, fieldParam -> fieldParam));
        // Column order follows showcols, so "b,a" puts field b before a; names with no matching
        // field are skipped.
        String[] showArray = showColStr.split(",");
        for (String showStr : showArray) {
            FieldParam field = fieldParamMap.get(showStr);
            if (field == null) {
                continue;
            }
            setFieldValue(field, entryParam);
            entryParam.getFieldParamList().add(field);
            // A field that arrives without a rule map gets a fresh one so the Invisible rule can
            // be stored.
            if (field.getFieldRuleMap() == null) {
                field.setFieldRuleMap(Maps.newHashMapWithExpectedSize(16));
            }
            field.getFieldRuleMap().put("Invisible", Boolean.FALSE);
            // Removing the shown field leaves only the unlisted ones for the loop below.
            fieldParamMap.remove(showStr);
        }
        if (!CollectionUtils.isEmpty(fieldParamMap)) {
            fieldParamMap.values().forEach(fieldParam -> {
                fieldParam.delete();
                setFieldValue(fieldParam, entryParam);
                entryParam.getFieldParamList().add(fieldParam);
            });
        }
    }

    private void setFieldValue(FieldParam field, EntryParam entryParam) {
        // Switches the field to the entry form of its type, so "text" becomes "textentry", and
        // binds it to the entry built above.
        field.setType(field.getType() + "entry");
        field.setContainerNumber("entryentity");
        field.setEntryParam(entryParam);
    }
}
