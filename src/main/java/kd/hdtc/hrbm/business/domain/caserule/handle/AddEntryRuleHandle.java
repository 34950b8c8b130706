/*
 * Generates the run parameter for an extension entry: a table of change rows added to the
 * extension form that a logic entity points to through "pid", and records the outcome once the run
 * ends. generateRunParamStr loads the logic entity and calls init to fix the extension form's
 * number and name. It then derives the entry key and suffixes and assembles the base, container,
 * entry and field parameters into one JSON string. buildContainerParam and buildFieldParam read
 * instance fields that only init and generateRunParamStr set, so they must run after those
 * assignments. endOperate works out the entry key again by itself, then saves the status, the
 * relation row, the property tables and the relation card.
 */
package kd.hdtc.hrbm.business.domain.caserule.handle;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.MainEntityType;
import kd.bos.isv.ISVService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.form.FormMetadata;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.common.metadatafield.handle.IMetaDataFieldHandle;
import kd.hdtc.hrbm.business.common.metadatafield.handle.MetaDataFieldHandleFactory;
import kd.hdtc.hrbm.business.domain.model.IEntityCardDomainService;
import kd.hdtc.hrbm.business.domain.model.ILogicEntityDomainService;
import kd.hdtc.hrbm.business.domain.model.IPropDomainService;
import kd.hdtc.hrbm.business.domain.model.entity.ILogicEntityRelEntityService;
import kd.hdtc.hrdbs.business.domain.metadata.entity.IBizUnitEntityService;
import kd.hdtc.hrdbs.common.enums.MetadataGenTypeEnum;
import kd.hdtc.hrdbs.common.exception.HRDBSBizException;
import kd.hdtc.hrdbs.common.pojo.metadata.BaseParam;
import kd.hdtc.hrdbs.common.pojo.metadata.ContainerParam;
import kd.hdtc.hrdbs.common.pojo.metadata.EntryParam;
import kd.hdtc.hrdbs.common.pojo.metadata.FieldParam;
import kd.hdtc.hrdbs.common.pojo.metadata.MetadataGenParam;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.common.util.JsonUtils;
import kd.hdtc.hrdbs.common.util.platform.MetadataUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 描述：变动子实体处理类
 **/
public class AddEntryRuleHandle extends AbstractCaseRuleHandle {
    /**
     * Localized change-type captions mapped to the stored combo values "0" to "4". ImmutableMap
     * keeps insertion order, so chgTypeRuleMap emits the items in that value order.
     */
    private static final Map<String, String> CHG_TYPE_COMBO =
            ImmutableMap.<String, String>builder().put(ResManager.loadKDString("新增", "AddEntryRuleHandle_11", "hdtc-hrbm-business", new Object[0]), "0").put(ResManager.loadKDString("变更", "AddEntryRuleHandle_12", "hdtc-hrbm-business", new Object[0]), "1").put(ResManager.loadKDString("失效", "AddEntryRuleHandle_13", "hdtc-hrbm-business", new Object[0]), "2").put(ResManager.loadKDString("删除", "AddEntryRuleHandle_14", "hdtc-hrbm-business", new Object[0]), "3").put(ResManager.loadKDString("不变", "AddEntryRuleHandle_15", "hdtc-hrbm-business", new Object[0]), "4").build();
    /**
     * Technical fields added in front of every generated entry's business fields. Each name here
     * must have a template in FIELD_NAME, or String.format receives a null format.
     */
    private static final List<String> FIELD_NUMBER_LIST = ImmutableList.of("chgtype", "pid", "tid", "eid", "did");
    /**
     * Name templates for the technical fields. %1$s takes the location caption from
     * getLocationName, or an empty string when the location is neither "1" nor "2".
     */
    private static final Map<String, String> FIELD_NAME = ImmutableMap.<String, String>builder().put("chgtype", ResManager.loadKDString("变动%1$s变动类型", "AddEntryRuleHandle_8", "hdtc-hrbm-business", new Object[0])).put("pid", ResManager.loadKDString("自然人%1$sid", "AddEntryRuleHandle_4", "hdtc-hrbm-business", new Object[0])).put("tid", ResManager.loadKDString("变动%1$sid", "AddEntryRuleHandle_5", "hdtc-hrbm-business", new Object[0])).put("eid", ResManager.loadKDString("企业人%1$sid", "AddEntryRuleHandle_6", "hdtc-hrbm-business", new Object[0])).put("did", ResManager.loadKDString("组织人%1$sid", "AddEntryRuleHandle_7", "hdtc-hrbm-business", new Object[0])).build();
    private final ILogicEntityDomainService logicEntityDomainService = ServiceFactory.getService(ILogicEntityDomainService.class);
    private final ILogicEntityRelEntityService logicEntityRelEntityService = ServiceFactory.getService(ILogicEntityRelEntityService.class);
    private final IEntityCardDomainService entityCardDomainService = ServiceFactory.getService(IEntityCardDomainService.class);
    private final IBizUnitEntityService iBizUnitEntityService = (IBizUnitEntityService) kd.hdtc.hrdbs.business.common.ServiceFactory.getService(IBizUnitEntityService.class);
    private static final Log LOG = LogFactory.getLog(AddEntryRuleHandle.class);
    /**
     * Number of the extension form metadata. init fills it, and generateRunParamStr then uses it
     * for the base parameter and parent id.
     */
    private String extMetaNumber;
    private String extMetaName;
    /**
     * Text after the last "_" of the sub logic entity number. It is the suffix for container
     * numbers and the entry key, and both generateRunParamStr and endOperate overwrite it.
     */
    private String relLogicEntityNumber;
    /**
     * Last four characters at most of the logic entity number's final "_" segment. It keeps the
     * technical field numbers short.
     */
    private String logicEntityNumberSuffix;
    private final IPropDomainService propDomainService = ServiceFactory.getService(IPropDomainService.class);


