/*
 * Resolves which extension case, a record carrying casepage and entry rows of bizmodel and
 * basedatatype, applies to a model. Each lookup reads the cached cases of type 10, turns every
 * entry row into a key built by getExtCaseKey from model type, model number and ISV flag, and
 * looks the model up by that key. Bean-based matching climbs the parent-bean chain, falls back to
 * case 1010_S for models outside the current ISV, and otherwise throws HRBMBizException. Logic
 * entities of base-data business object types skip key matching and get a fixed case by ISV
 * ownership.
 */
package kd.hdtc.hrbm.business.domain.extcase.impl;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.extcase.IExtCaseDomainService;
import kd.hdtc.hrbm.business.domain.extcase.entity.IExtCaseEntityService;
import kd.hdtc.hrbm.business.domain.model.IBizModelDataDomainService;
import kd.hdtc.hrbm.business.domain.model.bean.BizModelDataBean;
import kd.hdtc.hrbm.common.enums.BizModelTypeEnum;
import kd.hdtc.hrbm.common.exception.HRBMBizException;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.common.util.IsvUtils;
import kd.hdtc.hrdbs.common.util.StringUtils;

/**
 * IExtCaseDomainService 领域模型实现
 */
public class ExtCaseDomainServiceImpl implements IExtCaseDomainService {
    private static final Log LOG = LogFactory.getLog(ExtCaseDomainServiceImpl.class);

    /**
     * Both collaborators come from ServiceFactory once per instance, when it is constructed.
     */
    private IExtCaseEntityService extCaseEntityService = ServiceFactory.getService(IExtCaseEntityService.class);
    private IBizModelDataDomainService bizModelDataDomainService = ServiceFactory.getService(IBizModelDataDomainService.class);

    /**
     * Number of the general case returned as the fallback for models, and for base data, outside
     * the current ISV.
     */
    private static final String NORMAL_EXT_FIELD_CASE = "1010_S";
    /**
     * Number of the case given to base-data logic entities that belong to the current ISV.
     */
    private static final String ISV_BASE_DATA_CASE = "1050_S";
    /**
     * Business object type codes that send getExtCaseByLogicEntity to base-data matching.
     */
    private static final Set<String> BASE_DATA_BIZ_OBJ_TYPE_SET = ImmutableSet.of("40", "50", "60");


    @Override
    public DynamicObject getMatchedExtCase(String bizObjNumber, boolean isCurrentIsv) {
        Map<Object, DynamicObject> originExtCaseMap = getAllExtCaseFromCache();
        Map<String, DynamicObject> allExtCaseMap = getAllExtCaseMap(originExtCaseMap);
        // The fallback is resolved before the keyed lookup but is used only on a miss; it is null
        // when no cached case has number 1010_S.
        DynamicObject extCaseDy = getExtCaseDy(NORMAL_EXT_FIELD_CASE, originExtCaseMap);

        // The type part of the key is fixed to hrbm_bizobj, so only entry rows whose basedatatype
        // equals that value can match here.
        DynamicObject dy = allExtCaseMap.get(getExtCaseKey("hrbm_bizobj", bizObjNumber, isCurrentIsv));
        if (dy != null) {
            return dy;
        }

        // Callers outside the current ISV never get an exception from this overload: they receive
        // the general case, or null when it is missing.
        if (!isCurrentIsv){
            return extCaseDy;
        }

        LOG.info("ExtCaseDomainServiceImpl.getMatchedExtCase() bizObjNumber:{}, isCurrentIsv:{}",
                bizObjNumber, isCurrentIsv);
        throw new HRBMBizException(ResManager.loadKDString("未匹配到扩展场景，请联系系统管理员。",
                "ExtCaseDomainServiceImpl_0", "hdtc-hrbm-business"));
    }

    @Override
    public String getMatchedPage(String bizObjNumber, boolean isCurrentIsv) {
        return getMatchedExtCase(bizObjNumber, isCurrentIsv).getString("casepage");
    }


