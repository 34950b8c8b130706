/*
 * Writes preset data rows of one entity, with a configurable rule for rows that already exist.
 * doOperate resolves the entity service from entityName() and gets the candidate rows from the
 * subclass. It loads the existing rows keyed by dyKey, then applies the exist rule: delete and
 * reinsert everything, overwrite the existing records and save all, or drop candidates that
 * already exist. The saved ids, plus the ids of existing rows kept under the skip rule, go to
 * afterOperate, and the saved ids are recorded in the operate result.
 */
package kd.hdtc.hrbm.business.domain.task.impl;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hdtc.hrbm.business.common.util.MetaFieldTypeUtils;
import kd.hdtc.hrbm.business.domain.task.AbstractOperateService;
import kd.hdtc.hrbm.business.domain.task.bo.PresetDataResultBo;
import kd.hdtc.hrbm.common.enums.OperateExistRuleEnum;
import kd.hdtc.hrdbs.business.entity.CommonEntityServiceFactory;
import kd.hdtc.hrdbs.business.entity.IBaseEntityService;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;

public abstract class PresetDataOperateServiceImpl extends AbstractOperateService {

    private static final Log LOG = LogFactory.getLog(PresetDataOperateServiceImpl.class);

    /**
     * id and boid are excluded from the copy so an updated database record keeps its own identity.
     */
    private static final Set<String> IGNORE_KEY_SET = Sets.newHashSet("id", "boid");

    /**
     * Assigned at the start of each doOperate, so it is null before that; the subclass hooks
     * called from doOperate can rely on it.
     */
    protected IBaseEntityService entityService;

    protected abstract String entityName();

    protected abstract List<DynamicObject> getDataEntityList();

    protected abstract Map<String, DynamicObject> existDyMap(List<DynamicObject> dyList);

    /**
     * Must produce the same key for a candidate and its stored counterpart, since lookup,
     * overwrite and removal all match on it.
     */
    protected abstract String dyKey(DynamicObject dy);

    @Override
    protected void doOperate() {
        entityService = CommonEntityServiceFactory.getEntityService(entityName());
        List<DynamicObject> dyList = getDataEntityList();
        List<Object> idList = Lists.newArrayListWithCapacity(dyList.size());
        Map<String, DynamicObject> updateMap = existDyMap(dyList);
        OperateExistRuleEnum existRuleEnum = getOperateBo().getOperateExistRuleEnum();
        // Delete-insert removes the stored rows and clears the map, so every candidate is saved as
        // new. Update replaces matched candidates with the stored records carrying the new values,
        // then clears the map so all are saved.
        if (existRuleEnum == OperateExistRuleEnum.EXIST_DELETE_INSERT) {
            delete(updateMap.values());
            // 保存时全部保存一遍
            updateMap.clear();
        } else if (existRuleEnum == OperateExistRuleEnum.EXIST_UPDATE) {
            // 修改时，将所有需要修改的数据进行覆盖
            fillData(dyList, updateMap);
            // 保存时全部保存一遍
            updateMap.clear();
        } else {
            // 跳过时，移除已存在的数据
            beforeSkip(dyList, updateMap);
            // Any other rule is treated as skip: beforeSkip may adjust both collections first.
            // Matched candidates are then dropped, while their stored rows stay in the map so
            // their ids are reported below.
            dyList.removeIf(dy -> updateMap.containsKey(dyKey(dy)));
        }
        // Stays null when nothing is saved, and that null is what afterOperate and the
        // PresetDataResultBo receive.
        List<Object> changedIdList = null;
        if (!CollectionUtils.isEmpty(dyList)) {
            changedIdList = save(dyList);
            idList.addAll(changedIdList);
        }
        // Only under skip does the map still hold entries. For example, with three candidates of
        // which one exists, two are saved and idList holds those two ids plus the existing one.
        updateMap.values().forEach(dy -> idList.add(dy.getLong("id")));

        afterOperate(changedIdList, idList);
        getOperateResultBo().getDataResultBo().addPresetDataResultBo(new PresetDataResultBo(entityName(), changedIdList));
    }

    private List<Object> save(List<DynamicObject> dyList) {
        List<Object> resultList = Lists.newArrayListWithCapacity(16);
        // By default saving goes through MetaFieldTypeUtils with the operate result. Otherwise the
        // entity service saves directly, and ids are taken only from returned elements that are
        // DynamicObjects.
        if (callOpFlag()) {
            resultList = MetaFieldTypeUtils.save(dyList.toArray(new DynamicObject[0]), getOperateResultBo());
        } else {
            Object[] result = entityService.save(dyList.toArray(new DynamicObject[0]));
            for (Object entity : result) {
                if (entity instanceof DynamicObject) {
                    resultList.add(((DynamicObject) entity).getLong("id"));
                }
            }
        }
        return resultList;
    }

    protected boolean callOpFlag() {
        return true;
    }

    protected void afterOperate(List<Object> changedIdList, List<Object> idList) {

    }

    protected void beforeSkip(List<DynamicObject> dyList, Map<String, DynamicObject> updateMap) {

    }

    private void fillData(List<DynamicObject> dyList, Map<String, DynamicObject> updateMap) {
        // An index loop lets each matched candidate be replaced in place by the stored record,
        // keeping the list order; unmatched candidates stay as new rows.
        for (int index = 0; index < dyList.size(); index++) {
            DynamicObject dy = dyList.get(index);
            DynamicObject updateDy = updateMap.get(dyKey(dy));
            if (updateDy != null) {
                fillUpdateData(dy, updateDy);
                dyList.set(index, updateDy);
            }
        }
    }

    protected void fillUpdateData(DynamicObject dy, DynamicObject dbDy) {
        // The copy's target is the stored record, which then replaces the candidate in fillData.
        HRDynamicObjectUtils.copy(dy, dbDy, IGNORE_KEY_SET);
    }

    /**
     * 删除旧数据
     */
    private void delete(Collection<DynamicObject> dyList) {
        // An empty collection skips the delete operation entirely.
        if (!CollectionUtils.isEmpty(dyList)) {
            OperationServiceHelper.executeOperate(
                    "delete",
                    entityName(),
                    dyList.toArray(new DynamicObject[0]),
                    createOperateOption());
        }
    }

    private OperateOption createOperateOption() {
        OperateOption operateOption = OperateOption.create();
        // The ishasright variable is passed as the string "true" to the delete operation.
        operateOption.setVariableValue("ishasright", Boolean.TRUE.toString());
        return operateOption;
    }
}
