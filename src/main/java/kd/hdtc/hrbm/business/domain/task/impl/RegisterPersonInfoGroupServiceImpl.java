/*
 * Builds and saves information-group page registration records (hspm_infogrouppagereg) for the
 * model entity named by the run parameter modelEntityNumber. getDataEntityList reads the
 * mgfileviews and psfileviews id lists from the run parameters and loads those views. It groups
 * them by file type and builds one record per group, with business type "0" or "1", filling
 * numberIdMap with each record's config as it goes. Existing records are matched by page, group
 * and business type, and on update the copy skips id, boid and viewlocation. afterOperate calls
 * the HSPM service for each changed id, records the related field ids, and publishes the saved
 * records with their config to the task run context, which needs numberIdMap from the same build.
 */
package kd.hdtc.hrbm.business.domain.task.impl;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrbm.business.common.util.SplitNumberUtil;
import kd.hdtc.hrbm.business.domain.task.bo.PresetDataResultBo;
import kd.hdtc.hrbm.business.domain.task.context.TaskRunContext;
import kd.hdtc.hrdbs.business.entity.CommonEntityServiceFactory;
import kd.hdtc.hrdbs.business.entity.IBaseEntityService;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * @desc : 注册到人员信息页面中的信息分组数据
 */
public class RegisterPersonInfoGroupServiceImpl extends PresetDataOperateServiceImpl {

    private static final Log LOG = LogFactory.getLog(RegisterPersonInfoGroupServiceImpl.class);

    private static final String PAGE_INFO_ID = "pageinfo.id";

    private final IBaseEntityService infoGroupFieldEntityService = CommonEntityServiceFactory.getEntityService("hspm_infogroupfield");

    private final IBaseEntityService empMultiService = CommonEntityServiceFactory.getEntityService("hspm_multiviewconfigemp");

    private final IBaseEntityService multiService = CommonEntityServiceFactory.getEntityService("hspm_multiviewconfig");

    /**
     * <key:group id_numberInfoGroupPageReg,value:配置信息>
     */
    private Map<String, Map<String, Object>> numberIdMap;

    /**
     * Holds null until getDataEntityList has run; each call to that method replaces the map with a
     * new one.
     */
    public final Map<String, Map<String, Object>> getNumberIdMap() {
        return numberIdMap;
    }

    /**
     * Property keys skipped by the copy in fillUpdateData, so these values are not carried over
     * when an existing record is updated.
     */
    private final Set<String> ignoreKeySet = Sets.newHashSet("id", "boid", "viewlocation");

    @Override
    protected String entityName() {
        return "hspm_infogrouppagereg";
    }

    @Override
    protected List<DynamicObject> getDataEntityList() {
        return buildInfoGroupList();
    }

    @Override
    protected Map<String, DynamicObject> existDyMap(List<DynamicObject> dyList) {
        // Looks up stored records only by the page entities of the new ones and only where enable
        // is "1"; the exact pairing is then made on dyKey.
        QFilter qFilter = new QFilter("pageinfo", "in", dyList.stream().map(dy -> dy.getString(PAGE_INFO_ID)).collect(Collectors.toSet()));
        qFilter.and("enable", "=", "1");
        DynamicObject[] existArray = entityService.loadDynamicObjectArray(qFilter.toArray());
        // If two stored records share a key, the first one loaded is kept.
        return Arrays.stream(existArray).collect(Collectors.toMap(this::dyKey, dy -> dy, (k1, k2) -> k1));
    }

    @Override
    protected String dyKey(DynamicObject dy) {
        // Key is page id, group id and business type joined by commas, e.g. "<page>,42,0"; the
        // same key is built for new and stored records so the two can be paired.
        return dy.getString(PAGE_INFO_ID) + "," + dy.getString("group.id") + "," + dy.getString("businesstype");
    }

