/*
 * Keeps the attendance retrieval formula configuration rows and pushes them to the remote
 * retrieval business model service of the wtc app (wtbd module). saveWtcFormulaConfigData replaces
 * every unsynced row, meaning cusstatus is not "1". syncToWtcFormulaConfig then builds one sync
 * bean per row from its property metadata and makes item codes unique. It adds filters and sorts
 * taken from the hrpi_personentityconf entry of each bean's entity, sends the beans, and marks the
 * local rows synced only if the remote call succeeds. The remaining methods copy retrieval groups
 * and rules from the remote service, query item existence and grayscale status, and delete one
 * row. The methods share the entity services resolved in the constructor and the static df format.
 */
package kd.hdtc.hrbm.business.domain.extcase.wtc.impl;

import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.common.util.SplitNumberUtil;
import kd.hdtc.hrbm.business.domain.extcase.bean.WtcFormulaConfigSyncBean;
import kd.hdtc.hrbm.business.domain.extcase.bean.WtcFormulaConfigSyncFilterBean;
import kd.hdtc.hrbm.business.domain.extcase.bean.WtcFormulaConfigSyncSortBean;
import kd.hdtc.hrbm.business.domain.extcase.entity.wtc.IRetrievalGroupEntityService;
import kd.hdtc.hrbm.business.domain.extcase.entity.wtc.IRetrievalRuleEntityService;
import kd.hdtc.hrbm.business.domain.extcase.entity.wtc.IWtcFormulaConfigEntityService;
import kd.hdtc.hrbm.business.domain.extcase.wtc.IWtcFormulaConfigDomainService;
import kd.hdtc.hrbm.business.domain.model.entity.IPropEntityService;
import kd.hdtc.hrbm.common.enums.OrderEnum;
import kd.hdtc.hrbm.common.enums.hr.HrPiPersonClassifyEnum;
import kd.hdtc.hrbm.common.enums.hr.HrPiPersonHisTypeEnum;
import kd.hdtc.hrbm.common.enums.wtc.AffiliationParamsEnum;
import kd.hdtc.hrbm.common.enums.wtc.ConfigCompareValueTypeEnum;
import kd.hdtc.hrbm.common.enums.wtc.PersonParamsEnum;
import kd.hdtc.hrbm.common.enums.wtc.RuleOperatorEnum;
import kd.hdtc.hrdbs.business.entity.CommonEntityServiceFactory;
import kd.hdtc.hrdbs.business.entity.IBaseEntityService;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.common.util.HDTCArrayUtils;
import kd.hdtc.hrdbs.common.util.JsonUtils;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * @Description 考勤取数配置相关服务实现
 */
public class WtcFormulaConfigDomainServiceImpl implements IWtcFormulaConfigDomainService {

    private static final Log LOG = LogFactory.getLog(WtcFormulaConfigDomainServiceImpl.class);

    /**
     * Entity services resolved once in the constructor and shared by all methods below.
     */
    private IRetrievalGroupEntityService retrievalGroupEntityService;
    private IRetrievalRuleEntityService retrievalRuleEntityService;
    private IWtcFormulaConfigEntityService wtcFormulaConfigEntityService;
    private IPropEntityService propEntityService;

    /**
     * Columns read by getWtcFormulaConfigDataArr; the save and sync paths later read prop, alias,
     * wtcfmlgroup, wtcfmlrule and cusstatus from rows of this shape.
     */
    private static final String CONFIG_SELECT_COLS = "id,number,prop,alias,wtcfmlgroup,wtcfmlrule,cusstatus";

    /**
     * Each remote call goes through HRMServiceHelper.invokeBizService with app "wtc", module
     * "wtbd", this service name and one of the method names below.
     */
    private static final String RETRIEVAL_BUSINESS_MODEL_SERVICE = "IRetrievalBusinessModelService";
    private static final String QUERY_RETRIEVAL_GROUP = "queryRetrievalGroup";
    private static final String QUERY_RETRIEVAL_RULE = "queryRetrievalRule";
    private static final String VALIDATE_ITEM_EXIST = "validateItemExist";
    private static final String QUERY_RETRIEVAL_GRAYSCALE_STATUS = "queryRetrievalGrayscaleStatus";
    private static final String ADD_RETRIEVAL_BUSINESS_MODEL = "addRetrievalBusinessModel";

