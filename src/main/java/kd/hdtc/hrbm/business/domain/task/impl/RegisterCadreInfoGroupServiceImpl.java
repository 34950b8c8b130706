/*
 * Builds and saves soebs_infogrouppagereg registration rows for a generated model entity from the
 * multi-view config ids given in the run parameters. Management views (mgfileviews, business type
 * "0") and employee views (psfileviews, business type "1") are grouped by file type, and one row
 * is built per group. Each row's page entity numbers are taken from TaskRunContext, and its view
 * config is recorded in numberIdMap. The parent doOperate matches these rows against stored
 * enabled rows by page, group and business type. afterOperate asks a remote service to generate
 * the group fields for each newly saved row, records those field ids, and publishes
 * registerPersonInfo to the task context.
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
import kd.hdtc.hrbm.common.enums.CloudAppMappingEnum;
import kd.hdtc.hrdbs.business.entity.CommonEntityServiceFactory;
import kd.hdtc.hrdbs.business.entity.IBaseEntityService;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 *  设置页面登记表（soebs_infogrouppagereg）
 */
public class RegisterCadreInfoGroupServiceImpl extends PresetDataOperateServiceImpl {

    private static final Log LOG = LogFactory.getLog(RegisterCadreInfoGroupServiceImpl.class);

    private static final String PAGE_INFO_ID = "pageinfo.id";
    /**
     * Services for the group field, employee multi-view and multi-view config entities are
     * resolved once per instance, when it is constructed.
     */
    private final IBaseEntityService infoGroupFieldEntityService = CommonEntityServiceFactory.getEntityService("soebs_infogroupfield");

    private final IBaseEntityService empMultiService = CommonEntityServiceFactory.getEntityService("hspm_multiviewconfigemp");
    private final IBaseEntityService multiService = CommonEntityServiceFactory.getEntityService("soebs_multiviewconfig");

    // key: group + "_" + infoGroupPageRegisterNumber
    // value：configMap(mgfileviews : configIds, psfileviews : configIds, biztype : biztype, viewlocation : viewlocation)
    private Map<String, Map<String, Object>> numberIdMap;

    /**
     * Returns the live map, which is null until getDataEntityList has run and is rebuilt on each
     * build.
     */
    public final Map<String, Map<String, Object>> getNumberIdMap() {
        return numberIdMap;
    }

    /**
     * viewlocation is also excluded so an update keeps the stored value.
     */
    private final Set<String> ignoreKeySet = Sets.newHashSet("id", "boid", "viewlocation");

    @Override
    protected String entityName() {
        return "soebs_infogrouppagereg";
    }

    @Override
    protected List<DynamicObject> getDataEntityList() {
        return buildInfoGroupList();
    }

    @Override
    protected Map<String, DynamicObject> existDyMap(List<DynamicObject> dyList) {
        // Existing rows must match one of the candidates' page ids and one of their group ids and
        // be enabled; the key built by dyKey then pairs them exactly.
        QFilter qFilter = new QFilter("pageinfo", "in", dyList.stream().map(dy -> dy.getString(PAGE_INFO_ID)).collect(Collectors.toSet()));
        QFilter groupQFilter = new QFilter("group.id", "in", dyList.stream().map(dy -> dy.getLong("group.id")).collect(Collectors.toSet()));
        qFilter.and(groupQFilter);
        qFilter.and("enable", "=", "1");
        DynamicObject[] existArray = entityService.loadDynamicObjectArray(qFilter.toArray());
        // If two stored rows share a key, the first one loaded is kept.
        return Arrays.stream(existArray).collect(Collectors.toMap(this::dyKey, dy -> dy, (k1, k2) -> k1));
    }

    @Override
    protected String dyKey(DynamicObject dy) {
        // For example, page id "abc", group id 1001 and business type "0" give the key
        // "abc,1001,0".
        return dy.getString(PAGE_INFO_ID) + "," + dy.getString("group.id") + "," + dy.getString("businesstype");
    }