    @Override
    protected void afterOperate(List<Object> changedIdList, List<Object> idList) {
        // When no record changed, nothing is sent to the HSPM service and no field ids are added,
        // but the context is still published for all ids.
        if (!CollectionUtils.isEmpty(changedIdList)) {
            for (Object successPkId : changedIdList) {
                LOG.error("RegisterPersonInfoGroupServiceImpl saveInfoGroupField start id is {}", successPkId);
                // Calls saveInfoGroupField of IHSPMInfoGroupService in the hspm app once per
                // changed id, in list order.
                HRMServiceHelper.invokeHRService("hspm", "IHSPMInfoGroupService", "saveInfoGroupField", new Object[]{successPkId});
            }

            // Adds the ids of hspm_infogroupfield records whose group is one of the changed ids to
            // the operation result as preset data for that entity.
            getOperateResultBo().getDataResultBo().addPresetDataResultBo(new PresetDataResultBo("hspm_infogroupfield", queryInfoGroupFieldIdByGroupIds(changedIdList)));
        }
        setRegisterContext(idList);
    }

    private void setRegisterContext(List<Object> idList) {
        // numberIdMap is null when no records were built by this instance, so there is no config
        // to publish.
        if (CollectionUtils.isEmpty(idList) || numberIdMap == null) {
            return;
        }

        // Reads the saved records back by id to get their stored view and dialog entity numbers
        // and names.
        List<DynamicObject> list = entityService.queryOriginalList("id,number,name,dyviewpc,dialogpc,dyviewmobile,dialogmobile,group.id",
                new QFilter("id", "in", idList).toArray());

        List<Map<String, Object>> resultList = Lists.newArrayListWithCapacity(list.size());
        list.forEach(dy -> {
            // Records whose group and number were not generated in this run have no config entry
            // and are left out of the result.
            Map<String, Object> configMap = numberIdMap.get(dy.getString("group.id") + "_" + dy.getString("number"));
            if (configMap != null) {
                Map<String, Object> valueMap = Maps.newHashMapWithExpectedSize(16);
                valueMap.put("id", dy.getLong("id"));
                valueMap.put("dyviewpc", dy.getString("dyviewpc"));
                valueMap.put("dialogpc", dy.getString("dialogpc"));
                valueMap.put("dyviewmobile", dy.getString("dyviewmobile"));
                valueMap.put("dialogmobile", dy.getString("dialogmobile"));
                valueMap.put("name", dy.getString("name"));
                valueMap.put("biztype", configMap.get("biztype"));
                valueMap.put("viewlocation", configMap.get("viewlocation"));
                valueMap.put("psfileviews", configMap.get("psfileviews"));
                valueMap.put("mgfileviews", configMap.get("mgfileviews"));
                resultList.add(valueMap);
            }
        });
        // Result goes into the run context under registerPersonInfo, one map per matched record,
        // even when the list is empty.
        TaskRunContext.get().addContextValue(Collections.singletonMap("registerPersonInfo", resultList));
    }