    /**
     * Property metadata loaded during sync; dealParam reads only propkey, number and fieldtype
     * from it.
     */
    private static final String PROP_SELECT_FIELD ="id,name,number,fieldtype,must,bizrule,fieldconfig," +
        "proptype,propkey,coreprop,cusstatus,index,modifier,isv,description,proplabelmul,deleted,bizrule,table," +
        "multilang,tablefield,unique,metadata,logicentity,logicentity.extmetanum,primary,extend";


    /**
     * In hrpi_personentityconf rows, entity is matched against a bean's fetch source, while
     * classify and historytype select the filters that are added.
     */
    private static final String HR_PI_PERSON_ENTITY_SELECT_FIELD ="entity,classify,historytype";
    private final IBaseEntityService hrPiPersonEntityService = CommonEntityServiceFactory.getEntityService("hrpi_personentityconf");
    /**
     * For these field types, dealParam appends ".id" to the field path so the filter addresses the
     * referenced record's id.
     */
    private static final String BASE_DATA_FIELD_TYPE = "BasedataField";
    private static final String MUL_BASE_DATA_FIELD_TYPE = "MulBasedataField";

    /**
     * Config rows are returned in createtime ascending order.
     */
    private static final String DESC_STR =  "createtime asc";

    /**
     * Entity numbers compared with a bean's fetch source in buildPersonClassifyCondition to pick
     * which boid or employee.id filter applies.
     */
    private static final String HRPI_PERSON ="hrpi_person";
    private static final String HRPI_EMPLOYEE ="hrpi_employee";
    private static final String HRPI_CMPEMP ="hrpi_cmpemp";
    private static final String HRPI_DEPEMP ="hrpi_depemp";

    public WtcFormulaConfigDomainServiceImpl() {
        this.retrievalGroupEntityService = ServiceFactory.getService(IRetrievalGroupEntityService.class);
        this.retrievalRuleEntityService = ServiceFactory.getService(IRetrievalRuleEntityService.class);
        this.wtcFormulaConfigEntityService = ServiceFactory.getService(IWtcFormulaConfigEntityService.class);
        this.propEntityService = ServiceFactory.getService(IPropEntityService.class);
    }

    @Override
    public DynamicObject[] getWtcFormulaConfigDataArr(Boolean isGetAllData) {
        // "1 = 1" is a neutral base filter, so the cusstatus clause can be ANDed on only when
        // needed; a null isGetAllData throws on unboxing.
        QFilter selectQFilter = new QFilter("1","=",1);
        // Without the all-data flag, only rows with cusstatus "1" are returned.
        if(!isGetAllData){
            selectQFilter.and(new QFilter("cusstatus","=","1"));
        }
        DynamicObject[] dys = wtcFormulaConfigEntityService.query(CONFIG_SELECT_COLS,
                new QFilter[]{selectQFilter},DESC_STR);
        return dys;
    }

    @Override
    public List<DynamicObject> saveWtcFormulaConfigData(DynamicObjectCollection entityList) {
        if(CollectionUtils.isEmpty(entityList)){
            return null;
        }
        // Rows already at cusstatus "1" are excluded here, and the delete below likewise spares
        // them, so synced rows are never touched by this method.
        List<DynamicObject> validList = entityList.stream()
                .filter(data -> !StringUtils.equals(data.getString("cusstatus"), "1"))
                .collect(Collectors.toList());
        if(CollectionUtils.isEmpty(validList)){
            return null;
        }
        List<DynamicObject> saveList = Lists.newArrayListWithExpectedSize(validList.size());
        // The delete and the save share a new transaction, so if the save fails the old unsynced
        // rows are restored instead of lost.
        try(TXHandle txHandle = TX.requiresNew()) {
            try {
                // 删除原有数据
                wtcFormulaConfigEntityService.deleteByFilter(new QFilter[]{new QFilter(
                        "cusstatus","!=","1")});
                // Each row is copied field by field into a fresh object, so only the listed fields
                // carry over; status and enable are always set to "C" and "1".
                validList.stream().forEach(data -> {
                    DynamicObject formulaConfig = wtcFormulaConfigEntityService.generateEmptyDynamicObject();
                    formulaConfig.set("number", data.get("number"));
                    formulaConfig.set("prop", data.get("prop"));
                    formulaConfig.set("alias", data.get("alias"));
                    formulaConfig.set("wtcfmlgroup", data.get("wtcfmlgroup"));
                    formulaConfig.set("wtcfmlrule", data.get("wtcfmlrule"));
                    formulaConfig.set("cusstatus", data.get("cusstatus"));
                    formulaConfig.set("status", "C");
                    formulaConfig.set("enable", "1");
                    saveList.add(formulaConfig);
                });
                // All copies are saved in one batch, only after every one has been built.
                wtcFormulaConfigEntityService.save(saveList.toArray(new DynamicObject[0]));
            } catch (Exception ex) {
                // On failure the exception is logged but not rethrown, and saveList is cleared.
                // The caller therefore gets an empty list, which tells a failure apart from the
                // null returned for empty input.
                txHandle.markRollback();
                saveList.clear();
                LOG.error("saveWtcFormulaConfigData error" + ex);
            }
        }
        return saveList;
    }