    /**
     * Keyed lookup for one model with no fallback and no exception; a miss returns null so
     * getMatchedPageDy can try the parent.
     */
    private DynamicObject getMatchedExtCase(BizModelTypeEnum bizModelType, String bizModelNumber, boolean isCurrentIsv) {
        Map<Object, DynamicObject> originExtCaseMap = getAllExtCaseFromCache();
        Map<String, DynamicObject> allExtCaseMap = getAllExtCaseMap(originExtCaseMap);

        DynamicObject dy = allExtCaseMap.get(getExtCaseKey(bizModelType.getType(), bizModelNumber, isCurrentIsv));
        if (dy != null) {
            return dy;
        }
        return null;
    }

    @Override
    public DynamicObject getMatchedExtCase(BizModelDataBean bizModelDataBean, boolean isCurrentIsv) {
        // Bean, type and model record are all required; any null is reported as an exception
        // rather than as a null result.
        if (bizModelDataBean == null || bizModelDataBean.getBizModelType() == null || bizModelDataBean.getBizModel() == null) {
            LOG.info("ExtCaseDomainServiceImpl.getMatchedExtCase() 此模型数据不能为空");
            throw new HRBMBizException(ResManager.loadKDString("此模型数据不能为空。",
                    "ExtCaseDomainServiceImpl_1", "hdtc-hrbm-business"));
        }

        // Logic entities get their parent bean attached first so the walk below can reach the
        // parent model when no case lists the logic entity itself.
        if (bizModelDataBean.getBizModelType() == BizModelTypeEnum.LOGIC_ENTITY) {
            bizModelDataDomainService.putParentBean(bizModelDataBean, false);
        }

        DynamicObject extCase = getMatchedPageDy(bizModelDataBean, isCurrentIsv);
        // The fallback applies only to business objects and logic entities outside the current
        // ISV; other types, current-ISV models and a missing 1010_S case fall through to the
        // exception.
        if (extCase == null && !isCurrentIsv) {
            if (bizModelDataBean.getBizModelType() == BizModelTypeEnum.BIZ_OBJ
                    || bizModelDataBean.getBizModelType() == BizModelTypeEnum.LOGIC_ENTITY) {
                Map<Object, DynamicObject> originExtCaseMap = getAllExtCaseFromCache();
                DynamicObject extCaseDy = getExtCaseDy(NORMAL_EXT_FIELD_CASE, originExtCaseMap);
                if (extCaseDy != null){
                    return extCaseDy;
                }
            }
        }

        // The log records type, model number and ISV flag before the exception is thrown.
        if (extCase == null) {
            LOG.info("ExtCaseDomainServiceImpl.getMatchedExtCase() bizModelType:{} bizModelNumber:{}, isCurrentIsv:{}",
                    bizModelDataBean.getBizModelType(), bizModelDataBean.getBizModel().getString("number"), isCurrentIsv);
            throw new HRBMBizException(ResManager.loadKDString("未匹配到扩展场景，请联系系统管理员。",
                    "ExtCaseDomainServiceImpl_0", "hdtc-hrbm-business"));
        }
        return extCase;
    }

    @Override
    public String getMatchedPage(BizModelDataBean bizModelDataBean, boolean isCurrentIsv) {
        return getMatchedExtCase(bizModelDataBean, isCurrentIsv).getString("casepage");
    }

    /**
     * 沿父模型逐级查找匹配的扩展场景，未匹配时返回null
     */
    private DynamicObject getMatchedPageDy(BizModelDataBean bizModelDataBean, boolean isCurrentIsv) {
        // A null bean, type or model yields null, which also ends the recursion above the root of
        // the parent chain.
        if (bizModelDataBean == null || bizModelDataBean.getBizModelType() == null ||
                bizModelDataBean.getBizModel() == null) {
            return null;
        }

        DynamicObject bizModel = bizModelDataBean.getBizModel();
        DynamicObject extCase = getMatchedExtCase(bizModelDataBean.getBizModelType(), bizModel.getString("number"), isCurrentIsv);
        if (extCase != null) {
            return extCase;
        }

        BizModelDataBean parentBean = bizModelDataBean.getParentBean();
        if (parentBean == null) {
            return null;
        }
        // Example: logic entity L with parent business object B; if no case lists L, the lookup
        // repeats with B's type and number, and null comes back only after the last ancestor
        // misses.
        return getMatchedPageDy(parentBean, isCurrentIsv);
    }