    @Override
    public String generateRunParamStr(DynamicObject caseManageData) {
        // 获取逻辑实体实例
        DynamicObject logicEntityDynamicObject = logicEntityDomainService.getLogicEntityInfoById(getCaseDataId(caseManageData));
        // 获取拓展元数据
        DynamicObject dynamicObject = logicEntityDynamicObject.getDynamicObject("pid");
        // 可能没有拓展元数据
        if (dynamicObject == null) {
            return "";
        }
        // init must run first, because the base parameter below reads extMetaNumber and
        // extMetaName.
        init(dynamicObject);
        String entryKey = "entry";
        // A logic entity without a sub logic entity cannot name its entry, so the run stops with
        // an exception.
        String subLogicEntityNumber =
                Optional.ofNullable(logicEntityDynamicObject.getDynamicObject("sublogicentity")).map((it) -> it.getString("number")).orElseThrow(() -> {
                    return new HRDBSBizException("can not match sub logic entity");
                });
        String logicEntityNumber = logicEntityDynamicObject.getString("number");
        // For example, a sub logic entity number "app_obj_emp" gives "emp". lastIndexOf returns -1
        // when there is no "_", so the whole number is kept.
        this.relLogicEntityNumber = subLogicEntityNumber.substring(subLogicEntityNumber.lastIndexOf("_") + 1);
        this.logicEntityNumberSuffix = logicEntityNumber.substring(logicEntityNumber.lastIndexOf("_") + 1);
        // For example, "app_workinfo" first gives "workinfo" (8 characters), and this step trims
        // it to "info".
        if (this.logicEntityNumberSuffix.length() > 4) {
            this.logicEntityNumberSuffix = this.logicEntityNumberSuffix.substring(this.logicEntityNumberSuffix.length() - 4);
        }
        String location = getLocation(logicEntityDynamicObject.getString("location"));
        // For location "1" and suffix "emp" the key becomes "entry_b_emp". It is reused as the
        // table name "tk_entry_b_emp".
        entryKey = entryKey + "_" + location + "_" + this.relLogicEntityNumber;
        MetadataGenParam metadataGenParam = new MetadataGenParam();
        BaseParam baseParam = new BaseParam();
        metadataGenParam.setBaseParam(baseParam);
        baseParam.setMetadataName(this.extMetaName);
        baseParam.setMetadataNumber(this.extMetaNumber);
        baseParam.setParentId(getParentId(this.extMetaNumber));
        FormMetadata formMetadata = MetadataUtils.getFormMetadataByNumber(this.extMetaNumber);
        baseParam.setModelType(formMetadata.getModelType());
        baseParam.setAppId(formMetadata.getBizappNumber());
        // The business unit comes from the extension form's own metadata. An empty string is used
        // when none is found, instead of failing.
        baseParam.setBizUnitId((String) this.iBizUnitEntityService.getMetadataBizUnit(formMetadata.getId(), formMetadata.getBizappId()).orElse(""));
        baseParam.setType(MetadataGenTypeEnum.EXTEND_ENTRY_METADATA);
        String suffix = this.relLogicEntityNumber;
        buildContainerParam(logicEntityDynamicObject, suffix, metadataGenParam);
        EntryParam entryParam = new EntryParam();
        entryParam.setEntryName(logicEntityDynamicObject.getString("changetitle"));
        // This matches the number of the innermost child panel built by buildContainerParam
        // ("advchdpl_<location>_<suffix>"), so the entry is placed inside that panel.
        entryParam.setContainerNumber("advchdpl_" + location + "_" + suffix);
        entryParam.setType("EntryEntity");
        entryParam.setTableName("tk_" + entryKey);
        entryParam.setEntryKey(entryKey);
        metadataGenParam.setEntryParamList(ImmutableList.of(entryParam));
        List<FieldParam> fieldParamList = buildFieldParam(entryKey, entryParam, location, logicEntityDynamicObject);
        entryParam.setFieldParamList(fieldParamList);
        // initResultMap is inherited. The generated parameter, the mapping rule name and the entry
        // key are added on top of whatever it puts in the map.
        Map<String, Object> result = initResultMap(logicEntityDynamicObject);
        result.put("data", metadataGenParam);
        result.put("mappingRule", "generate_isv_entry");
        result.put("entryKey", entryKey);
        return JsonUtils.toStr(result);
    }