    /**
     * Returns null on success or when configList is empty, otherwise the remote message.
     * entityList provides numbers already in use, which new item codes must not repeat.
     */
    @Override
    public String syncToWtcFormulaConfig(List<DynamicObject> configList, DynamicObjectCollection entityList) {
        if(CollectionUtils.isEmpty(configList)){
            return null;
        }
        List<WtcFormulaConfigSyncBean> beanList = Lists.newArrayListWithExpectedSize(configList.size());
        // Properties for all rows are fetched in one query and keyed by id; if two entries share
        // an id, the later one wins.
        List<Long> propIdList = configList.stream().map(data -> data.getLong("prop.id")).collect(Collectors.toList());
        DynamicObject[] allPropArr = propEntityService.query(PROP_SELECT_FIELD, propIdList.toArray());
        Map<Long, DynamicObject> propMap =  Arrays.stream(allPropArr).collect(Collectors.toMap(data -> data.getLong("id"),
                dy -> dy,(d1,d2) ->d2));
        configList.stream().forEach(configDy -> {
            Long propId = configDy.getLong("prop.id");
            DynamicObject propDetail = propMap.get(propId);
            // A config row whose property is not found produces no bean and is therefore never
            // synced.
            if(propDetail ==null){
                return;
            }
            WtcFormulaConfigSyncBean wtcFormulaConfigSyncBean = new WtcFormulaConfigSyncBean();
            dealParam(propDetail, configDy, wtcFormulaConfigSyncBean);
            beanList.add(wtcFormulaConfigSyncBean);
        });

        // 检验item在或者重复
        for (WtcFormulaConfigSyncBean wtcFormulaConfigSyncBean : beanList) {
            // A code collides if it equals any entityList number or another bean's code; the != is
            // a reference check that excludes the bean itself. Beans are renamed in list order, so
            // of two equal codes only the first gets a suffix, because the second no longer
            // matches once the first has changed.
            boolean isExist = entityList.stream().anyMatch(item -> HRStringUtils.equals(wtcFormulaConfigSyncBean.getItemCode(),
                    (item.getString("number"))));
            boolean isExist2 = beanList.stream().anyMatch(
                    item -> wtcFormulaConfigSyncBean != item && HRStringUtils.equals(wtcFormulaConfigSyncBean.getItemCode(), item.getItemCode()));
            if (!(isExist || isExist2)) {
                continue;
            }
            String itemCode = wtcFormulaConfigSyncBean.getItemCode();
            // df is shared and static, and DecimalFormat is not thread-safe, so a clone is used.
            // It pads 0 to 9999 to four digits: 42 gives "hrpi_person_name_0042".
            itemCode = itemCode + "_" + ((DecimalFormat) df.clone()).format(new SecureRandom().nextInt(10000));
            wtcFormulaConfigSyncBean.setItemCode(itemCode);
        }

        // 附加检索参数设置
        List<String> numberList = beanList.stream().map(WtcFormulaConfigSyncBean::getFetchSource).collect(Collectors.toList());
        DynamicObject[] personEntityArr  = hrPiPersonEntityService.query(HR_PI_PERSON_ENTITY_SELECT_FIELD,
            new QFilter[]{new QFilter("entity", "in", numberList)});
        Map<String, DynamicObject> numberDyMap = Arrays.stream(personEntityArr).collect(Collectors.toMap(
                data -> data.getString("entity"),dy->dy,(v1, v2)->v2));
        List<WtcFormulaConfigSyncBean> syncBeanList = Lists.newArrayListWithExpectedSize(beanList.size());
        // Only beans whose entity has a conf entry reach syncBeanList. If none match, the remote
        // service is called with an empty list and no local row is marked.
        if(HDTCArrayUtils.isNotEmpty(personEntityArr)){
            beanList.stream().forEach(wtcFormulaConfigSyncBean -> {
                String metaNumber =  wtcFormulaConfigSyncBean.getFetchSource();
                DynamicObject personEntity = numberDyMap.get(metaNumber);
                if(personEntity == null){
                    return;
                }
                // 处理历史型中的条件
                String hisType = personEntity.getString("historytype");
                // History filters are added before classification filters, and both append to the
                // bean's same filter list.
                buildHisTypeCondition(wtcFormulaConfigSyncBean, hisType);
                // 处理实体分类中的关键字段
                String classify = personEntity.getString("classify");
                buildPersonClassifyCondition(wtcFormulaConfigSyncBean, classify,metaNumber);
                syncBeanList.add(wtcFormulaConfigSyncBean);
            });
        }

        // On a remote failure the method returns before validConfigData runs, so the local rows
        // keep their old cusstatus and number.
        String msg = retrievalBusinessModelService(syncBeanList);
        if(StringUtils.isNotEmpty(msg)){
            return msg;
        }
        validConfigData(syncBeanList);
        return null;
    }