    @Override
    protected void afterOperate(List<Object> changedIdList, List<Object> idList) {
        // 保存个人信息分组字段生成
        if (!CollectionUtils.isEmpty(changedIdList)) {
            for (Object successPkId : changedIdList) {
                LOG.error("RegisterCadreInfoGroupServiceImpl saveInfoGroupField start id is {}", successPkId);
                // Each newly saved registration id is passed as the single argument to the remote
                // saveInfoGroupField call.
                HRMServiceHelper.invokeBizService(CloudAppMappingEnum.SIHC.getCloud(),
                        "soebs", "ISOEBSInfoGroupService", "saveInfoGroupField",
                        new Object[] {(successPkId)});
            }
            // The changed registration ids serve as the group filter values for collecting the
            // generated field ids.
            getOperateResultBo().getDataResultBo().addPresetDataResultBo(new PresetDataResultBo(
                    "soebs_infogroupfield",
                    queryInfoGroupFieldIdByGroupIds(changedIdList)));
        }
        // Runs even when nothing was saved, since under the skip rule idList still holds the kept
        // existing rows.
        setRegisterContext(idList);
    }

    private void setRegisterContext(List<Object> idList) {
        // numberIdMap is null only if the rows were never built, in which case no context value is
        // written.
        if (CollectionUtils.isEmpty(idList) || numberIdMap == null) {
            return;
        }
        List<DynamicObject> list = entityService.queryOriginalList("id,number,name,dyviewpc,dialogpc,dyviewmobile,dialogmobile,group.id", new QFilter("id", "in", idList).toArray());
        List<Map<String, Object>> resultList = Lists.newArrayListWithCapacity(list.size());
        list.forEach(dy -> {
            // The lookup key must match the form written in buildInfoGroupList; reloaded rows with
            // no entry there are left out.
            Map<String, Object> configMap = numberIdMap.get(dy.getString("group.id") + "_" + dy.getString("number"));
            if (configMap != null) {
                Map<String, Object> valueMap = Maps.newHashMapWithExpectedSize(16);
                valueMap.put("id", dy.getLong("id"));
                valueMap.put("dyviewpc", dy.getString("dyviewpc"));
                valueMap.put("dialogpc", dy.getString("dialogpc"));
                valueMap.put("dyviewmobile", dy.getString("dyviewmobile"));
                valueMap.put("dialogmobile", dy.getString("dialogmobile"));
                valueMap.put("name", dy.getString("name"));
                // 向上下文中放入以下配置信息
                valueMap.put("biztype", configMap.get("biztype"));
                valueMap.put("viewlocation", configMap.get("viewlocation"));
                valueMap.put("psfileviews", configMap.get("psfileviews"));
                valueMap.put("mgfileviews", configMap.get("mgfileviews"));
                resultList.add(valueMap);
            }
        });
        // The context receives a single-entry map, and its list may be empty.
        TaskRunContext.get().addContextValue(Collections.singletonMap("registerPersonInfo", resultList));
    }
    /**
     * 查询分组字段
     *
     * @param groupId 分组信息
     * @return 批量查询
     */
    private List<Object> queryInfoGroupFieldIdByGroupIds(List<Object> groupId) {
        QFilter groupIdFilter = new QFilter("group", "in", groupId);

        // Subclasses can narrow the field lookup; the default null adds no condition.
        QFilter groupFiledQFilter = getGroupFiledQFilter();
        if (groupFiledQFilter != null) {
            groupIdFilter.and(groupFiledQFilter);
        }

        List<DynamicObject> dynamicObjectList = infoGroupFieldEntityService.queryOriginalList("id", new QFilter[]{groupIdFilter});
        if (CollectionUtils.isNotEmpty(dynamicObjectList)) {
            return dynamicObjectList.stream().map(dy -> dy.getLong("id")).collect(Collectors.toList());
        }

        // When no field rows match, a new empty list is returned rather than null.
        return new ArrayList<>();

    }

    protected QFilter getGroupFiledQFilter() {
        return null;
    }

    @Override
    protected void fillUpdateData(DynamicObject dy, DynamicObject dbDy) {
        HRDynamicObjectUtils.copy(dy, dbDy, ignoreKeySet);
    }