    private List<Object> queryInfoGroupFieldIdByGroupIds(List<Object> groupId) {
        QFilter groupIdFilter = new QFilter("group", "in", groupId);
        QFilter groupFiledQFilter = getGroupFiledQFilter();
        // A null extra filter means only the group condition applies.
        if (groupFiledQFilter != null) {
            groupIdFilter.and(groupFiledQFilter);
        }
        List<DynamicObject> dynamicObjectList = infoGroupFieldEntityService.queryOriginalList("id", new QFilter[]{groupIdFilter});
        // Returns an empty list rather than null when no field record matches.
        if (CollectionUtils.isNotEmpty(dynamicObjectList)) {
            return dynamicObjectList.stream().map(dy -> dy.getLong("id")).collect(Collectors.toList());
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Extra condition for the field lookup; this class adds none, and a subclass may override it
     * to narrow the ids returned.
     */
    protected QFilter getGroupFiledQFilter() {
        return null;
    }

    @Override
    protected void fillUpdateData(DynamicObject dy, DynamicObject dbDy) {
        HRDynamicObjectUtils.copy(dy, dbDy, ignoreKeySet);// 复制属性
    }

    /**
     * 构建信息分组
     */
    private List<DynamicObject> buildInfoGroupList() {
        // A fresh map per build, so config from an earlier call on this instance is dropped.
        numberIdMap = Maps.newHashMapWithExpectedSize(16);
        List<DynamicObject> list = Lists.newArrayListWithCapacity(16);
        String entityNumber = getRunParamStrByKey("modelEntityNumber");
        // The model entity's display name in the current locale becomes the name of every record
        // built.
        String entityName = EntityMetadataCache.getDataEntityType(entityNumber).getDisplayName().getLocaleValue();
        // Management views come from hspm_multiviewconfig with business type "0", employee views
        // from hspm_multiviewconfigemp with "1"; a missing or non-list parameter skips that kind.
        DynamicObject[] viewArray = getViewListByParam("mgfileviews", multiService);
        Map<Long, List<DynamicObject>> map;
        if (viewArray != null) {
            // Views sharing a file type collapse into one group, so three views of one file type
            // give one record listing all three view ids.
            map = Arrays.stream(viewArray).collect(Collectors.groupingBy(dy -> dy.getLong("erfiletype.id")));
            list.addAll(buildInfoGroupList(map, "0", entityNumber, entityName));
        }

        viewArray = getViewListByParam("psfileviews", empMultiService);
        if (viewArray != null) {
            map = Arrays.stream(viewArray).collect(Collectors.groupingBy(dy -> dy.getLong("erfiletype.id")));
            list.addAll(buildInfoGroupList(map, "1", entityNumber, entityName));
        }
        return list;
    }

    private DynamicObject[] getViewListByParam(String param, IBaseEntityService service) {
        Object obj = getRunParamMap().get(param);
        // Only a List parameter is used; each element may be a Long or anything whose text parses
        // as a long.
        if (obj instanceof List) {
            Object[] idArray = ((List<?>) obj).stream().map(this::getLongValue).toArray();
            return service.query("id,erfiletype", idArray);
        }
        return null;
    }

    private Long getLongValue(Object obj) {
        // Non-Long values go through toString, so "15" and Integer 15 both become 15L; non-numeric
        // text throws NumberFormatException.
        return obj instanceof Long ? (Long) obj : Long.valueOf(obj.toString());
    }

    private List<DynamicObject> buildInfoGroupList(Map<Long, List<DynamicObject>> map,
                                                   String bizType, String entityNumber, String entityName) {
        List<DynamicObject> personInfoGroupList = Lists.newArrayListWithCapacity(map.size());
        Date now = new Date();
        // One entity-object reference whose id is the model entity number is shared as pageinfo by
        // all records from this call.
        DynamicObject bosEntityObDy = new DynamicObject(EntityMetadataCache.getDataEntityType("bos_entityobject"));
        bosEntityObDy.set("id", entityNumber);

        for (Map.Entry<Long, List<DynamicObject>> entry : map.entrySet()) {
            Map<String, Object> configMap = Maps.newHashMapWithExpectedSize(5);

            DynamicObject infoGroupPageRegister = entityService.generateEmptyDynamicObject();
            // Upper-cased with the root locale so the number does not vary with the server
            // language.
            String number = generateInfoGroupPageRegisterNumber(entityNumber, bizType, entry.getKey()).toUpperCase(Locale.ROOT);
            infoGroupPageRegister.set("number", number);
            infoGroupPageRegister.set("name", entityName);
            infoGroupPageRegister.set("enable", "1");
            infoGroupPageRegister.set("modifytime", now);
            infoGroupPageRegister.set("createtime", now);
            infoGroupPageRegister.set("status", "C");
            // All views in a group share the file type, so the first view's erfiletype stands for
            // the whole group.
            DynamicObject erFileTypeDy = entry.getValue().get(0).getDynamicObject("erfiletype");
            infoGroupPageRegister.set("group", erFileTypeDy);
            infoGroupPageRegister.set("pageinfo", bosEntityObDy);
            infoGroupPageRegister.set("pagetype", "3");
            infoGroupPageRegister.set("businesstype", bizType);

            // Both view lists start empty and only the one for this business type is filled below.
            configMap.put("mgfileviews", Collections.EMPTY_LIST);
            configMap.put("psfileviews", Collections.EMPTY_LIST);
            String viewLocation;
            // Business type "0" gets the management entity numbers and view location "2"; any
            // other value gets the employee and mobile numbers and view location "1".
            if ("0".equals(bizType)) {
                setManageInfoGroupPageRegisterParam(infoGroupPageRegister);
                viewLocation = "2";
                configMap.put("mgfileviews", getMulIdList(entry.getValue()));
            } else {
                setEmployeeInfoGroupPageRegisterParam(infoGroupPageRegister);
                viewLocation = "1";
                configMap.put("psfileviews", getMulIdList(entry.getValue()));
            }
            infoGroupPageRegister.set("viewlocation", viewLocation);
            configMap.put("biztype", bizType);
            configMap.put("viewlocation", viewLocation);
            personInfoGroupList.add(infoGroupPageRegister);

            // Keyed by group and number: file types may produce the same number.
            numberIdMap.put(infoGroupPageRegister.get("group.id") + "_" + number, configMap);
        }

        return personInfoGroupList;
    }

    private List<Long> getMulIdList(List<DynamicObject> dyList) {
        return dyList.stream().map(dy -> dy.getLong("id")).collect(Collectors.toList());
    }

    private String generateInfoGroupPageRegisterNumber(String entityNumber, String bizType, long fileTypeId) {
        if (StringUtils.isEmpty(entityNumber) || StringUtils.isEmpty(bizType)) {
            // An empty entity number or business type yields an empty number.
            return "";
        }
        // Keeps the tens and hundreds digits of the file type id: 1234 / 10 = 123, 123 % 100 = 23,
        // so the number ends "_<bizType>_23_extpl"; ids that differ only in other digits give the
        // same number.
        String finalFileType = fileTypeId / 10 % 100 + "";
        String number = SplitNumberUtil.getSplitNumber(entityNumber, 20);
        return number + "_" + bizType + "_" + finalFileType + "_extpl";
    }

    private void setManageInfoGroupPageRegisterParam(DynamicObject infoGroupPageRegister) {
        // Both list entity numbers target dyviewpc; when both are set in the context the multi
        // value is kept because it is applied second.
        setAttribute(infoGroupPageRegister, "dyviewpc", "mgmtSingleEntityNumber");
        setAttribute(infoGroupPageRegister, "dyviewpc", "mgmtMultiEntityNumber");
        setAttribute(infoGroupPageRegister, "dialogpc", "mgmtDialogEntityNumber");
    }

    private void setAttribute(DynamicObject dy, String propertyName, String key) {
        // Reads the entity number from the task run context; an empty or absent value leaves the
        // property as it was, so a value set by an earlier call stays.
        String entityNumber = (String) TaskRunContext.get().getContextValue(key);
        if (HRStringUtils.isNotEmpty(entityNumber)) {
            dy.set(propertyName, entityNumber);
        }
    }

    private void setEmployeeInfoGroupPageRegisterParam(DynamicObject infoGroupPageRegister) {
        setAttribute(infoGroupPageRegister, "dyviewpc", "empSingleEntityNumber");
        setAttribute(infoGroupPageRegister, "dyviewpc", "empMultiEntityNumber");
        setAttribute(infoGroupPageRegister, "dialogpc", "empDialogEntityNumber");
        // The single mobile entity number fills both mobile properties first; a non-empty multi or
        // dialog number then replaces them.
        setAttribute(infoGroupPageRegister, "dyviewmobile", "mSingleEntityNumber");
        setAttribute(infoGroupPageRegister, "dialogmobile", "mSingleEntityNumber");
        setAttribute(infoGroupPageRegister, "dyviewmobile", "mMultiEntityNumber");
        setAttribute(infoGroupPageRegister, "dialogmobile", "mDialogEntityNumber");
    }
}