    /**
     * Splits the property number at its first dot into an entity and a field path. For
     * "hrpi_person.name" (text) the fetch source is "hrpi_person", the field id is "name" and the
     * code is "hrpi_person_name". For a BasedataField "hrpi_depemp.position" the field id is
     * "position.id" and the code is "hrpi_depemp_position_id".
     */
    private void dealParam(DynamicObject propDetail, DynamicObject configDy, WtcFormulaConfigSyncBean wtcFormulaConfigSyncBean) {
        wtcFormulaConfigSyncBean.setBizConfigId(configDy.getLong("id"));
        wtcFormulaConfigSyncBean.setItemName(configDy.getLocaleString("alias"));
        wtcFormulaConfigSyncBean.setItemParentId(configDy.getLong("wtcfmlgroup.id"));
        wtcFormulaConfigSyncBean.setSceneRuleId(configDy.getLong("wtcfmlrule.id"));
        String propKey = propDetail.getString("propkey");
        String propNumber = propDetail.getString("number");
        int pos = propNumber.indexOf(".");
        if( pos > 0){
            // The limit of 2 keeps any later dots inside the field path, for example "a.b.c" gives
            // field "b.c".
            String[] metaNumbers = propNumber.split("\\.", 2);
            String metaNumber = metaNumbers[0];
            wtcFormulaConfigSyncBean.setFieldId(propKey);
            wtcFormulaConfigSyncBean.setFetchSource(metaNumber);

            StringBuilder fieldId = new StringBuilder(metaNumbers[1]);
            if((StringUtils.equals(propDetail.getString("fieldtype"), BASE_DATA_FIELD_TYPE))
                || StringUtils.equals(propDetail.getString("fieldtype"), MUL_BASE_DATA_FIELD_TYPE)){
                fieldId.append(".");
                fieldId.append("id");
            }
            wtcFormulaConfigSyncBean.setFieldId(fieldId.toString());
        }
        String itemCodeFull = wtcFormulaConfigSyncBean.getFetchSource() + "_" +
                wtcFormulaConfigSyncBean.getFieldId();
        // Dots become underscores, and the code is then passed to SplitNumberUtil.getSplitNumber
        // with 45.
        itemCodeFull =  itemCodeFull.replace(".", "_");
        String itemCode = SplitNumberUtil.getSplitNumber(itemCodeFull,45);
        wtcFormulaConfigSyncBean.setItemCode(itemCode);
    }

    private void validConfigData(List<WtcFormulaConfigSyncBean> syncBeanList) {
        // Beans are keyed by config id, with the later one kept on duplicates. Each reloaded row
        // gets cusstatus "1" and, where a bean matches, the final item code including any random
        // suffix, so the local number equals the code sent remotely.
        Map<Long, WtcFormulaConfigSyncBean> syncMap = syncBeanList.stream().collect(Collectors.toMap(WtcFormulaConfigSyncBean::getBizConfigId,
                bean -> bean, (v1, v2) -> v2));
        DynamicObject[] configSyncDataArr  = wtcFormulaConfigEntityService.query("id,number,cusstatus",
            new QFilter[]{new QFilter("id", "in", syncMap.keySet())});
        Arrays.stream(configSyncDataArr).forEach(data -> {
            data.set("cusstatus","1");
            WtcFormulaConfigSyncBean bean = syncMap.get(data.getLong("id"));
            if(bean != null) {
                data.set("number",bean.getItemCode());
            }
        });
        wtcFormulaConfigEntityService.save(configSyncDataArr);
    }