    /**
     * Maps location code "1" to "b" and "2" to "a". Any other value, including null, is returned
     * unchanged and flows into container and field numbers as it is.
     */
    private String getLocation(String location) {
        if ("1".equals(location)) {
            location = "b";
        } else if ("2".equals(location)) {
            location = "a";
        }
        return location;
    }

    /**
     * Returns the localized caption for location "1" or "2", and an empty string for any other
     * code. The caption is inserted into the technical field names.
     */
    private String getLocationName(String location) {
        String locationName = "";
        if ("1".equals(location)) {
            locationName = ResManager.loadKDString("前", "AddEntryRuleHandle_9", "hdtc-hrbm-business", new Object[0]);
        } else if ("2".equals(location)) {
            locationName = ResManager.loadKDString("后", "AddEntryRuleHandle_10", "hdtc-hrbm-business", new Object[0]);
        }
        return locationName;
    }

    /**
     * The argument is the extension metadata object read from "pid", not the logic entity itself.
     * getExtMetadataNumber is inherited and turns it into a form number.
     */
    private void init(DynamicObject logicEntityDynamicObject) {
        this.extMetaNumber = getExtMetadataNumber(logicEntityDynamicObject);
        MainEntityType mainEntityType = MetadataUtils.getMainEntityType(this.extMetaNumber);
        this.extMetaName = mainEntityType.getDisplayName().getLocaleValue();
    }

    // 构造元数据中的容器定义参数
    private void buildContainerParam(DynamicObject logicEntityDynamicObject, String suffix, MetadataGenParam metadataGenParam) {
        // The outer group and its child panel use only the suffix, so they are shared by entries
        // of both locations. The inner group, panel and toolbar include the location as well.
        String location = getLocation(logicEntityDynamicObject.getString("location"));
        ContainerParam containerParam = new ContainerParam();
        // 自定义分组容器
        containerParam.setNumber("adventry_" + suffix);
        containerParam.setName(logicEntityDynamicObject.getString("maintitle"));
        containerParam.setCollapsible(Boolean.TRUE);
        containerParam.setParentNumber("n_extinfo");
        containerParam.setType("AdvConAp");
        ContainerParam containerParam1 = new ContainerParam();
        // 附加面板子容器
        containerParam1.setNumber("advchdpl_" + suffix);
        containerParam1.setParentNumber(containerParam.getNumber());
        containerParam1.setType("AdvConChildPanelAp");
        containerParam1.setName(ResManager.loadKDString("高级面板子容器", "AddEntryRuleHandle_1", "hdtc-hrbm-business", new Object[0]));
        // 自定义分组容器
        ContainerParam containerParam2 = new ContainerParam();
        // Index 1 applies to "b" and 2 to "a". For any other location code the index is left
        // unset.
        if ("b".equals(location)) {
            containerParam2.setIndex(1);
        } else if ("a".equals(location)) {
            containerParam2.setIndex(2);
        }
        containerParam2.setNumber("adventry_" + location + "_" + suffix);
        containerParam2.setName(logicEntityDynamicObject.getString("changetitle"));
        containerParam2.setCollapsible(Boolean.TRUE);
        containerParam2.setParentNumber(containerParam1.getNumber());
        containerParam2.setType("AdvConAp");
        // 附加面板子容器
        ContainerParam containerParam3 = new ContainerParam();
        containerParam3.setNumber("advchdpl_" + location + "_" + suffix);
        containerParam3.setParentNumber(containerParam2.getNumber());
        containerParam3.setType("AdvConChildPanelAp");
        containerParam3.setName(ResManager.loadKDString("高级面板子容器", "AddEntryRuleHandle_1", "hdtc-hrbm-business", new Object[0]));
        // 工具栏容器
        ContainerParam containerParam4 = new ContainerParam();
        containerParam4.setNumber("advctlbarap_" + location + "_" + suffix);
        containerParam4.setParentNumber(containerParam2.getNumber());
        containerParam4.setType("AdvConToolbarAp");
        containerParam4.setLocation(location);
        containerParam4.setSuffix(this.relLogicEntityNumber);
        containerParam4.setName(ResManager.loadKDString("高级面板工具栏", "AddEntryRuleHandle_2", "hdtc-hrbm-business", new Object[0]));
        // Parents come before their children in this list: outer group, its panel, the location
        // group, then that group's panel and toolbar.
        metadataGenParam.setContainerParamList(ImmutableList.of(containerParam, containerParam1, containerParam2, containerParam3, containerParam4));
    }