    @Override
    public Map<DynamicObject, DynamicObject> getExtCaseByLogicEntity(List<DynamicObject> logicEntityDyList) {
        // Only the first element's bizobj type decides the branch for the whole list; a null or
        // empty list, or a missing bizobj or type, gives an empty string and the exception below.
        String bizObjType = Optional.ofNullable(logicEntityDyList)
            .filter(it -> CollectionUtils.isNotEmpty(it))
            .map(it -> it.get(0))
            .map(it -> it.getDynamicObject("bizobj"))
            .map(it -> it.getString("type"))
            .orElse("");
        if (StringUtils.isEmpty(bizObjType)) {
            throw new HRBMBizException("bizObjType should not be empty");
        }

        if (isBaseDataType(bizObjType)) {
            return getBaseDataExtCaseMatch(logicEntityDyList);
        }
        return getBizModelExtCaseMap(logicEntityDyList);
    }

    @Override
    public boolean hasMatchedExtCase(Long bizObjId, List<String> extCaseNumberList, String baseDataType) {
        // Any missing argument returns false without querying.
        if (bizObjId == null || CollectionUtils.isEmpty(extCaseNumberList) || StringUtils.isEmpty(baseDataType)) {
            return false;
        }

        QFilter numberFilter = new QFilter("number", "in", extCaseNumberList);
        QFilter bizModelFilter = new QFilter("entryentity.bizmodel", "=", bizObjId);
        QFilter baseDataTypeFilter = new QFilter("entryentity.basedatatype", "=", baseDataType);
        // The number, bizmodel and basedatatype filters are passed together; only whether a record
        // is found matters, the loaded fields are not read.
        DynamicObject dynamicObject = extCaseEntityService.queryOne("id,name,number,entryentity.bizmodel,entryentity.basedatatype",
            new QFilter[]{numberFilter, bizModelFilter, baseDataTypeFilter});
        return dynamicObject != null;
    }


    @Override
    public Map<String, List<Long>> transferExtCaseRangeToMap(List<DynamicObject> extCaseList) {
        if (CollectionUtils.isEmpty(extCaseList)) {
            return Maps.newHashMap();
        }

        // Only the ids of the passed cases are used; the rows processed below are the ones
        // returned by queryExtCaseByIdList.
        List<Long> idList = extCaseList.stream()
            .map(extCase -> extCase.getLong("id"))
            .collect(Collectors.toList());
        DynamicObject[] extCases = extCaseEntityService.queryExtCaseByIdList(idList);

        Map<String, List<Long>> extCaseRangeMap = Maps.newHashMapWithExpectedSize(extCases.length);
        Arrays.stream(extCases).forEach(extCase -> {
            boolean currentIsv = extCase.getBoolean("currentisv");
            DynamicObjectCollection entryRangeCollection = extCase.getDynamicObjectCollection("entryentity");
            if (CollectionUtils.isNotEmpty(entryRangeCollection)) {
                entryRangeCollection
                        .forEach(entryRange -> {
                            // A missing bizmodel or basedatatype becomes an empty string, e.g. a
                            // row with neither in a case whose currentisv is false gives the key
                            // ||false.
                            String modelNumber = Optional.ofNullable(entryRange.getDynamicObject("bizmodel"))
                                    .map(it -> it.getString("number")).orElse("");
                            String modelType = Optional.ofNullable(entryRange.getString("basedatatype")).orElse("");
                            String extCaseKey = getExtCaseKey(modelType, modelNumber, currentIsv);

                            // computeIfAbsent groups ids by key, so a key listed by several cases
                            // collects all their ids in the order the cases are returned.
                            List<Long> extCaseIdList = extCaseRangeMap.computeIfAbsent(extCaseKey, split -> Lists.newArrayList());
                            extCaseIdList.add(extCase.getLong("id"));
                        });
            }
        });
        return extCaseRangeMap;
    }

    private Map<DynamicObject, DynamicObject> getBizModelExtCaseMap(List<DynamicObject> logicEntityDyList) {
        // Each logic entity goes through the full bean-based match with its own ISV flag, so one
        // unmatched entity makes the whole call throw.
        return logicEntityDyList.stream().collect(
                Collectors.toMap(it -> it, it -> {
                    BizModelDataBean bizModelDataBean = new BizModelDataBean(BizModelTypeEnum.LOGIC_ENTITY, it);
                    String isv = Optional.ofNullable(it.getString("isv")).orElse("");
                    return getMatchedExtCase(bizModelDataBean, IsvUtils.isCurrentIsv(isv));
                }));
    }