    /**
     * Each bean is converted to a map, and the whole list goes to addRetrievalBusinessModel as one
     * argument. Only a status that prints as "1" counts as success; String.valueOf turns a missing
     * status into "null", which fails the check.
     */
    private String retrievalBusinessModelService(List<WtcFormulaConfigSyncBean> beanList) {
        //调用考勤取数服务
        List<Map<String, Object>> mapList = Lists.newArrayListWithExpectedSize(beanList.size());
        beanList.stream().forEach(bean->mapList.add(JsonUtils.convertJSONObjectToMap(bean)));
        LOG.info("syncToWtcFormulaConfig  {} {} start size:{}", RETRIEVAL_BUSINESS_MODEL_SERVICE, ADD_RETRIEVAL_BUSINESS_MODEL,mapList.size());
        Map<String,String> returnMsg = (Map<String, String>) HRMServiceHelper.invokeBizService("wtc", "wtbd", RETRIEVAL_BUSINESS_MODEL_SERVICE,
                ADD_RETRIEVAL_BUSINESS_MODEL, new Object[] {mapList});
        String status =  String.valueOf(returnMsg.get("status"));
        String msg =  returnMsg.get("msg");
        LOG.info("syncToWtcFormulaConfig  {} {} end status:{} msg:{}  ",RETRIEVAL_BUSINESS_MODEL_SERVICE,
                ADD_RETRIEVAL_BUSINESS_MODEL,status,msg);
        if(!StringUtils.equals(status,"1")){
            return msg;
        }
        return null;
    }

    /**
     * An unknown history type adds nothing. Otherwise initstatus = "2" is always added first. TIME
     * then adds bsed <= and bsled >= the affiliation parameter plus datastatus IN "0;1;2".
     * NON_TIME then adds datastatus = "1", iscurrentversion = "1" and a modifytime descending
     * sort.
     */
    private void buildHisTypeCondition(WtcFormulaConfigSyncBean bean, String type) {
        List<WtcFormulaConfigSyncFilterBean> filterList = bean.getRetrievalBusinessModelFilterInfoList();
        // A bean without a filter list gets a new one, attached only by the setter at the end.
        if(filterList ==null){
            filterList = new ArrayList<>(10);
        }
        HrPiPersonHisTypeEnum hisType = HrPiPersonHisTypeEnum.getHisTypeByNumber(type);
        if(hisType == null){
            return;
        }
        filterList.add(new WtcFormulaConfigSyncFilterBean("initstatus",
                RuleOperatorEnum.EQUAL.getValue(),ConfigCompareValueTypeEnum.THREE.getValueType(),"2"));

        if(hisType == HrPiPersonHisTypeEnum.TIME){
            filterList.add(new WtcFormulaConfigSyncFilterBean("bsed",
                    RuleOperatorEnum.LESS_OR_EQUAL.getValue(),ConfigCompareValueTypeEnum.TWO.getValueType(),
                    AffiliationParamsEnum.PARAM_AFFILIATION.getCode()));

            filterList.add(new WtcFormulaConfigSyncFilterBean("bsled",
                    RuleOperatorEnum.GREATER_OR_EQUAL.getValue(),ConfigCompareValueTypeEnum.TWO.getValueType(),
                    AffiliationParamsEnum.PARAM_AFFILIATION.getCode()));
            // The IN values travel as one string joined with ";", here "0;1;2".
            List<String> dataStatusList = ImmutableList.of("0","1","2");
            filterList.add(new WtcFormulaConfigSyncFilterBean("datastatus",
                    RuleOperatorEnum.IN.getValue(),ConfigCompareValueTypeEnum.THREE.getValueType(),
                    Joiner.on(";").join(dataStatusList)));
        }else if(hisType == HrPiPersonHisTypeEnum.NON_TIME){
            filterList.add(new WtcFormulaConfigSyncFilterBean("datastatus",
                    RuleOperatorEnum.EQUAL.getValue(),ConfigCompareValueTypeEnum.THREE.getValueType(),"1"));
            filterList.add(new WtcFormulaConfigSyncFilterBean("iscurrentversion",
                    RuleOperatorEnum.EQUAL.getValue(),ConfigCompareValueTypeEnum.THREE.getValueType(),"1"));

            // The sort list is created and attached here whether or not the bean already had one.
            List<WtcFormulaConfigSyncSortBean> sortList = bean.getRetrievalBusinessModelSortedInfoList();
            if(sortList ==null){
                sortList = new ArrayList<>(10);
            }
            sortList.add(new WtcFormulaConfigSyncSortBean("modifytime",OrderEnum.DESC.getName()));
            bean.setRetrievalBusinessModelSortedInfoList(sortList);
        }
        bean.setRetrievalBusinessModelFilterInfoList(filterList);
    }