    private List<FieldParam> buildFieldParam(String entryKey, EntryParam entryParam, String location, DynamicObject logicEntityDynamicObject) {
        // The ISV id prefixes every technical field number, for example "<isv>_b_info_pid".
        String prefix = ISVService.getISVInfo().getId();
        String locationName = getLocationName(logicEntityDynamicObject.getString("location"));
        List<FieldParam> fieldParamList = new ArrayList<>(10);
        // Technical fields are hidden. chgtype becomes a combo holding the change-type items, and
        // the id fields become big-integer fields.
        FIELD_NUMBER_LIST.stream().forEach((fieldNumber) -> {
            FieldParam fieldParam = new FieldParam();
            fieldParam.setName(String.format((String) FIELD_NAME.get(fieldNumber), locationName));
            fieldParam.setNumber(prefix + "_" + location + "_" + this.logicEntityNumberSuffix + "_" + fieldNumber);
            initFieldParam(fieldParam, entryKey, entryParam, Boolean.TRUE);
            if ("chgtype".equals(fieldNumber)) {
                fieldParam.setFieldRuleMap(chgTypeRuleMap());
                fieldParam.setType("ComboFieldEntry");
            } else {
                fieldParam.setType("BigintFieldEntry");
            }

            fieldParamList.add(fieldParam);
        });
        List<DynamicObject> propInfoList = this.propDomainService.getAllPropInfoByLogicEntityId(logicEntityDynamicObject.getLong("id"));
        Iterator<DynamicObject> iterator = propInfoList.iterator();

        while (iterator.hasNext()) {
            DynamicObject field = iterator.next();
            FieldParam fieldParam;
            // The property keyed "id" is skipped, since the entry gets its own identifier fields.
            if (!"id".equals(field.getString("propkey"))) {
                String fieldType = field.getString("fieldtype");
                IMetaDataFieldHandle metaDataFieldHandle = MetaDataFieldHandleFactory.getMetaDataFieldHandle(fieldType);
                // A field-type handler may return null, and such a property is then left out of
                // the entry.
                fieldParam = metaDataFieldHandle.initBaseParam(field);
                if (fieldParam != null) {
                    fieldParam.setName(field.getString("name"));
                    fieldParam.setNumber(field.getString("propkey"));
                    // The entry variant of a field type is the base type with "entry" appended.
                    // Business fields stay visible.
                    fieldParam.setType(fieldType + "entry");
                    initFieldParam(fieldParam, entryKey, entryParam, Boolean.FALSE);
                    fieldParamList.add(fieldParam);
                }
            }
        }

        return fieldParamList;
    }

    private void initFieldParam(FieldParam fieldParam, String entryKey, EntryParam entryParam, boolean invisible) {
        fieldParam.setContainerNumber(entryKey);
        fieldParam.setEntryParam(entryParam);
        fieldParam.setInvisible(invisible);
    }

    private String getParentId(String number) {
        return MetadataUtils.getFormMetadataByNumber(number).getId();
    }

