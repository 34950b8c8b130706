/*
 * Resolves scene card configurations for HR business modeling nodes: their related function
 * entries, their contained extension cases, the configurations that apply to a cloud, app or
 * business object node, and the main card for a business object. Each configuration's
 * applicability ranges are expanded into flat cloud, app and business-object id sets by querying
 * apps per cloud and business objects per app. The expanded ranges are stored as a JSON string in
 * the "hrbm" app cache and reused by later matching calls. Main card lookup builds composite
 * string keys and tries business object, then app, then cloud scope.
 */
package kd.hdtc.hrbm.business.domain.extcase.impl;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.extcase.IExtCaseDomainService;
import kd.hdtc.hrbm.business.domain.extcase.ISceneCardConfigDomainService;
import kd.hdtc.hrbm.business.domain.extcase.bean.SceneCardConfigBean;
import kd.hdtc.hrbm.business.domain.extcase.bean.SceneCardConfigRelFunctionBean;
import kd.hdtc.hrbm.business.domain.extcase.bean.SceneCardConfigUniversalRangeBean;
import kd.hdtc.hrbm.business.domain.extcase.bo.ExtCaseUniversalRangeBo;
import kd.hdtc.hrbm.business.domain.extcase.bo.SceneCardConfigUniversalRangeQueryBo;
import kd.hdtc.hrbm.business.domain.extcase.entity.ISceneCardConfigEntityService;
import kd.hdtc.hrbm.business.domain.model.IAppDomainService;
import kd.hdtc.hrbm.business.domain.model.IBizObjDomainService;
import kd.hdtc.hrbm.business.domain.model.bean.BizModelDataBean;
import kd.hdtc.hrbm.common.enums.BizModelTypeEnum;
import kd.hdtc.hrdbs.business.servicehelper.CacheServiceHelper;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.common.util.IsvUtils;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRObjectUtils;

/**
 * Holds no per-call state; the four collaborating services are fetched once through ServiceFactory
 * when the instance is constructed.
 */
public class SceneCardConfigDomainServiceImpl implements ISceneCardConfigDomainService {

    private static final Log LOG = LogFactory.getLog(SceneCardConfigDomainServiceImpl.class);

    /**
     * Card action level written into main card keys by getMainCardFromBizObj, so only ranges whose
     * cardactlevel is "bizobj" can match those lookups.
     */
    private static final String BIZ_OBJ = "bizobj";

    /**
     * 场景卡片配置实体服务
     */
    private final ISceneCardConfigEntityService sceneCardConfigEntityService = ServiceFactory.getService(ISceneCardConfigEntityService.class);

    /**
     * 业务对象领域服务
     */
    private final IBizObjDomainService bizObjDomainService = ServiceFactory.getService(IBizObjDomainService.class);

    /**
     * 应用领域服务
     */
    private final IAppDomainService appDomainService = ServiceFactory.getService(IAppDomainService.class);

    /**
     * 扩展案例领域服务
     */
    private final IExtCaseDomainService extCaseDomainService = ServiceFactory.getService(IExtCaseDomainService.class);