    /**
     * Adds at most one filter tying the entity to the person, employee or org-person parameter.
     * PERSON_MODEL depends on the entity number, and a PERSON_MODEL entity outside the four listed
     * adds nothing. The attached classes match whatever the entity is.
     */
    private void buildPersonClassifyCondition(WtcFormulaConfigSyncBean bean, String classify, String metaNumber) {
        List<WtcFormulaConfigSyncFilterBean> filterList = bean.getRetrievalBusinessModelFilterInfoList();
        if(filterList ==null){
            filterList = new ArrayList<>(10);
        }
        HrPiPersonClassifyEnum personClassify =  HrPiPersonClassifyEnum.getPersonClassifyByNumber(classify);
        if(personClassify == null){
            return;
        }
        // Branch order matters because PERSON_MODEL on hrpi_person is tested before the attached
        // cases, for example PER_ATTACHED gives "person.id" = person parameter.
        if((personClassify == HrPiPersonClassifyEnum.PERSON_MODEL) && HRPI_PERSON.equals(metaNumber)){
            filterList.add(new WtcFormulaConfigSyncFilterBean("boid",
                    RuleOperatorEnum.EQUAL.getValue(),ConfigCompareValueTypeEnum.ONE.getValueType(),
                    PersonParamsEnum.PARAM_PERSON.getCode()));
        } else if(personClassify == HrPiPersonClassifyEnum.PER_ATTACHED){
            filterList.add(new WtcFormulaConfigSyncFilterBean("person.id",
                    RuleOperatorEnum.EQUAL.getValue(),ConfigCompareValueTypeEnum.ONE.getValueType(),
                    PersonParamsEnum.PARAM_PERSON.getCode()));
        } else if((personClassify == HrPiPersonClassifyEnum.PERSON_MODEL) && HRPI_EMPLOYEE.equals(metaNumber)){
            filterList.add(new WtcFormulaConfigSyncFilterBean("boid",
                    RuleOperatorEnum.EQUAL.getValue(),ConfigCompareValueTypeEnum.ONE.getValueType(),
                    PersonParamsEnum.PARAM_EMPLOYEE.getCode()));
        }else if((personClassify == HrPiPersonClassifyEnum.PERSON_MODEL) && HRPI_CMPEMP.equals(metaNumber) ||
                personClassify == HrPiPersonClassifyEnum.EMP_ATTACHED){
            filterList.add(new WtcFormulaConfigSyncFilterBean("employee.id",
                    RuleOperatorEnum.EQUAL.getValue(),ConfigCompareValueTypeEnum.ONE.getValueType(),
                    PersonParamsEnum.PARAM_EMPLOYEE.getCode()));
        }else if((personClassify == HrPiPersonClassifyEnum.PERSON_MODEL) && HRPI_DEPEMP.equals(metaNumber)){
            filterList.add(new WtcFormulaConfigSyncFilterBean("boid",
                    RuleOperatorEnum.EQUAL.getValue(),ConfigCompareValueTypeEnum.ONE.getValueType(),
                    PersonParamsEnum.PARAM_ORG_PERSON.getCode()));
        }else if(personClassify == HrPiPersonClassifyEnum.DEP_EMP_ATTACHED){
            filterList.add(new WtcFormulaConfigSyncFilterBean("depemp.id",
                    RuleOperatorEnum.EQUAL.getValue(),ConfigCompareValueTypeEnum.ONE.getValueType(),
                    PersonParamsEnum.PARAM_ORG_PERSON.getCode()));
        }
        bean.setRetrievalBusinessModelFilterInfoList(filterList);

    }