    @Override
    public void endOperate(DynamicObject extCaseManageDynamicObject, Map<String, Object> runContextMap) {
        DynamicObject caseData = this.logicEntityDomainService.getLogicEntityInfoById(getCaseDataId(extCaseManageDynamicObject));
        if (HRObjectUtils.isEmpty(caseData)) {
            LOG.info("LogicEntityCaseRuleHandle.endOperate is end, because caseData is empty");
        } else if (CollectionUtils.isEmpty(runContextMap)) {
            LOG.info("LogicEntityCaseRuleHandle.endOperate is end, because runContextMap is empty");
        } else {
            String entryKey = "entry";
            String subLogicEntityNumber =
                    Optional.ofNullable(caseData.getDynamicObject("sublogicentity")).map((it) -> it.getString("number")).orElseThrow(() -> {
                        return new HRDBSBizException("can not match sub logic entity");
                    });
            this.relLogicEntityNumber = subLogicEntityNumber.substring(subLogicEntityNumber.lastIndexOf("_") + 1);
            String location = getLocation(caseData.getString("location"));
            entryKey = entryKey + "_" + location + "_" + this.relLogicEntityNumber;
            // Marks the logic entity with status "1" and saves it before the business object is
            // checked, so the status is stored even when the relation steps below are skipped.
            caseData.set("cusstatus", "1");
            this.logicEntityDomainService.saveLogicEntity(caseData);
            String entityNumber = caseData.getDynamicObject("bizobj").getString("number");
            if (HRStringUtils.isEmpty(entityNumber)) {
                LOG.info("LogicEntityCaseRuleHandle.saveLogicEntityRel is end, because entityNumber is null");
            } else {
                MainEntityType mainEntityType = MetadataUtils.getMainEntityType(entityNumber);
                if (mainEntityType == null) {
                    LOG.info("LogicEntityCaseRuleHandle.saveLogicEntityRel is end, because mainEntityType is null");
                } else {
                    this.saveLogicEntityRel(caseData, mainEntityType, entryKey);
                    // updateTechPropInfo is inherited. It runs before every property is pointed at
                    // the generated entry table, and one batch save then writes both changes.
                    List<DynamicObject> propInfoList = this.propDomainService.getPropInfobyLogicEntityId(caseData.getLong("id"));
                    this.updateTechPropInfo(propInfoList, mainEntityType);
                    Iterator<DynamicObject> propIterator = propInfoList.iterator();

                    while (propIterator.hasNext()) {
                        DynamicObject propDynObj = propIterator.next();
                        propDynObj.set("table", "tk_" + entryKey);
                    }

                    this.propDomainService.batchSaveProp(propInfoList);
                    // The card relation links this logic entity to the logic entity referenced
                    // through "pid".
                    this.saveEntityRelCard(caseData.getLong("id"), caseData.getLong("pid.id"));
                }
            }
        }
    }

    protected void saveEntityRelCard(long logicEntityId, long relLogicEntityId) {
        this.entityCardDomainService.saveEntityRelCard(logicEntityId, relLogicEntityId);
    }

    /**
     * Records where the logic entity now lives. The metadata number is "<extension form
     * number>.<entryKey>", and the table is the same "tk_" table the properties were pointed at.
     */
    private void saveLogicEntityRel(DynamicObject caseData, MainEntityType mainEntityType, String entryKey) {
        DynamicObject logicEntityRel = this.logicEntityRelEntityService.generateEmptyDynamicObject();
        logicEntityRel.set("logicentity", caseData);
        logicEntityRel.set("metadatanum", this.getExtMetadataNumber(caseData.getDynamicObject("pid")) + "." + entryKey);
        logicEntityRel.set("metadataname", mainEntityType.getDisplayName());
        logicEntityRel.set("table", "tk_" + entryKey);
        logicEntityRel.set("creator", RequestContext.get().getCurrUserId());
        logicEntityRel.set("createtime", new Date());
        this.logicEntityRelEntityService.save(logicEntityRel);
    }

    /**
     * Builds the combo definition as an "Items" list with one ComboItem per change type, each
     * holding its value and localized caption.
     */
    private Map<String, Object> chgTypeRuleMap() {
        Map<String, Object> fieldRuleMap = Maps.newHashMapWithExpectedSize(8);
        List<Map<String, Object>> itemsMap = Lists.newArrayListWithExpectedSize(CHG_TYPE_COMBO.size());
        CHG_TYPE_COMBO.forEach((caption, value) -> {
            Map<String, Object> map = Maps.newHashMapWithExpectedSize(4);
            map.put("_Type", "ComboItem");
            map.put("Value", value);
            map.put("Caption", caption);
            itemsMap.add(map);
        });
        fieldRuleMap.put("Items", itemsMap);
        return fieldRuleMap;
    }
}
