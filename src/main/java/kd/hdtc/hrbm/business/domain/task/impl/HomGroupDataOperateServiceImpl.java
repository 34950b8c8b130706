/*
 * Adds or updates fields in the hom_bdinfogroup info groups tied to a source entity, driven by the
 * JSON run parameter. doOperate parses it into RunParamBo, stops on an empty field list or when no
 * group rows load, then calls setEntry on each group from getGroupConfig. All groups are then
 * saved through MetaFieldTypeUtils, and the saved ids and the per-group entry ids go into the
 * operate result.
 */
package kd.hdtc.hrbm.business.domain.task.impl;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.exception.KDBizException;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrbm.business.common.metadatafield.FieldTypeEnum;
import kd.hdtc.hrbm.business.common.util.MetaFieldTypeUtils;
import kd.hdtc.hrbm.business.domain.task.AbstractOperateService;
import kd.hdtc.hrbm.business.domain.task.bo.PresetDataResultBo;
import kd.hdtc.hrbm.business.domain.task.bo.RunParamBo;
import kd.hdtc.hrbm.common.enums.OnBrdPersonEnum;
import kd.hdtc.hrdbs.business.entity.CommonEntityServiceFactory;
import kd.hdtc.hrdbs.business.entity.IBaseEntityService;
import kd.hdtc.hrdbs.common.pojo.metadata.FieldParam;
import kd.hdtc.hrdbs.common.pojo.metadata.MetadataGenParam;
import kd.hdtc.hrdbs.common.util.CollectionUtils;

/**
 * 逻辑任务预置字段操作servcie
 *
 */
public class HomGroupDataOperateServiceImpl extends AbstractOperateService {

    private static final Log LOG = LogFactory.getLog(HomGroupDataOperateServiceImpl.class);
    private static final String ENTITY_NAME = "hom_bdinfogroup";
    private static final String INFO_GROUP_FIELD = "infogroupfield";
    private static final String FIELD_NUMBER = "fieldnumber";
    private static final String FIELD_NAME = "fieldname";
    private static final String FIELD_TYPE = "fieldtype";
    private static final String APPROVE_SHOW = "approveshow";
    private static final String LIST_SHOW = "listshow";
    private static final String LIST_SHOW_FIRST_LINE = "listshowfirstline";
    private static final String PAGE_ID = "pageid";

    private final IBaseEntityService service = CommonEntityServiceFactory.getEntityService(ENTITY_NAME);


    @Override
    protected void doOperate() {
        RunParamBo bo = SerializationUtils.fromJsonString(getRunParamStr(), RunParamBo.class);
        MetadataGenParam metadataGenParam = bo.getData();
        List<FieldParam> fieldParamList = metadataGenParam.getFieldParamList();
        if (CollectionUtils.isEmpty(fieldParamList)) {
            return;
        }
        // An unknown source entity throws KDBizException inside getGroupConfig, while a known one
        // with no stored groups just ends the operation.
        DynamicObject[] dys = getGroupConfig(metadataGenParam);
        if (dys == null || dys.length == 0) {
            return;
        }
        String sourceEntityNumber = metadataGenParam.getBaseParam().getMetadataNumber();
        PresetDataResultBo resultBo = new PresetDataResultBo();
        resultBo.setNumber(ENTITY_NAME);
        for (DynamicObject dy : dys) {
            // Each group contributes one sub-result listing the entry ids of the requested fields
            // in field-parameter order.
            resultBo.addSubData(setEntry(dy, fieldParamList, sourceEntityNumber));
        }
        List<Object> pkList = MetaFieldTypeUtils.save(dys, getOperateResultBo());
        resultBo.setIdList(pkList);
        getOperateResultBo().getDataResultBo().addPresetDataResultBo(resultBo);
    }

    /**
     * 构造信息组字段
     *
     * @param dy
     * @param fieldParamList
     * @param sourceEntityNumber
     * @return
     */
    private PresetDataResultBo setEntry(DynamicObject dy, List<FieldParam> fieldParamList, String sourceEntityNumber) {
        // Existing entries are indexed by fieldnumber; when two share a number the later one wins,
        // so building the lookup never throws on duplicates.
        DynamicObjectCollection col = dy.getDynamicObjectCollection(INFO_GROUP_FIELD);
        // fieldnumber =>  DynamicObject
        Map<String, DynamicObject> map = col.stream()
                .collect(Collectors.toMap(dyn -> dyn.getString(FIELD_NUMBER), dyn -> dyn, (v1, v2) -> v2));
        // 过滤删除项
        fieldParamList = fieldParamList.stream().filter(param -> !param.isDelete()).collect(Collectors.toList());
        // One id is generated per remaining parameter so the array lines up with fieldParamList by
        // index, and a slot is overwritten with the stored id when its parameter matches an
        // existing entry; parameters X (existing id 100) and Y (new) give [100, generated id].
        long[] entityIds = ID.genLongIds(fieldParamList.size());
        // Sequence numbers continue from the value MetaFieldTypeUtils.getSeq returns for the
        // collection and advance only when an entry is added.
        int seq = MetaFieldTypeUtils.getSeq(col);
        // Parameters marked deleted were filtered out above, so an existing entry for a deleted
        // field stays in the group unchanged.
        for (int index = 0; index < fieldParamList.size(); index++) {
            FieldParam fieldParam = fieldParamList.get(index);
            DynamicObject entry = map.get(fieldParam.getNumber());
            if (entry == null) {
                entry = col.addNew();
                entry.set("id", entityIds[index]);
                // New entries start hidden from approval and list views and take the source entity
                // number as pageid; existing entries keep their own settings.
                entry.set(APPROVE_SHOW, Boolean.FALSE);
                entry.set(LIST_SHOW, Boolean.FALSE);
                entry.set(FIELD_NUMBER, fieldParam.getNumber());
                entry.set(LIST_SHOW_FIRST_LINE, Boolean.FALSE);
                entry.set(PAGE_ID, sourceEntityNumber);
                entry.set("seq", seq++);
            } else {
                entityIds[index] = entry.getLong("id");
            }
            // Name and type are refreshed for both new and existing entries.
            entry.set(FIELD_NAME, fieldParam.getName());
            entry.set(FIELD_TYPE, getFileType(fieldParam.getType()));
        }
        PresetDataResultBo entryData = new PresetDataResultBo();
        entryData.setIdList(Arrays.stream(entityIds).boxed().collect(Collectors.toList()));
        entryData.setNumber(INFO_GROUP_FIELD);
        return entryData;
    }

    /**
     * Picture gives "1", attachment "2", and text, any other value or null gives "0".
     */
    private String getFileType(String type) {
        String fileType;
        if (FieldTypeEnum.PICTUREFIELD.getType().equals(type)) {
            fileType = "1";
        } else if (FieldTypeEnum.ATTACHMENTFIELD.getType().equals(type)) {
            fileType = "2";
        } else {
            fileType = "0";
        }
        return fileType;
    }

    private DynamicObject[] getGroupConfig(MetadataGenParam metadataGenParam) {
        String sourceEntityNumber = metadataGenParam.getBaseParam().getMetadataNumber();
        OnBrdPersonEnum personEnum = OnBrdPersonEnum.getEnumByHcfNumber(sourceEntityNumber);
        if (personEnum == null) {
            throw new KDBizException("not find group number");
        }
        // Loads every hom_bdinfogroup row whose number is among the group numbers the enum lists
        // for this source entity.
        return service.loadDynamicObjectArray(new QFilter("number", "in", personEnum.getGroupNumber()).toArray());
    }
}