    @Override
    public boolean getAndRefreshRetrievalGroup() {
        boolean result = true;
        try {
            List<Map<String, Object>> groupList = (List<Map<String, Object>>) HRMServiceHelper.invokeBizService("wtc",
                    "wtbd", RETRIEVAL_BUSINESS_MODEL_SERVICE, QUERY_RETRIEVAL_GROUP, null);
            if(CollectionUtils.isNotEmpty(groupList)){
                List<Object> idList = groupList.stream().map(
                        data -> data.get("id")).collect(Collectors.toList());
                retrievalGroupEntityService.delete(idList.toArray());
                List<DynamicObject> retrievalGroupDbList = Lists.newArrayListWithExpectedSize(groupList.size());
                groupList.stream().forEach(data->{
                    DynamicObject retrievalGroupEntity = retrievalGroupEntityService.generateEmptyDynamicObject();
                    retrievalGroupEntity.set("id",data.get("id"));
                    retrievalGroupEntity.set("number",data.get("number"));
                    retrievalGroupEntity.set("name",data.get("name"));
                    retrievalGroupEntity.set("status", "C");
                    retrievalGroupEntity.set("enable","1");
                    retrievalGroupDbList.add(retrievalGroupEntity);
                });
                retrievalGroupEntityService.save(retrievalGroupDbList.toArray(new DynamicObject[0]));
            }
        }catch (Exception ex){
            LOG.error("getAndRefreshRetrievalGroup error", ex);
            result = false;
        }
        return result;
    }

    @Override
    public boolean getAndRefreshRetrievalRule() {
        boolean result = true;
        try {
            List<Map<String, Object>> groupList = (List<Map<String, Object>>) HRMServiceHelper.invokeBizService("wtc",
                    "wtbd", RETRIEVAL_BUSINESS_MODEL_SERVICE, QUERY_RETRIEVAL_RULE, null);
            if(CollectionUtils.isNotEmpty(groupList)){
                List<Object> idList = groupList.stream().map(
                        data -> data.get("id")).collect(Collectors.toList());
                retrievalRuleEntityService.delete(idList.toArray());
                List<DynamicObject> retrievalRuleDbList = Lists.newArrayListWithExpectedSize(groupList.size());
                groupList.stream().forEach(data->{
                    DynamicObject retrievalRuleEntity = retrievalRuleEntityService.generateEmptyDynamicObject();
                    retrievalRuleEntity.set("id",data.get("id"));
                    retrievalRuleEntity.set("number",data.get("number"));
                    retrievalRuleEntity.set("name",data.get("name"));
                    retrievalRuleEntity.set("status", "C");
                    retrievalRuleEntity.set("enable","1");
                    retrievalRuleDbList.add(retrievalRuleEntity);
                });
                retrievalRuleEntityService.save(retrievalRuleDbList.toArray(new DynamicObject[0]));
            }
        }catch (Exception ex){
            LOG.error("getAndRefreshRetrievalRule error",ex);
            result = false;
        }
        return result;
    }
    @Override
    public boolean validateItemExist(String number) {
        try {
            boolean exist = (Boolean) HRMServiceHelper.invokeBizService("wtc",
                    "wtbd", RETRIEVAL_BUSINESS_MODEL_SERVICE, VALIDATE_ITEM_EXIST, new Object[] {number});
            return exist;
        }catch (Exception ex){
            LOG.error("validateItemExist error",ex);
            return true;
        }
    }

    @Override
    public void deleteEntryRowEntity(long id) {
        // An id of 0 deletes nothing.
        if(id !=0){
            wtcFormulaConfigEntityService.deleteByFilter(new QFilter[] {new QFilter("id","=", id)});
        }
    }
    @Override
    public Boolean isRetrievalOpen() {
        try {
            Map<String,Object> map = (Map<String, Object>) HRMServiceHelper.invokeBizService("wtc",
                    "wtbd", RETRIEVAL_BUSINESS_MODEL_SERVICE, QUERY_RETRIEVAL_GRAYSCALE_STATUS, null);
            if(map != null){
                Boolean isOpen =  (Boolean) map.get("grayscaleStatus");
                return isOpen;
            }
        }catch (Exception ex){
            LOG.error("isRetrievalOpen error",ex);
            return false;
        }
        return false;
    }
    // 重复编码的四位随机后缀格式
    public static final DecimalFormat df = new DecimalFormat("0000");
}