    private List<DynamicObject> buildInfoGroupList() {
        // Reset on every build so entries from an earlier run do not leak into the context.
        numberIdMap = Maps.newHashMapWithExpectedSize(16);
        List<DynamicObject> list = Lists.newArrayListWithCapacity(16);
        String entityNumber = getRunParamStrByKey("modelEntityNumber");
        // The model entity's display name in the current locale becomes the name of every row.
        String entityName = EntityMetadataCache.getDataEntityType(entityNumber).getDisplayName().getLocaleValue();
        DynamicObject[] viewArray = getViewListByParam("mgfileviews", multiService);
        if (viewArray != null) {
            // For example, three views with file type ids 5, 5 and 7 form two groups and so yield
            // two registration rows.
            Map<Long, List<DynamicObject>> map = Arrays.stream(viewArray).collect(Collectors.groupingBy(dy -> dy.getLong("erfiletype.id")));
            list.addAll(buildInfoGroupList(map, "0", entityNumber, entityName));
        }
        // Management views are built first, so under the update rule their rows come first in the
        // list.
        viewArray = getViewListByParam("psfileviews", empMultiService);
        if (viewArray != null) {
            Map<Long, List<DynamicObject>> map = Arrays.stream(viewArray).collect(Collectors.groupingBy(dy -> dy.getLong("erfiletype.id")));
            list.addAll(buildInfoGroupList(map, "1", entityNumber, entityName));
        }
        return list;
    }

    private DynamicObject[] getViewListByParam(String param, IBaseEntityService service) {
        // A parameter that is not a List returns null, which skips that business type; list
        // elements may be Long or any value whose text parses as a long.
        Object obj = getRunParamMap().get(param);
        if (obj instanceof List) {
            Object[] idArray = ((List<?>) obj).stream().map(this::getLongValue).toArray();
            return service.query("id,erfiletype", idArray);
        }
        return null;
    }

    private Long getLongValue(Object obj) {
        // A value whose text is not a decimal long throws NumberFormatException.
        return obj instanceof Long ? (Long) obj : Long.valueOf(obj.toString());
    }

    private List<DynamicObject> buildInfoGroupList(Map<Long, List<DynamicObject>> map, String bizType, String entityNumber, String entityName) {
        List<DynamicObject> personInfoGroupList = Lists.newArrayListWithCapacity(map.size());
        Date now = new Date();
        // One bos_entityobject reference, whose id is the entity number, serves as the pageinfo of
        // every row built here.
        DynamicObject bosEntityObDy = new DynamicObject(EntityMetadataCache.getDataEntityType("bos_entityobject"));
        bosEntityObDy.set("id", entityNumber);
        for (Map.Entry<Long, List<DynamicObject>> entry : map.entrySet()) {
            // viewlocation : 2/1
            // biztype : 0/1
            // psfileviews : id1,id2
            // mgfileviews : id1,id2
            Map<String, Object> configMap = Maps.newHashMapWithExpectedSize(5);
            // entity is soebs_infogrouppagereg
            DynamicObject infoGroupPageRegister = entityService.generateEmptyDynamicObject();
            // number = entityNumber+bizType+fileType+_extpl
            String number = generateInfoGroupPageRegisterNumber(entityNumber, bizType, entry.getKey()).toUpperCase(Locale.ROOT);
            // number 全大写
            infoGroupPageRegister.set("number", number);
            // name = entityName
            infoGroupPageRegister.set("name", entityName);
            // enable = 1
            infoGroupPageRegister.set("enable", "1");
            // modifyTime = now
            infoGroupPageRegister.set("modifytime", now);
            // createTime = now
            infoGroupPageRegister.set("createtime", now);
            // status = "C"
            infoGroupPageRegister.set("status", "C");
            // group = entry.getValue().get(0).getDynamicObject(erfiletype)
            DynamicObject erFileTypeDy = entry.getValue().get(0).getDynamicObject("erfiletype");
            // The grouping guarantees that every view in this group shares the file type taken
            // from the first one.
            infoGroupPageRegister.set("group", erFileTypeDy);
            // 设置 pageinfo
            infoGroupPageRegister.set("pageinfo", bosEntityObDy);
            // pagetype 3
            infoGroupPageRegister.set("pagetype", "3");
            // businesstype 存 biztype
            infoGroupPageRegister.set("businesstype", bizType);
            // Both lists default to empty so the side not matching the business type still has a
            // value in the context.
            configMap.put("mgfileviews", Collections.emptyList());
            configMap.put("psfileviews", Collections.emptyList());

            String viewLocation;
            // Business type "0" means management, with view location "2" and the group's view ids
            // under mgfileviews; any other value is treated as employee, with "1" and psfileviews.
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
            // The key joins the group id of the file type just set with the uppercased number, the
            // same form setRegisterContext looks up after reloading the saved rows.
            numberIdMap.put(infoGroupPageRegister.get("group.id") + "_" + number, configMap);
        }
        return personInfoGroupList;
    }