    private Map<DynamicObject, DynamicObject> getBaseDataExtCaseMatch(List<DynamicObject> logicEntityDyList) {
        Map<Object, DynamicObject> originExtCaseMap = getAllExtCaseFromCache();
        DynamicObject extCaseDy = getExtCaseDy(NORMAL_EXT_FIELD_CASE, originExtCaseMap);
        DynamicObject isvCaseDy = getExtCaseDy(ISV_BASE_DATA_CASE, originExtCaseMap);

        Map<DynamicObject, DynamicObject> baseDataExtCaseMap = Maps.newHashMapWithExpectedSize(logicEntityDyList.size());
        for (DynamicObject dynamicObject : logicEntityDyList) {
            // Base data outside the current ISV gets the general case and current-ISV base data
            // gets 1050_S; either value is null when that case is absent from the cache.
            baseDataExtCaseMap.put(dynamicObject, IsvUtils.isNotCurrentIsv(dynamicObject.getString("isv"))
                    ? extCaseDy : isvCaseDy);
        }
        return baseDataExtCaseMap;
    }

    private boolean isBaseDataType(String bizObjType) {
        return BASE_DATA_BIZ_OBJ_TYPE_SET.contains(bizObjType);
    }

    private DynamicObject getExtCaseDy(String number, Map<Object, DynamicObject> allExtCaseMap) {
        // Linear scan over the cached cases; the first whose number equals the argument wins, and
        // null means none does.
        for (Map.Entry<Object, DynamicObject> entry : allExtCaseMap.entrySet()) {
            DynamicObject dy = entry.getValue();
            if (number.equals(dy.getString("number"))) {
                return dy;
            }
        }
        return null;
    }

    private Map<String,DynamicObject> getAllExtCaseMap(Map<Object, DynamicObject> extCaseDyMap) {
        Map<String,DynamicObject> allExtCaseMap = Maps.newHashMapWithExpectedSize(16);
        for (Map.Entry<Object, DynamicObject> extCase : extCaseDyMap.entrySet()) {
            DynamicObject extCaseDy = extCase.getValue();
            boolean currentIsv = extCaseDy.getBoolean("currentisv");
            DynamicObjectCollection entry = extCaseDy.getDynamicObjectCollection("entryentity");

            // A case with several entry rows is stored under several keys; when two cases produce
            // the same key, the one visited later replaces the earlier.
            for (DynamicObject dynamicObject : entry) {
                String modelNumber = Optional.ofNullable(dynamicObject.getDynamicObject("bizmodel"))
                        .map(it -> it.getString("number")).orElse("");
                String modelType = Optional.ofNullable(dynamicObject.getString("basedatatype")).orElse("");
                allExtCaseMap.put(getExtCaseKey(modelType, modelNumber, currentIsv), extCaseDy);
            }
        }
        return allExtCaseMap;
    }

    private Map<Object, DynamicObject> getAllExtCaseFromCache() {
        // Only cases of type 10 are loaded; the fields listed are the ones the key building and
        // the casepage lookup read.
        QFilter qFilter = new QFilter("type", "=", "10");
        return extCaseEntityService.getMapFromCache("number,casepage,currentisv, entryentity.bizmodel, entryentity.basedatatype,type",
                qFilter.toArray());
    }

    private String getLogicEntityExtCaseKey(DynamicObject logicEntityDy) {
        String isv = logicEntityDy.getString("isv");
        String modelNumber = Optional.ofNullable(logicEntityDy)
                .map(it -> it.getDynamicObject("bizobj"))
                .map(it -> it.getString("number")).orElse("");
        return getExtCaseKey("hrbm_bizobj", modelNumber, IsvUtils.isCurrentIsv(isv));
    }


    @Override
    public String getExtCaseKey(String modelType, String modelNumber, boolean currentIsv) {
        // Joins type, number and flag with a vertical bar, e.g. (hrbm_bizobj, B001, true) gives
        // hrbm_bizobj|B001|true; a null modelType makes the StringBuilder constructor throw.
        return new StringBuilder(modelType)
                .append("|")
                .append(modelNumber)
                .append("|")
                .append(currentIsv)
                .toString();
    }
}