    /**
     * Only configurations whose cardtype is "1010" yield entries; a null id, a missing
     * configuration or any other card type gives a new empty list. Each row of "opentryentity"
     * becomes one bean, and the list is then narrowed by filterSceneCardConfigRelFunctionBeanList
     * against the given business model.
     */
    @Override
    public List<SceneCardConfigRelFunctionBean> getSceneCardConfigRelFunctionList(Long sceneCardConfigId,
                                                                                  BizModelDataBean bizModelDataBean) {
        if (sceneCardConfigId == null) {
            return new ArrayList<>();
        }
        // 获取场景卡片配置
        final DynamicObject sceneCardConfig = sceneCardConfigEntityService.queryById(sceneCardConfigId);
        if (sceneCardConfig == null) {
            return new ArrayList<>();
        }
        final String cardType = sceneCardConfig.getString("cardtype");
        if ("1010".equals(cardType)) {
            // 获取场景卡片配置关联功能分录实体集合
            final DynamicObjectCollection opEntryEntityCollection = sceneCardConfig
                .getDynamicObjectCollection("opentryentity");
            final List<SceneCardConfigRelFunctionBean> sceneCardConfigRelFunctionBeanList = Lists
                .newArrayListWithExpectedSize(opEntryEntityCollection.size());
            // Function type "1010" takes its page number from the linked extension case's
            // "casepage"; every other type, "1040" included, takes page number and model type from
            // "pageid". A null case or page simply leaves those bean fields unset.
            opEntryEntityCollection.forEach(opEntry -> {
                final SceneCardConfigRelFunctionBean sceneCardConfigRelFunctionBean = new SceneCardConfigRelFunctionBean();
                // 功能类型
                final String functionType = opEntry.getString("functiontype");
                sceneCardConfigRelFunctionBean.setFunctionType(functionType);
                if (StringUtils.equals("1010", functionType)) {
                    final DynamicObject functionExtCase = opEntry.getDynamicObject("functionextcase");
                    if (functionExtCase != null) {
                        sceneCardConfigRelFunctionBean.setFunctionExtCase(functionExtCase);
                        final String casepage = functionExtCase.getString("casepage");
                        sceneCardConfigRelFunctionBean.setPageNumber(casepage);
                    }
                } else {
                    final DynamicObject page = opEntry.getDynamicObject("pageid");
                    if (page != null) {
                        sceneCardConfigRelFunctionBean.setPageNumber(page.getString("number"));
                        sceneCardConfigRelFunctionBean.setPageType(page.getString("modeltype"));
                    }
                }
                // 若是关联嵌套卡片，需要获取关联嵌套卡片信息
                if (StringUtils.equals("1040", functionType)) {
                    final DynamicObjectCollection relModelCardCollection = opEntry.getDynamicObjectCollection("relmodelcard");
                    if (CollectionUtils.isNotEmpty(relModelCardCollection)) {
                        final List<DynamicObject> relModelCardList = Lists.newArrayListWithExpectedSize(relModelCardCollection.size());
                        relModelCardCollection.forEach(relModelCard -> relModelCardList.add(relModelCard));
                        sceneCardConfigRelFunctionBean.setRelModelCardList(relModelCardList);
                    }
                }
                // The bean id is the configuration's id, not the row's, so all beans from one call
                // share the same id.
                sceneCardConfigRelFunctionBean.setId(sceneCardConfig.getLong("id"));
                sceneCardConfigRelFunctionBean.setFunctionName(opEntry.getLocaleString("functionname"));
                sceneCardConfigRelFunctionBean.setRelCardId(opEntry.getLong("relcard.id"));
                sceneCardConfigRelFunctionBean.setRecommendDesc(opEntry.getLocaleString("recommenddesc"));
                sceneCardConfigRelFunctionBean.setParamRule(opEntry.getString("paramrule"));
                sceneCardConfigRelFunctionBeanList.add(sceneCardConfigRelFunctionBean);
            });
            return filterSceneCardConfigRelFunctionBeanList(bizModelDataBean, sceneCardConfigRelFunctionBeanList);
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Returns null, not an empty object, when the id is null, the configuration is missing or it
     * has no "containcase" rows; otherwise wraps the "fbasedataid" of each row in row order.
     */
    @Override
    public ExtCaseUniversalRangeBo getExtCaseUniversalRange(Long sceneCardConfigId) {
        if (sceneCardConfigId == null) {
            return null;
        }
        // 获取场景卡片配置
        final DynamicObject sceneCardConfig = sceneCardConfigEntityService.queryById(sceneCardConfigId);
        if (sceneCardConfig == null) {
            return null;
        }
        // 获取场景卡片配置所包含案例集合
        final DynamicObjectCollection containCaseCollection = sceneCardConfig.getDynamicObjectCollection("containcase");
        if (CollectionUtils.isEmpty(containCaseCollection)) {
            return null;
        }
        final List<DynamicObject> extCaseList = containCaseCollection.stream().map(containCase -> containCase.getDynamicObject("fbasedataid"))
            .collect(Collectors.toList());
        return new ExtCaseUniversalRangeBo(extCaseList);
    }

    /**
     * Any missing argument gives an empty list. Ranges come from the app cache when present,
     * otherwise they are built from all enabled configurations and cached as JSON before use.
     * Ranges are narrowed to the node, the matching configurations are reloaded by id, and the
     * beans with the requested classify are returned sorted ascending by index.
     */
    @Override
    public List<SceneCardConfigBean> getMatchedSceneCardConfigList(Long nodeId, BizModelTypeEnum nodeType, String cardClassify) {
        if (nodeId == null || nodeType == null || StringUtils.isEmpty(cardClassify)) {
            return new ArrayList<>();
        }
        final List<SceneCardConfigBean> sceneCardConfigBeanList = Lists.newArrayListWithExpectedSize(10);
        // 获取场景卡片配置的通用范围
        final String sceneCardConfigListStr = (String) CacheServiceHelper
            .getAppCache("hrbm", "HRBM_SCENE_CARD_CONFIG_UNIVERSAL_RANGE", String.class);
        List<SceneCardConfigUniversalRangeBean> sceneCardConfigUniversalRangeBeanList;
        // An empty or absent cache value triggers a full rebuild, which queries every enabled
        // configuration plus the app and business object lookups in
        // querySceneCardConfigUniversalRangeBeanList.
        if (StringUtils.isEmpty(sceneCardConfigListStr)) {
            // 获取所有生效的场景卡片配置集合
            final DynamicObject[] sceneCardConfigs = sceneCardConfigEntityService.queryAllEnableData();
            // 组装场景卡片配置的通用范围
            sceneCardConfigUniversalRangeBeanList = buildSceneCardConfigUniversalRange(sceneCardConfigs);
            CacheServiceHelper.putAppCache("hrbm", "HRBM_SCENE_CARD_CONFIG_UNIVERSAL_RANGE",
                JSONObject.toJSONString(sceneCardConfigUniversalRangeBeanList));
        } else {
            sceneCardConfigUniversalRangeBeanList = JSONObject.parseArray(sceneCardConfigListStr, SceneCardConfigUniversalRangeBean.class);
        }
        // 将与nodeType和nodeId所匹配的场景卡片配置过滤出来
        sceneCardConfigUniversalRangeBeanList = filterSceneCardConfigUniversalRangeBeans(nodeId, nodeType, sceneCardConfigUniversalRangeBeanList);
        final List<Long> sceneCardConfigIdList = sceneCardConfigUniversalRangeBeanList.stream()
            .map(SceneCardConfigUniversalRangeBean::getSceneCardConfigId).collect(Collectors.toList());
        // No configuration covers this node, so the database query is skipped and the empty list
        // is returned.
        if (CollectionUtils.isEmpty(sceneCardConfigIdList)) {
            return sceneCardConfigBeanList;
        }
        final DynamicObject[] sceneCardConfigs = sceneCardConfigEntityService.queryByIdList(sceneCardConfigIdList);
        if (ArrayUtils.isEmpty(sceneCardConfigs)) {
            return sceneCardConfigBeanList;
        }
        // 组装sceneCardConfigBeanList
        return Stream.of(sceneCardConfigs).map(this::getSceneCardConfigBean).filter(bean -> bean.getCardClassify().equals(cardClassify))
            .sorted(Comparator.comparingInt(SceneCardConfigBean::getIndex)).collect(Collectors.toList());
    }

    /**
     * Works in two passes: first each configuration's "bdentryentity" rows are sorted by
     * parseUniversalRange into ids that are already known and ids that still need a lookup; then
     * the lookups are run in bulk for all configurations together, so the number of service calls
     * does not grow with the number of configurations.
     */
    @Override
    public List<SceneCardConfigUniversalRangeBean> buildSceneCardConfigUniversalRange(DynamicObject[] sceneCardConfigs) {
        if (ArrayUtils.isEmpty(sceneCardConfigs)) {
            return new ArrayList<>();
        }
        // 用于在map中存储组装好的sceneCardConfigUniversalRangeBean
        final Map<Long, SceneCardConfigUniversalRangeBean> idAndSccurbMap = Maps.newHashMapWithExpectedSize(sceneCardConfigs.length);
        // 用于在维度上根据appid或云id批量查询
        final List<SceneCardConfigUniversalRangeQueryBo> sccurqbList = Lists.newArrayListWithExpectedSize(sceneCardConfigs.length);
        // 循环处理sceneCardConfigs，将可以组装好的数据组装好
        Stream.of(sceneCardConfigs).forEach(sceneCardConfig -> {
            final SceneCardConfigUniversalRangeBean sccurb = new SceneCardConfigUniversalRangeBean(sceneCardConfig.getLong("id"));
            idAndSccurbMap.put(sccurb.getSceneCardConfigId(), sccurb);
            // The query object carries the same id, which is how resolved ids are later merged
            // back into the bean in idAndSccurbMap.
            final SceneCardConfigUniversalRangeQueryBo sccurqb = new SceneCardConfigUniversalRangeQueryBo(sceneCardConfig.getLong("id"));
            sccurqbList.add(sccurqb);
            // 场景卡片配置通用范围集合
            final DynamicObjectCollection universalRangeCollection = sceneCardConfig.getDynamicObjectCollection("bdentryentity");
            universalRangeCollection.forEach(dy -> parseUniversalRange(sccurb, sccurqb, dy));
        });
        // 查询维度
        return querySceneCardConfigUniversalRangeBeanList(idAndSccurbMap, sccurqbList);
    }

    /**
     * Builds a map from each main card key to every multi-main-card configuration registered under
     * it. A configuration is skipped when it has no range rows or no contained cases, and each
     * remaining one is added once per range row and case pair, so a configuration with 2 ranges
     * and 3 cases appears under 6 keys.
     */
    @Override
    public Map<String, List<DynamicObject>> getAllMulMainCardMap() {
        // 获取所有的支持多个主办卡片的场景卡片配置
        final DynamicObject[] allMulMainCardDatas = sceneCardConfigEntityService.queryAllMulMainCardData();
        if (HRArrayUtils.isEmpty(allMulMainCardDatas)) {
            return Maps.newHashMap();
        }
        final Map<String, List<DynamicObject>> allMulMainCardMap = Maps.newHashMapWithExpectedSize(allMulMainCardDatas.length);
        for (DynamicObject mainCardData : allMulMainCardDatas) {
            // 适用范围集合
            final DynamicObjectCollection dataRangeCollection = mainCardData.getDynamicObjectCollection("bdentryentity");
            if (CollectionUtils.isEmpty(dataRangeCollection)) {
                continue;
            }
            // 案例范围集合
            final DynamicObjectCollection containCaseCollection = mainCardData.getDynamicObjectCollection("containcase");
            if (CollectionUtils.isEmpty(containCaseCollection)) {
                continue;
            }
            final List<DynamicObject> extCaseList = containCaseCollection.stream().map(containCase -> containCase.getDynamicObject("fbasedataid"))
                .collect(Collectors.toList());
            // 构造卡片的标准key
            buildAllMulMainCardMap(mainCardData, dataRangeCollection, extCaseList, allMulMainCardMap);
        }
        return allMulMainCardMap;
    }

    /**
     * Returns null for a missing entity or a null or zero business object id. The extension case
     * matched for the logic entity is part of every key, and the search widens from the business
     * object itself to its app and then its cloud, returning the first card listed under the first
     * key that has any.
     */
    @Override
    public DynamicObject getMainCardFromBizObj(DynamicObject logicEntityDy, Long bizObjId) {
        if (logicEntityDy == null || bizObjId == null || bizObjId == 0) {
            return null;
        }
        // 构造业务模型数据bean
        final BizModelDataBean bizModelDataBean = new BizModelDataBean(BizModelTypeEnum.LOGIC_ENTITY, logicEntityDy);
        // 获取逻辑实体匹配的案例基础资料
        final String isv = logicEntityDy.getString("isv");
        final DynamicObject matchedExtCase = extCaseDomainService.getMatchedExtCase(bizModelDataBean,
            IsvUtils.isCurrentIsv(isv));
        // 获取所有的可以适用于多个卡片对应的卡片集合
        final Map<String, List<DynamicObject>> allMulMainCardMap = this.getAllMulMainCardMap();
        // For example, business object 1001 and matched case 42 give the key
        // "hrbm_bizobj.1001.bizobj.42", which matches a range row of type hrbm_bizobj, model 1001
        // and level bizobj paired with case 42.
        String mainCardKey = getMainCardKey("hrbm_bizobj", bizObjId, BIZ_OBJ, matchedExtCase);
        if (CollectionUtils.isNotEmpty(allMulMainCardMap.get(mainCardKey))) {
            return allMulMainCardMap.get(mainCardKey).get(0);
        }
        // 获取业务对象扩展信息
        final DynamicObject bizObjInfo = bizObjDomainService.getBizObjInfoById(bizObjId);
        mainCardKey = getMainCardKey("hrbm_app", bizObjInfo.getLong("app.id"), BIZ_OBJ, matchedExtCase);
        if (CollectionUtils.isNotEmpty(allMulMainCardMap.get(mainCardKey))) {
            return allMulMainCardMap.get(mainCardKey).get(0);
        }
        mainCardKey = getMainCardKey("hrbm_cloud", bizObjInfo.getLong("app.cloud.id"), BIZ_OBJ, matchedExtCase);
        if (CollectionUtils.isNotEmpty(allMulMainCardMap.get(mainCardKey))) {
            return allMulMainCardMap.get(mainCardKey).get(0);
        }
        return null;
    }

    /**
     * Adds the configuration to the list under each key formed from a range row and a case;
     * computeIfAbsent creates the list on first use, so several configurations can share one key
     * and keep insertion order.
     */
    private void buildAllMulMainCardMap(DynamicObject mainCardData, DynamicObjectCollection dataRangeCollection,
                                        List<DynamicObject> extCaseList, Map<String, List<DynamicObject>> allMulMainCardMap) {
        dataRangeCollection.forEach(dataRange -> extCaseList.forEach(extCase -> {
            // 卡片适用范围业务模型类型
            final String bizModelType = dataRange.getString("bizmodeltype");
            // 卡片适用范围业务模型
            final Long bizModelId = dataRange.getLong("bizmodel.id");
            // 卡片作用级别
            final String cardActLevel = dataRange.getString("cardactlevel");
            // 构造主办卡片的键
            final String key = getMainCardKey(bizModelType, bizModelId, cardActLevel, extCase);
            final List<DynamicObject> mulMainCardList = allMulMainCardMap.computeIfAbsent(key, cardKey -> Lists.newArrayList());
            mulMainCardList.add(mainCardData);
        }));
    }

    /**
     * 过滤场景卡片配置关联功能
     *
     * @param bizModelDataBean                  业务模型数据
     * @param sceneCardConfigRelFunctionBeanList 场景卡片配置与关联功能bean集合
     * @return 场景卡片配置与关联功能bean集合
     */
    private List<SceneCardConfigRelFunctionBean> filterSceneCardConfigRelFunctionBeanList(BizModelDataBean bizModelDataBean,
                                                                                          List<SceneCardConfigRelFunctionBean> sceneCardConfigRelFunctionBeanList) {
        // An empty or null input is returned as is rather than replaced.
        if (CollectionUtils.isEmpty(sceneCardConfigRelFunctionBeanList)) {
            return sceneCardConfigRelFunctionBeanList;
        }
        // 获取案例集合
        final List<DynamicObject> extCaseList = sceneCardConfigRelFunctionBeanList.stream()
            .filter(sceneCardConfigRelFunctionBean -> sceneCardConfigRelFunctionBean.getFunctionExtCase() != null)
            .map(SceneCardConfigRelFunctionBean::getFunctionExtCase).collect(Collectors.toList());
        // 获取扩展案例范围的数据映射
        final Map<String, List<Long>> extCaseRangeToMap = extCaseDomainService.transferExtCaseRangeToMap(extCaseList);
        return sceneCardConfigRelFunctionBeanList.stream().filter(sceneCardConfigRelFunctionBean -> {
            // 获取关联案例
            final DynamicObject functionExtCase = sceneCardConfigRelFunctionBean.getFunctionExtCase();
            if (functionExtCase == null) {
                return true;
            }
            // 获取扩展案例范围集合
            final DynamicObjectCollection extCaseRangeCollection = functionExtCase.getDynamicObjectCollection("entryentity");
            if (CollectionUtils.isEmpty(extCaseRangeCollection)) {
                return true;
            }
            return isContainExtCase(bizModelDataBean, functionExtCase, extCaseRangeToMap);
        }).collect(Collectors.toList());
    }

    /**
     * 判断是否包含扩展案例
     *
     * @param bizModelDataBean  业务模型数据
     * @param functionExtCase   功能扩展案例
     * @param extCaseRangeToMap 扩展案例范围的数据映射
     * @return 判断是否包含扩展案例
     */
    private boolean isContainExtCase(BizModelDataBean bizModelDataBean, DynamicObject functionExtCase, Map<String, List<Long>> extCaseRangeToMap) {
        if (BizModelTypeEnum.LOGIC_ENTITY == bizModelDataBean.getBizModelType()) {
            final DynamicObject bizModel = bizModelDataBean.getBizModel();
            // The ISV flag is worked out from the entity itself and reused for the parent key as
            // well.
            final boolean currentIsv = IsvUtils.isCurrentIsv(bizModel.getString("isv"));
            String extCaseKey = extCaseDomainService
                .getExtCaseKey(bizModelDataBean.getBizModelType().getType(), bizModel.getString("number"), currentIsv);
            LOG.info("bizModelAllLineLog about SceneCardConfigDomainServiceImpl.isContainExtCase():logicentity extCaseKey:{}", extCaseKey);
            List<Long> extCaseIdList = extCaseRangeToMap.get(extCaseKey);
            if (CollectionUtils.isNotEmpty(extCaseIdList) && extCaseIdList.contains(functionExtCase.getLong("id"))) {
                return true;
            }
            // 若扩展案例范围不包含逻辑实体，包含pid的扩展案例
            final DynamicObject pLogicEntity = bizModel.getDynamicObject("pid");
            if (HRObjectUtils.isEmpty(pLogicEntity)) {
                return false;
            }
            extCaseKey = extCaseDomainService
                .getExtCaseKey(bizModelDataBean.getBizModelType().getType(), pLogicEntity.getString("number"), currentIsv);
            LOG.info("bizModelAllLineLog about SceneCardConfigDomainServiceImpl.isContainExtCase():pid extCaseKey:{}", extCaseKey);
            extCaseIdList = extCaseRangeToMap.get(extCaseKey);
            return (CollectionUtils.isNotEmpty(extCaseIdList) && extCaseIdList.contains(functionExtCase.getLong("id")));
        } else {
            return true;
        }
    }
    
    /**
     * 构造主办卡片的键
     * @param bizModelType 业务模型类型
     * @param bizModelId 业务模型id
     * @param cardActLevel 卡片作用级别
     * @param extCase 案例
     * @return 主办卡片的键
     */
    private String getMainCardKey(String bizModelType, Long bizModelId, String cardActLevel, DynamicObject extCase) {
        return new StringBuilder(bizModelType).append(".").append(bizModelId).append(".").append(cardActLevel).append(".")
            .append(extCase.getLong("id")).toString();
    }

    /**
     * 查询构造sceneCardConfigUniversalRangeBeanList
     *
     * @param idAndSccurbMap 场景卡片配置id与通用范围bean的映射
     * @param sccurqbList    通用范围查询bo集合
     * @return 查询维度完整的sceneCardConfigUniversalRangeBeanList
     */
    private List<SceneCardConfigUniversalRangeBean> querySceneCardConfigUniversalRangeBeanList(final Map<Long, SceneCardConfigUniversalRangeBean> idAndSccurbMap,
                                                                                               final List<SceneCardConfigUniversalRangeQueryBo> sccurqbList) {
        // ============================================已知云id，查询业务对象id=========================================
        final Set<Long> needQueryBizObjOfCloudIdSet = Sets.newHashSetWithExpectedSize(16);
        sccurqbList.forEach(dy -> needQueryBizObjOfCloudIdSet.addAll(dy.getNeedQueryBizObjOfCloudIdList()));
        List<DynamicObject> appInfoList = appDomainService.getAppInfoListByCloudId(needQueryBizObjOfCloudIdSet);
        // An app without a cloud gets cloud id 0, so it is only attached to a query that itself
        // listed cloud 0.
        appInfoList.forEach(appInfo -> {
            final long appId = appInfo.getLong("id");
            final long cloudId = appInfo.getDynamicObject("cloud") != null ? appInfo.getDynamicObject("cloud").getLong("id") : 0L;
            // Each app is checked against every query object, so one app can be added to several
            // configurations that share a cloud.
            sccurqbList.forEach(sccurqb -> {
                if (sccurqb.getNeedQueryBizObjOfCloudIdList().contains(cloudId)) {
                    sccurqb.getNeedQueryBizObjOfAppIdList().add(appId);
                }
            });
        });
        // ============================================已知云id，查询应用id=========================================
        final Set<Long> cloudIdSet = Sets.newHashSetWithExpectedSize(16);
        final Set<Long> appIdSet = Sets.newHashSetWithExpectedSize(16);
        // Must run after step one: appIdSet has to include the app ids just added for clouds at
        // business object level, or their business objects would never be loaded.
        sccurqbList.forEach(dy -> {
            cloudIdSet.addAll(dy.getNeedQueryAppOfCloudIdList());
            appIdSet.addAll(dy.getNeedQueryBizObjOfAppIdList());
        });
        // Same lookup as step one but for clouds whose range asks for app level; found app ids go
        // straight into the result set rather than into the list for further lookup.
        appInfoList = appDomainService.getAppInfoListByCloudId(cloudIdSet);
        appInfoList.forEach(appInfo -> {
            final long appId = appInfo.getLong("id");
            final long cloudId = appInfo.getDynamicObject("cloud") != null ? appInfo.getDynamicObject("cloud").getLong("id") : 0L;
            sccurqbList.forEach(sccurqb -> {
                if (sccurqb.getNeedQueryAppOfCloudIdList().contains(cloudId)) {
                    sccurqb.getResultBizAppIdSet().add(appId);
                }
            });
        });
        // ================================================已知应用id，查询业务对象id=========================================
        List<DynamicObject> bizObjList = bizObjDomainService.getBizObjInfoByAppIds(appIdSet);
        bizObjList.forEach(bizObj -> {
            final long bizObjId = bizObj.getLong("id");
            final long appId = bizObj.getDynamicObject("app") != null ? bizObj.getDynamicObject("app").getLong("id") : 0L;
            sccurqbList.forEach(sccurqb -> {
                if (sccurqb.getNeedQueryBizObjOfAppIdList().contains(appId)) {
                    sccurqb.getResultBizObjIdSet().add(bizObjId);
                }
            });
        });
        // Copies the resolved ids into the matching bean, adding to the ids parseUniversalRange
        // already stored directly.
        sccurqbList.forEach(sccurqb -> {
            final SceneCardConfigUniversalRangeBean sceneCardConfigUniversalRangeBean = idAndSccurbMap.get(sccurqb.getSceneCardConfigId());
            if (sceneCardConfigUniversalRangeBean != null) {
                sceneCardConfigUniversalRangeBean.getBizAppIdSet().addAll(sccurqb.getResultBizAppIdSet());
                sceneCardConfigUniversalRangeBean.getBizObjIdSet().addAll(sccurqb.getResultBizObjIdSet());
            }
        });
        return new ArrayList<>(idAndSccurbMap.values());
    }


    /**
     * 解析通用范围
     *
     * @param sccurb 待解析sceneCardConfigUniversalRangeBean
     * @param sccurqb 待解析sceneCardConfigUniversalRangeQueryBo
     * @param dy   需要解析的数据
     */
    private void parseUniversalRange(final SceneCardConfigUniversalRangeBean sccurb,
                                     final SceneCardConfigUniversalRangeQueryBo sccurqb,
                                     final DynamicObject dy) {
        final String bizModelType = dy.getString("bizmodeltype");
        final String cardActLevel = dy.getString("cardactlevel");
        final DynamicObject bizModel = dy.getDynamicObject("bizmodel");
        if (bizModel == null) {
            return;
        }
        switch (bizModelType) {
            case "hrbm_cloud":
                // A cloud at any level other than "cloud" or "app", including a blank one, is
                // treated as business object level.
                if ("cloud".equals(cardActLevel)) {
                    sccurb.getBizCloudIdSet().add(bizModel.getLong("id"));
                } else if ("app".equals(cardActLevel)) {
                    sccurqb.getNeedQueryAppOfCloudIdList().add(bizModel.getLong("id"));
                } else {
                    sccurqb.getNeedQueryBizObjOfCloudIdList().add(bizModel.getLong("id"));
                }
                break;
            // An app row at any level except "app" is queued for business object lookup.
            case "hrbm_app":
                if ("app".equals(cardActLevel)) {
                    sccurb.getBizAppIdSet().add(bizModel.getLong("id"));
                } else {
                    sccurqb.getNeedQueryBizObjOfAppIdList().add(bizModel.getLong("id"));
                }
                break;
            // A business object row is always taken as is, whatever its action level.
            case "hrbm_bizobj":
                sccurb.getBizObjIdSet().add(bizModel.getLong("id"));
                break;
            // Unknown model types add nothing, so such rows never make the configuration match any
            // node.
            default:
                break;
        }
    }

    /**
     * 过滤sceneCardConfigUniversalRangeBeanList
     *
     * @param nodeId                              业务模型数据id
     * @param nodeType                            业务模型类型
     * @param sceneCardConfigUniversalRangeBeanList sceneCardConfigUniversalRangeBeanList
     * @return 匹配的List<SceneCardConfigUniversalRangeBean>
     */
    private List<SceneCardConfigUniversalRangeBean> filterSceneCardConfigUniversalRangeBeans(final Long nodeId,
                                                                                             final BizModelTypeEnum nodeType,
                                                                                             List<SceneCardConfigUniversalRangeBean> sceneCardConfigUniversalRangeBeanList) {
        if (nodeType == BizModelTypeEnum.CLOUD) {
            sceneCardConfigUniversalRangeBeanList = sceneCardConfigUniversalRangeBeanList.stream()
                .filter(dy -> dy.getBizCloudIdSet().contains(nodeId)).collect(Collectors.toList());
        } else if (nodeType == BizModelTypeEnum.APP) {
            sceneCardConfigUniversalRangeBeanList = sceneCardConfigUniversalRangeBeanList.stream()
                .filter(dy -> dy.getBizAppIdSet().contains(nodeId)).collect(Collectors.toList());
        } else if (nodeType == BizModelTypeEnum.BIZ_OBJ) {
            sceneCardConfigUniversalRangeBeanList = sceneCardConfigUniversalRangeBeanList.stream()
                .filter(dy -> dy.getBizObjIdSet().contains(nodeId)).collect(Collectors.toList());
        } else {
            sceneCardConfigUniversalRangeBeanList = new ArrayList<>();
        }
        return sceneCardConfigUniversalRangeBeanList;
    }

    /**
     * 获取sceneCardConfigBean
     *
     * @param sceneCardConfig 场景卡片配置数据
     * @return sceneCardConfigBean
     */
    private SceneCardConfigBean getSceneCardConfigBean(final DynamicObject sceneCardConfig) {
        final SceneCardConfigBean sceneCardConfigBean = new SceneCardConfigBean();
        sceneCardConfigBean.setId(sceneCardConfig.getString("id"));
        sceneCardConfigBean.setCurrentName(sceneCardConfig.getString("name"));
        sceneCardConfigBean.setNumber(sceneCardConfig.getString("number"));
        sceneCardConfigBean.setCardClassify(sceneCardConfig.getString("cardclassify"));
        sceneCardConfigBean.setCurrentDescription(sceneCardConfig.getString("description"));
        sceneCardConfigBean.setIndex(sceneCardConfig.getInt("index"));
        sceneCardConfigBean.setCardJumpType(sceneCardConfig.getString("cardjumptype"));
        sceneCardConfigBean.setNeedLogicEntity(sceneCardConfig.getBoolean("needlogicentity"));
        return sceneCardConfigBean;
    }
}