    private List<Long> getMulIdList(List<DynamicObject> dyList) {
        return dyList.stream().map(dy -> dy.getLong("id")).collect(Collectors.toList());
    }

    private String generateInfoGroupPageRegisterNumber(String entityNumber, String bizType, long fileTypeId) {
        // An empty entity number or business type yields an empty number.
        if (StringUtils.isEmpty(entityNumber) || StringUtils.isEmpty(bizType)) {
            return "";
        }
        // Keeps the tens and hundreds digits of the id; for example 12345 / 10 = 1234, and 1234 %
        // 100 = 34.
        String finalFileType = (fileTypeId / 10 % 100) + "";
        String number = SplitNumberUtil.getSplitNumber(entityNumber, 20);
        // The caller uppercases the result, so the "_extpl" suffix is stored as "_EXTPL".
        return number + "_" + bizType + "_" + finalFileType + "_extpl";
    }

    /**
     * 设置分组页面登记表  管理分组页面登记表参数
     *
     * @param infoGroupPageRegister 信息项目分组页面参数
     */
    private void setManageInfoGroupPageRegisterParam(DynamicObject infoGroupPageRegister) {
        setAttribute(infoGroupPageRegister, "dyviewpc", "mgmtSingleEntityNumber");
        // Both calls write dyviewpc, so a non-empty multi-entity value overwrites the
        // single-entity value set just before.
        setAttribute(infoGroupPageRegister, "dyviewpc", "mgmtMultiEntityNumber");
        setAttribute(infoGroupPageRegister, "dialogpc", "mgmtDialogEntityNumber");
    }

    private void setAttribute(DynamicObject dy, String propertyName, String key) {
        // The context value is cast to String; a missing or empty value leaves the property as it
        // was.
        String entityNumber = (String) TaskRunContext.get().getContextValue(key);
        if (HRStringUtils.isNotEmpty(entityNumber)) {
            dy.set(propertyName, entityNumber);
        }
    }

    /**
     * 设置分组页面登记表  员工分组页面登记表参数
     *
     * @param infoGroupPageRegister 信息项目分组页面参数
     */
    private void setEmployeeInfoGroupPageRegisterParam(DynamicObject infoGroupPageRegister) {
        setAttribute(infoGroupPageRegister, "dyviewpc", "empSingleEntityNumber");
        // As in the management case, the multi-entity value, when present, overwrites the
        // single-entity dyviewpc.
        setAttribute(infoGroupPageRegister, "dyviewpc", "empMultiEntityNumber");
        setAttribute(infoGroupPageRegister, "dialogpc", "empDialogEntityNumber");
        setAttribute(infoGroupPageRegister, "dyviewmobile", "mSingleEntityNumber");
        setAttribute(infoGroupPageRegister, "dialogmobile", "mSingleEntityNumber");
        // The later calls override the mobile values from mSingleEntityNumber whenever
        // mMultiEntityNumber or mDialogEntityNumber is non-empty.
        setAttribute(infoGroupPageRegister, "dyviewmobile", "mMultiEntityNumber");
        setAttribute(infoGroupPageRegister, "dialogmobile", "mDialogEntityNumber");
    }
}
