/*
 * Builds and maintains property records for logic entities, plus relations from basedata-typed
 * properties to the primary-key property of the logic entity they reference. structPropAndRel
 * derives properties from an entity's runtime metadata. savePropAndPropRel syncs a user-edited
 * entry collection against stored properties by inserting, updating and soft-deleting rows, then
 * adds relations for the inserted ones. The query methods filter the property store by logic
 * entity, ISV, extend flag or id, and most property queries also apply QFilterConstants.Q_ENABLE.
 * getPropNumberList and getPropIndexList hand out the next free property keys and sort indexes,
 * and a blacklist of keys from the base-config service sets some properties apart.
 */
package kd.hdtc.hrbm.business.domain.model.impl;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Queue;
import java.util.Set;
import java.util.function.Function;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.PKFieldProp;
import kd.bos.entity.property.VarcharProp;
import kd.bos.id.ID;
import kd.bos.isv.ISVService;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.EntryEntity;
import kd.bos.metadata.entity.MainEntity;
import kd.bos.metadata.entity.businessfield.BasedataField;
import kd.bos.metadata.entity.businessfield.MulBasedataField;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.entity.commonfield.MuliLangTextField;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.ISVServiceHelper;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.common.metadatafield.parse.BaseDataMetaDataFieldParser;
import kd.hdtc.hrbm.business.common.metadatafield.parse.IMetaDataFieldParser;
import kd.hdtc.hrbm.business.common.metadatafield.parse.MetaDataFieldParserFactory;
import kd.hdtc.hrbm.business.domain.baseconfig.IBaseConfigDomainService;
import kd.hdtc.hrbm.business.domain.model.IPropDomainService;
import kd.hdtc.hrbm.business.domain.model.entity.ILogicEntityRelEntityService;
import kd.hdtc.hrbm.business.domain.model.entity.IPropEntityService;
import kd.hdtc.hrbm.business.domain.model.entity.IPropRelPropService;
import kd.hdtc.hrbm.common.constant.HRBMAppConstants;
import kd.hdtc.hrdbs.common.constants.QFilterConstants;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.common.util.ConvertUtils;
import kd.hdtc.hrdbs.common.util.ObjectUtils;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * Each service reference below is resolved once, when the instance is built, so every call on the
 * instance works through the same service objects.
 */
public class PropDomainServiceImpl implements IPropDomainService {

    /**
     * Column list shared by the full property queries, so each of them returns rows of the same
     * shape.
     */
    private static final String SELECT_FIELD = "id,name,number,fieldtype,must,bizrule,fieldconfig,proptype,propkey,coreprop,cusstatus,index,modifier,isv,description,proplabelmul,deleted,bizrule,table,multilang,tablefield,unique,metadata,logicentity,primary,extend";

    /**
     * Narrow column list, used only by getSimplePropList.
     */
    private static final String BASEDATA_LIMIT_FIELD = "id,name,number,logicentity";

    /**
     * fieldtype values that mark a property as single or multi basedata; savePropRel uses them to
     * pick the inserted properties that may need a relation.
     */
    private static final List<String> BASEDATA_FIELD_LIST = ImmutableList.of("BasedataField", "MulBasedataField");

    /**
     * 逻辑实体关联的实体服务
     */
    private final ILogicEntityRelEntityService logicEntityRelEntityService = ServiceFactory.getService(ILogicEntityRelEntityService.class);

    /**
     * 逻辑实体属性服务
     */
    private final IPropEntityService propEntityService = ServiceFactory.getService(IPropEntityService.class);

    /**
     * 属性关系服务
     */
    private final IPropRelPropService propRelPropService = ServiceFactory.getService(IPropRelPropService.class);

    /**
     * 基础配置服务
     */
    private final IBaseConfigDomainService iBaseConfigDomainService = ServiceFactory.createInstance(IBaseConfigDomainService.class);

    @Override
    public void structPropAndRel(MainEntityType mainEntityType, DynamicObject logicEntity) {

        long logicEntityId = logicEntity.getLong("id");
        String logicEntityNumber = logicEntity.getString("number");
        Long currUserId = RequestContext.get().getCurrUserId();
        DataEntityPropertyCollection properties = mainEntityType.getProperties();
        // Runtime metadata is read by turning the entity's number into its metadata id. Its item
        // list decides which props are built, while mainEntityType's properties only supply column
        // aliases.
        EntityMetadata entityMetadata = (EntityMetadata) MetadataDao.readRuntimeMeta(MetadataDao.getIdByNumber(mainEntityType.getName(),
                MetaCategory.Entity), MetaCategory.Entity);

        List<EntityItem<?>> items = entityMetadata.getItems();
        // Asks for one index per item, which is at least as many as the non-blacklisted fields can
        // take, so poll below never runs out.
        LinkedList<Integer> propIndexList = this.getPropIndexList(logicEntityId, items.size());
        // Ids of the entry entities, used to skip both the entries themselves and every field
        // whose parent is one of them.
        Set<String> entryEntityIdSet = items.stream()
                .filter(item -> item instanceof EntryEntity)
                .map(item -> item.getId())
                .collect(Collectors.toSet());

        List<DynamicObject> propAddList = new ArrayList<>(items.size());
        List<DynamicObject> propRelAddList = new ArrayList<>(items.size());
        // One-element array so the lambda can advance the counter. Blacklisted props get 10, 20,
        // 30 and so on in item order, apart from the index list used for the rest.
        int[] start = {10};
        items.forEach(item -> {

            // The main entity item stands for the primary key. structPrimaryKey builds that prop,
            // and number, logic entity and table are filled in here because that method does not
            // know them. A null result (no supported key) adds no key prop.
            if (item instanceof MainEntity) {
                DynamicObject propDyc = this.structPrimaryKey(item, mainEntityType);
                if (propDyc == null) {
                    return;
                }
                propDyc.set("number", logicEntityNumber + "." + propDyc.getString("propkey"));
                propDyc.set("logicentity", logicEntityId);
                propDyc.set("table", mainEntityType.getAlias());
                propAddList.add(propDyc);
                return;
            }

            if (item instanceof EntryEntity || entryEntityIdSet.contains(item.getParentId())) {
                // 跳过分录 属性是分录的 属性
                return;
            }
            // Keeps a field only if it is a MulBasedataField or has a non-empty column name.
            // MulBasedataField passes without a column name because its own property alias becomes
            // the table below.
            if (!(item instanceof MulBasedataField || !HRStringUtils.isEmpty(((Field) item).getFieldName()))) {
                // 跳过虚拟字段
                return;
            }
            DynamicObject propDyc = this.propEntityService.generateEmptyDynamicObject();
            propDyc.set("logicentity", logicEntityId);
            propDyc.set("name", item.getName());
            String propKey = item.getKey();
            propDyc.set("number", logicEntityNumber + "." + propKey);
            propDyc.set("propkey", propKey);
            // fieldtype is the short type name registered for the item's class. When no parser is
            // registered for that type, fieldconfig stays unset.
            String fieldType = MetaDataFieldParserFactory.META_FIELD_MAP.get(item.getClass().getName());
            propDyc.set("fieldtype", fieldType);
            IMetaDataFieldParser metaDataFieldParser = MetaDataFieldParserFactory.getMetaDataFieldParser(fieldType);
            if (metaDataFieldParser != null) {
                propDyc.set("fieldconfig", metaDataFieldParser.fieldConfigContent(item));
            }
            propDyc.set("must", ((Field<?>) item).isMustInput());
            // 根据当前isv判定
            propDyc.set("isv", ISVService.getISVInfo().getId());
            // A multi basedata field has no column on the main table: its table is its own
            // property alias and tablefield is cleared. Every other field sits on the main entity
            // table under its property alias.
            if (item instanceof MulBasedataField) {
                propDyc.set("tablefield", null);
                propDyc.set("table", ((IDataEntityProperty) properties.get(item.getKey())).getAlias());
            } else {
                propDyc.set("table", mainEntityType.getAlias());
                propDyc.set("tablefield", ((IDataEntityProperty) properties.get(item.getKey())).getAlias());
            }
            propDyc.set("extend", item.isInherit());
            // Keys on the base-config blacklist get proptype "20" and the local counter index. All
            // other keys get proptype "10" and the next index from propIndexList, which continues
            // after the highest stored index.
            Set<String> excludeColumns = iBaseConfigDomainService.getPropBlackList();
            if (excludeColumns.contains(propKey)) {
                propDyc.set("proptype", "20");
                propDyc.set("index", start[0]);
                start[0] += 10;
            } else {
                propDyc.set("proptype", "10");
                propDyc.set("index", propIndexList.poll());
            }
            propDyc.set("cusstatus", "1");
            propDyc.set("primary", false);
            propDyc.set("multilang", item instanceof MuliLangTextField);
            propDyc.set("enable", "1");
            propDyc.set("status", "C");
            propDyc.set("creator", currUserId);
            propAddList.add(propDyc);
            // Only basedata fields add a relation, and the relation references propDyc itself.
            structPropRel(propRelAddList, item, propDyc, currUserId);
        });
        // Props are saved before the relations that point at them, each list in a single save
        // call.
        propEntityService.save(propAddList.toArray(new DynamicObject[0]));
        propEntityService.save(propRelAddList.toArray(new DynamicObject[0]));
    }

    /**
     * Links a basedata prop to the primary prop of the logic entity that wraps its base entity.
     * The chain runs from base entity id to its metadata number, then to the first logic-entity
     * relation with that metadatanum, then to that logic entity's non-deleted enabled props, then
     * to the first one flagged primary. Any missing link (no base entity, no relation, null logic
     * entity, no primary) adds nothing.
     */
    private void structPropRel(List<DynamicObject> propRelAddList, EntityItem<?> item, DynamicObject propDyc, Long currUserId) {
        if (!(item instanceof BasedataField) && !(item instanceof MulBasedataField)) {
            return;
        }
        String baseEntityId = "";
        if (item instanceof BasedataField) {
            baseEntityId = ((BasedataField) item).getBaseEntityId();
        } else if (item instanceof MulBasedataField) {
            baseEntityId = ((MulBasedataField) item).getBaseEntityId();
        }
        if (HRStringUtils.isEmpty(baseEntityId)) {
            return;
        }
        String baseEntityNumber = MetadataDao.getNumberById(baseEntityId);
        DynamicObject[] logicEntityRelArr = logicEntityRelEntityService.query("logicentity", new QFilter("metadatanum", QCP.equals, baseEntityNumber).toArray());
        if (logicEntityRelArr.length == 0) {
            return;
        }
        // When several logic entities wrap the same metadata, only the first matching relation is
        // used.
        DynamicObject logicEntityDyc = logicEntityRelArr[0].getDynamicObject("logicentity");
        if (logicEntityDyc == null) {
            return;
        }
        List<DynamicObject> propList = getPropInfobyLogicEntityId(logicEntityDyc.getLong("id"));
        Optional<DynamicObject> primary = propList.stream().filter(prop -> prop.getBoolean("primary")).findFirst();
        if (primary.isPresent()) {
            DynamicObject propRel = propRelPropService.generateEmptyDynamicObject();
            propRel.set("sourceprop", propDyc);
            propRel.set("targetprop", primary.get());
            propRel.set("reltype", "A2");
            propRel.set("creator", currUserId);
            propRelAddList.add(propRel);
        }
    }

    /**
     * Builds the key prop from the entity's first PKFieldProp. Only long keys (BigIntField) and
     * varchar keys (TextField) are handled; any other key type, or no key, returns null so the
     * caller skips it. The prop is flagged primary, core and extend, and pinned at index 1.
     */
    private DynamicObject structPrimaryKey(EntityItem<?> item, MainEntityType mainEntityType) {
        DataEntityPropertyCollection properties = mainEntityType.getProperties();
        Optional<IDataEntityProperty> primaryKeyProp = properties.stream().filter(prop -> prop instanceof PKFieldProp).findFirst();
        if (!primaryKeyProp.isPresent()) {
            return null;
        }
        IDataEntityProperty primaryKey = primaryKeyProp.get();
        String fieldType;
        boolean isMustInput;
        if (primaryKey instanceof LongProp) {
            fieldType = "BigIntField";
            isMustInput = ((LongProp) primaryKey).isMustInput();
        } else if (primaryKey instanceof VarcharProp) {
            fieldType = "TextField";
            isMustInput = ((VarcharProp) primaryKey).isMustInput();
        } else {
            return null;
        }

        DynamicObject propDyc = this.propEntityService.generateEmptyDynamicObject();
        propDyc.set("name", "ID");
        // propkey is the key property's name. The caller turns it into the number
        // logicEntityNumber.propkey, the same format savePropRel later searches for as
        // <number>.id.
        propDyc.set("propkey", primaryKey.getName());
        propDyc.set("fieldtype", fieldType);
        IMetaDataFieldParser metaDataFieldParser = MetaDataFieldParserFactory.getMetaDataFieldParser(fieldType);
        if (metaDataFieldParser != null) {
            propDyc.set("fieldconfig", metaDataFieldParser.fieldConfigContent(item));
        }
        propDyc.set("must", isMustInput);
        propDyc.set("proptype", "10");
        propDyc.set("isv", ISVService.getISVInfo().getId());
        propDyc.set("tablefield", primaryKey.getAlias());
        propDyc.set("primary", true);
        propDyc.set("extend", true);
        propDyc.set("index", 1);
        propDyc.set("multilang", false);
        propDyc.set("coreprop", true);
        propDyc.set("enable", "1");
        propDyc.set("status", "C");
        propDyc.set("creator", RequestContext.get().getCurrUserId());
        return propDyc;
    }

    /**
     * Syncs the entry rows with the stored props of the logic entity. Rows with id 0, or an id not
     * among the loaded props, are inserted. Loaded props named by a row are updated when allowed,
     * and loaded props named by no row are soft-deleted. Props with a blacklisted key are left out
     * of the load, so this method never marks them deleted.
     */
    @Override
    public void savePropAndPropRel(DynamicObjectCollection propEntryEntity, long logicEntityId, String propNumberPrefix) {
        String isvId = ISVServiceHelper.getISVInfo().getId();
        QFilter logicEntityFilter = new QFilter("logicentity", QCP.equals, logicEntityId);
        Set<String> excludeColumns = iBaseConfigDomainService.getPropBlackList();

        if (CollectionUtils.isNotEmpty(excludeColumns)) {
            QFilter whitcQFilter = new QFilter("propkey", QCP.not_in, excludeColumns);
            logicEntityFilter.and(whitcQFilter);
        }

        QFilter deleteFilter = new QFilter("deleted", QCP.equals, Boolean.FALSE);
        // Loads only non-deleted, enabled props; these are both the pool that rows may update and
        // the set from which missing props get deleted.
        DynamicObject[] allPropArr = propEntityService.query(SELECT_FIELD, new QFilter[]{logicEntityFilter, deleteFilter, QFilterConstants.Q_ENABLE});
        Set<DynamicObject> allPropSet = Arrays.stream(allPropArr).collect(Collectors.toSet());
        Set<Long> allPropIdSet = allPropSet.stream().map(prop -> prop.getLong("id")).collect(Collectors.toSet());
        Map<Long, DynamicObject> allDBPropMap = allPropSet.stream().collect(Collectors.toMap(prop -> prop.getLong("id"), prop -> prop));
        // Ids carried by the entry rows; 0 marks a row not yet saved and is dropped.
        Set<Long> propIdSet = propEntryEntity.stream().map(prop -> prop.getLong("id")).filter(prop -> prop != 0).collect(Collectors.toSet());
        Map<Long, DynamicObject> existPropMap = allPropSet.stream().filter(prop -> propIdSet.contains(prop.getLong("id"))).collect(Collectors.toMap(prop -> prop.getLong("id"), prop -> prop));
        // After this, allPropIdSet holds the loaded props that no row refers to. For example,
        // loaded {1,2,3} and rows {2,0} leave {1,3} to be marked deleted.
        allPropIdSet.removeAll(propIdSet);
        Queue<Long> idQueue = new LinkedList<>();
        // Reserves twice as many ids as there are rows. Each inserted row takes one from the
        // queue, so the queue cannot empty inside the loop.
        long[] ids = ID.genLongIds(propEntryEntity.size() * 2);
        Arrays.stream(ids).forEach(id -> idQueue.offer(id));
        long currUserId = RequestContext.get().getCurrUserId();
        List<DynamicObject> propAddList = new ArrayList<>(propEntryEntity.size());
        List<DynamicObject> propModList = new ArrayList<>(propEntryEntity.size());

        for (DynamicObject dyn : propEntryEntity) {
            long propId = dyn.getLong("id");
            if (propId == 0 || !existPropMap.containsKey(propId)) {
                // 没有在原有数据库，新增
                DynamicObject newDyn = propEntityService.generateEmptyDynamicObject();
                Long newId = idQueue.poll();
                newDyn.set("id", newId);
                newDyn.set("logicentity", logicEntityId);
                newDyn.set("enable", "1");
                newDyn.set("status", "C");
                newDyn.set("creator", currUserId);
                this.propSetValue(dyn, newDyn, propNumberPrefix);
                DynamicObjectCollection targetPropLabelMulList = newDyn.getDynamicObjectCollection("proplabelmul");
                DynamicObjectCollection propLabelMulList = dyn.getDynamicObjectCollection("proplabelmul");
                // newDyn is a fresh object, so each label is copied into a new row of its own
                // collection, carrying over only fbasedataid.
                propLabelMulList.forEach(baseData -> {
                    DynamicObject propLabelMul = targetPropLabelMulList.addNew();
                    propLabelMul.set("fbasedataid", baseData.getDynamicObject("fbasedataid"));
                });
                // The new id is written back onto the entry row, so the caller's collection refers
                // to the saved prop.
                dyn.set("id", newId);
                propAddList.add(newDyn);
                continue;
            }
            DynamicObject existPropDyn = existPropMap.get(propId);
            // Loaded props from another ISV, or with extend set, are neither changed nor deleted,
            // because their id is still in propIdSet.
            if (!isvId.equals(existPropDyn.get("isv")) || existPropDyn.getBoolean("extend")) {
                // 不符合条件，不进行处理
                continue;
            }
            this.propSetValue(dyn, existPropDyn, propNumberPrefix);
            // Unlike the insert path, the entry's label collection is assigned as a whole to the
            // loaded prop.
            existPropDyn.set("proplabelmul", dyn.getDynamicObjectCollection("proplabelmul"));
            propModList.add(existPropDyn);
        }

        if (CollectionUtils.isNotEmpty(allPropIdSet)) {
            for (Long propId : allPropIdSet) {
                DynamicObject propDy = allDBPropMap.get(propId);
                if (HRObjectUtils.isEmpty(propDy)) {
                    continue;
                }
                // Soft delete: the row is kept with deleted set and saved together with the
                // updates.
                propDy.set("deleted", Boolean.TRUE);
                propModList.add(propDy);
            }
        }
        propEntityService.save(propAddList.toArray(new DynamicObject[0]));
        propEntityService.save(propModList.toArray(new DynamicObject[0]));
        // Relations are built only for the inserted props, after those props are saved.
        savePropRel(propEntryEntity, existPropMap, propAddList);

    }

    /**
     * For each inserted basedata or multi basedata prop, adds a relation to the primary prop of
     * the logic entity whose metadata its fieldconfig names. The lookups run in bulk: prop to
     * metadata number, metadata number to the expected primary-prop number, then that number to a
     * prop id.
     */
    private void savePropRel(DynamicObjectCollection propEntryEntity, Map<Long, DynamicObject> existPropMap, List<DynamicObject> propResultList) {

        this.propRelPropService.getPropRelBysourceEntityIds(existPropMap.keySet());

        List<DynamicObject> propRelAddList = new ArrayList<>(propEntryEntity.size());
        Map<Long, String> baseEntityIdMappingMap = Maps.newHashMapWithExpectedSize(16);
        propResultList.stream()
                .filter(prop -> BASEDATA_FIELD_LIST.contains(prop.getString("fieldtype")))
                .forEach(prop -> {
                    BaseDataMetaDataFieldParser metaDataFieldParser = (BaseDataMetaDataFieldParser) MetaDataFieldParserFactory.getMetaDataFieldParser(prop.getString("fieldtype"));
                    if (metaDataFieldParser != null) {
                        // fieldconfig is parsed back into a map, and its id entry is taken as the
                        // referenced metadata number, matched against metadatanum below. A null
                        // map leaves the prop without a relation.
                        Map<String, Object> fieldConfigMap = metaDataFieldParser.parseItems(prop.getString("fieldconfig"));
                        if (fieldConfigMap != null) {
                            baseEntityIdMappingMap.put(prop.getLong("id"), fieldConfigMap.get("id").toString());
                        }
                    }
                });

        DynamicObject[] logicEntityRelArr = logicEntityRelEntityService.query("logicentity.number,metadatanum", new QFilter("metadatanum", QCP.in, baseEntityIdMappingMap.values()).toArray());
        // Maps metadatanum to the number a primary key prop gets in structPropAndRel when its key
        // is named id, which is the logic entity number plus ".id". For example, metadatanum m1
        // wrapped by logic entity le1 gives le1.id. Duplicate metadata numbers keep the later row.
        Map<String, String> logicEntityIdMappingMap = Arrays.stream(logicEntityRelArr).collect(Collectors.toMap(rel -> rel.getString("metadatanum"), rel -> rel.getString("logicentity.number") + ".id", (k1, k2) -> k2));
        QFilter primaryQFilter = new QFilter("primary", QCP.equals, "1");

        // Matches only props flagged primary among those with the expected numbers.
        DynamicObject[] propEntityInfoArr = propEntityService.query("id,number", new QFilter("number", QCP.in, logicEntityIdMappingMap.values()).and(primaryQFilter).toArray());

        // If two primary props share a number, the first id is kept.
        Map<String, Long> propIdMappingMap = Arrays.stream(propEntityInfoArr).collect(Collectors.toMap(rel -> rel.getString("number"), rel -> rel.getLong("id"), (k1, k2) -> k1));
        Map<Long, Long> entryIdPropRelMappingMap = Maps.newHashMapWithExpectedSize(16);
        // Chains the three maps for each inserted prop: prop id, then metadata number, then target
        // number, then target id. Any break yields a null target, which is skipped below. For
        // example, prop 5 with fieldconfig id m1, m1 mapped to le1.id, and le1.id mapped to 9
        // gives a relation from 5 to 9.
        baseEntityIdMappingMap.keySet().forEach(id -> {
            entryIdPropRelMappingMap.put(id, propIdMappingMap.get(logicEntityIdMappingMap.get(baseEntityIdMappingMap.get(id))));
        });
        long currUserId = RequestContext.get().getCurrUserId();
        entryIdPropRelMappingMap.entrySet().forEach(entry -> {
            Long sourceId = entry.getKey();
            Long targetId = entry.getValue();
            if (ObjectUtils.isEmpty(targetId)) {
                return;
            }
            DynamicObject propRel = this.propRelPropService.generateEmptyDynamicObject();
            propRel.set("sourceprop", sourceId);
            propRel.set("targetprop", targetId);
            propRel.set("reltype", "A2");
            propRel.set("creator", currUserId);
            propRelAddList.add(propRel);

        });
        propRelPropService.save(propRelAddList.toArray(new DynamicObject[0]));
    }

    /**
     * Copies one entry row onto a prop; entry columns carry an e prefix where their names differ
     * from the prop columns. number keeps the key's case while propkey is lower-cased: prefix hrbm
     * and epropkey Abc_field001 give number hrbm.Abc_field001 and propkey abc_field001. id,
     * logicentity, creator, deleted and the labels are not touched here.
     */
    private void propSetValue(DynamicObject sourceDyc, DynamicObject targetDyc, String propNumberPrefix) {
        targetDyc.set("name", sourceDyc.getLocaleString("ename"));
        targetDyc.set("number", propNumberPrefix + "." + sourceDyc.getString("epropkey"));
        targetDyc.set("propkey", sourceDyc.getString("epropkey").toLowerCase());
        targetDyc.set("fieldtype", sourceDyc.getString("fieldtype"));
        targetDyc.set("must", sourceDyc.getBoolean("must"));
        targetDyc.set("bizrule", sourceDyc.getLocaleString("ebizrule"));
        targetDyc.set("fieldconfig", sourceDyc.getString("fieldconfig"));
        targetDyc.set("index", sourceDyc.getInt("eindex"));
        targetDyc.set("description", sourceDyc.getLocaleString("edescription"));
        targetDyc.set("isv", sourceDyc.getString("eisv"));
        targetDyc.set("primary", sourceDyc.getBoolean("primary"));
        targetDyc.set("extend", sourceDyc.getBoolean("extend"));
        targetDyc.set("proptype", sourceDyc.getString("proptype"));
        targetDyc.set("cusstatus", sourceDyc.getString("ecusstatus"));
    }

    /**
     * Non-deleted, enabled props of one logic entity, or a new empty list when none match.
     */
    @Override
    public List<DynamicObject> getPropInfobyLogicEntityId(long logicEntityId) {
        QFilter deleteFilter = new QFilter("deleted", QCP.equals, Boolean.FALSE);
        QFilter logicEntityFilter = new QFilter("logicentity", QCP.equals, logicEntityId);
        DynamicObject[] logicEntityArr = this.propEntityService.query(SELECT_FIELD,
                new QFilter[]{logicEntityFilter, deleteFilter, QFilterConstants.Q_ENABLE});
        if (ObjectUtils.isEmpty(logicEntityArr)) {
            return new ArrayList<>();
        }
        return ConvertUtils.toList(logicEntityArr);
    }

    /**
     * Groups enabled props, deleted ones included, first by logic entity id and then by prop id. A
     * null or empty input, or no rows, gives an empty map, and logic entities without props get no
     * key.
     */
    @Override
    public Map<Long, Map<Long, DynamicObject>> getPropInfoMapByLogicEntityId(Collection<Long> logicEntityIdSet) {
        if (CollectionUtils.isEmpty(logicEntityIdSet)) {
            return new HashMap<>();
        }
        QFilter logicEntityFilter = new QFilter("logicentity", QCP.in, logicEntityIdSet);
        DynamicObject[] allPropArr = propEntityService.query(SELECT_FIELD, new QFilter[]{logicEntityFilter, QFilterConstants.Q_ENABLE});
        if (ArrayUtils.isEmpty(allPropArr)) {
            return new HashMap<>();
        }
        return Stream.of(allPropArr).collect(Collectors.groupingBy(dy -> dy.getLong("logicentity.id"), Collectors.toMap(prop -> prop.getLong("id"), Function.identity())));
    }

    /**
     * Like getPropInfobyLogicEntityId, but keeps deleted props and sorts by index ascending.
     */
    @Override
    public List<DynamicObject> getAllPropInfoByLogicEntityId(long logicEntityId) {
        QFilter logicEntityFilter = new QFilter("logicentity", QCP.equals, logicEntityId);
        DynamicObject[] logicEntityArr = propEntityService.query(SELECT_FIELD, new QFilter[]{logicEntityFilter, QFilterConstants.Q_ENABLE}, "index asc");
        if (ObjectUtils.isEmpty(logicEntityArr)) {
            return new ArrayList<>();
        }
        return ConvertUtils.toList(logicEntityArr);
    }

    /**
     * Non-deleted enabled props whose key is not on the blacklist; an empty blacklist applies no
     * key filter.
     */
    @Override
    public List<DynamicObject> getExcludeWhitePropInfobyLogicEntityId(long logicEntityId) {
        QFilter logicEntityFilter = new QFilter("logicentity", QCP.equals, logicEntityId);
        Set<String> propBlackList = iBaseConfigDomainService.getPropBlackList();
        if (CollectionUtils.isNotEmpty(propBlackList)) {
            QFilter whitcQFilter = new QFilter("propkey", QCP.not_in, propBlackList);
            logicEntityFilter.and(whitcQFilter);
        }
        QFilter deleteFilter = new QFilter("deleted", QCP.equals, Boolean.FALSE);
        logicEntityFilter.and(deleteFilter);
        DynamicObject[] logicEntityArr = propEntityService.query(SELECT_FIELD, new QFilter[]{logicEntityFilter, deleteFilter, QFilterConstants.Q_ENABLE});
        if (ObjectUtils.isEmpty(logicEntityArr)) {
            return new ArrayList<>();
        }
        return ConvertUtils.toList(logicEntityArr);
    }

    /**
     * Enabled props of one logic entity owned by the given ISV, ordered by index; deleted props
     * are not filtered out.
     */
    @Override
    public List<DynamicObject> getPropByEntityIdAndIsv(Long logicEntityId, String isv) {
        QFilter qFilter = new QFilter("logicentity", QCP.in, logicEntityId);
        qFilter.and("isv", QCP.equals, isv);
        DynamicObject[] logicEntityArr = propEntityService.query(SELECT_FIELD, qFilter.and(QFilterConstants.Q_ENABLE).toArray(), "index");
        return ConvertUtils.toList(logicEntityArr);
    }

    /**
     * Enabled props whose extend flag is false, ordered by index ascending; deleted props are not
     * filtered out.
     */
    @Override
    public List<DynamicObject> getPropByEntityIdAndExtends(Long logicEntityId) {
        QFilter qFilter = new QFilter("logicentity", QCP.in, logicEntityId);
        qFilter.and("extend", QCP.equals, Boolean.FALSE);
        DynamicObject[] logicEntityArr = propEntityService.query(SELECT_FIELD, qFilter.and(QFilterConstants.Q_ENABLE).toArray(), "index asc");
        return ConvertUtils.toList(logicEntityArr);
    }

    /**
     * Combines the logic entity and enabled filters with an optional caller filter. A null filter
     * applies only those two, and orderBy is passed to the query unchanged.
     */
    @Override
    public List<DynamicObject> getPropsByEntityIdAndQFilter(Long logicEntityId, QFilter qFilter, String orderBy) {
        QFilter logicEntityQf = new QFilter("logicentity", QCP.in, logicEntityId);
        if (qFilter != null) {
            logicEntityQf.and(qFilter);
        }
        DynamicObject[] logicEntityArr = propEntityService.query(SELECT_FIELD, logicEntityQf.and(QFilterConstants.Q_ENABLE).toArray(), orderBy);
        return ConvertUtils.toList(logicEntityArr);
    }

    /**
     * Enabled props with the given ids, with no deleted filter.
     */
    @Override
    public List<DynamicObject> getPropInfoByIds(Collection<Long> ids) {
        DynamicObject[] logicEntityArr = propEntityService.query(SELECT_FIELD, new QFilter("id", QCP.in, ids).and(QFilterConstants.Q_ENABLE).toArray());
        return ConvertUtils.toList(logicEntityArr);
    }

    /**
     * Passes no logic entity number and no location, so the keys have neither segment: just the
     * ISV part, then _field and three digits.
     */
    @Override
    public LinkedList<String> getPropNumberList(int count, Long logicEntityId, DynamicObjectCollection entityCol) {
        return getPropNumberList(count, logicEntityId, null, null, entityCol);
    }

    /**
     * Hands out count new prop keys, each made of the prefix plus a three-digit number above the
     * highest one already used. It scans both the stored keys for this ISV and logic entity and
     * the unsaved epropkey values in entityCol, so keys that were typed but not saved are not
     * reused. Example: prefix x_field, stored x_field001 and x_field007, entity x_field009, and
     * count 2 give x_field010 and x_field011.
     */
    @Override
    public LinkedList<String> getPropNumberList(int count, Long logicEntityId, String logicEntityNumber, String location, DynamicObjectCollection entityCol) {
        String isv = ISVService.getISVInfo().getId();
        Boolean before = null;
        if (!StringUtils.isEmpty(location)) {
            // Location "1" selects the b segment and any other non-empty location selects a; null
            // or empty adds no segment.
            before = "1".equals(location);
        }
        String prefix = getPrefix(logicEntityNumber, before, isv);
        LinkedList<String> numberList = new LinkedList<>();
        QFilter qFilter = new QFilter("isv", QCP.equals, isv);
        qFilter.and("logicentity", QCP.equals, logicEntityId);
        qFilter.and("propkey", QCP.like, prefix + "%");
        List<DynamicObject> propDycList = propEntityService.queryOriginalList("propkey", qFilter.and(QFilterConstants.Q_ENABLE).toArray());
        // A key counts only if exactly three digits are left after the prefix is removed, so keys
        // like x_fieldabc do not affect the maximum.
        Pattern pattern = Pattern.compile("\\d{3}");
        Optional<Integer> dbMaxNumber = propDycList.stream().map(dy -> dy.getString("propkey").replace(prefix, "")).filter(numberStr -> pattern.matcher(numberStr).matches()).map(Integer::parseInt).max(Integer::compare);
        Optional<Integer> max = entityCol.stream().map(dy -> dy.getString("epropkey").replace(prefix, "")).filter(numberStr -> pattern.matcher(numberStr).matches()).map(Integer::parseInt).max(Integer::compare);
        int maxInt = dbMaxNumber.orElse(0);
        if (max.isPresent()) {
            maxInt = Math.max(maxInt, max.get());
        }

        // maxInt is pre-incremented, so numbering starts one above the maximum found, or at 001
        // when nothing matched.
        for (int i = 1; i <= count; i++) {
            numberList.offer(prefix + String.format("%03d", ++maxInt));
        }
        return numberList;
    }

    /**
     * Joins segments with underscores: the ISV id (left out for one fixed ISV value), then a or b
     * from the location, then the last four characters of the logic entity number, then field. A
     * leading underscore left by the omitted ISV is cut off. For example, isv abc, before true and
     * number hrbm_employee give abc_b_oyee_field, while the fixed ISV with no other segments gives
     * field.
     */
    private String getPrefix(String logicEntityNumber, Boolean before, String isv) {
        StringBuilder sb = HRStringUtils.equals(isv, "kingdee") ? new StringBuilder() : new StringBuilder(isv);
        if (before != null) {
            sb.append("_").append(getBeforeKey(before));
        }
        if (logicEntityNumber != null) {
            sb.append("_").append(getSuffix(logicEntityNumber));
        }
        sb.append("_").append("field");
        String result = sb.toString();
        if (result.startsWith("_")) {
            result = result.substring(1);
        }
        return result;
    }

    /**
     * Numbers shorter than four characters are returned whole, so abc stays abc.
     */
    private static String getSuffix(String logicEntityNumber) {
        // 截取最后4位
        if (logicEntityNumber.length() >= 4) {
            return logicEntityNumber.substring(logicEntityNumber.length() - 4);
        }
        return logicEntityNumber;
    }


    private static String getBeforeKey(boolean before) {
        return before ? "b" : "a";
    }

    /**
     * Returns count sort indexes for new props of a logic entity. With a null or 0 id, or no
     * stored non-deleted enabled prop, the indexes are 10, 20, and so on up to count*10, each plus
     * HRBMAppConstants.THREE_HUNDRED. Otherwise they step by 10 from the highest stored index,
     * capped at HRBMAppConstants.PROP_MAX_INDEX; for example, max 50 and count 3 give 60, 70, 80
     * while below the cap. A count of 0 gives an empty list.
     */
    @Override
    public LinkedList<Integer> getPropIndexList(Long logicEntityId, int count) {
        LinkedList<Integer> indexList = new LinkedList<>();
        QFilter deleteFilter = new QFilter("deleted", QCP.equals, Boolean.FALSE);
        QFilter logicEntityFilter = new QFilter("logicentity", QCP.equals, logicEntityId);
        DynamicObject[] propArr;
        if (logicEntityId == null || logicEntityId == 0) {
            propArr = new DynamicObject[0];
        } else {
            propArr = propEntityService.query("index", new QFilter[]{logicEntityFilter, deleteFilter, QFilterConstants.Q_ENABLE});
        }
        if (propArr.length == 0) {
            for (int i = 10; i <= count * 10; i += 10) {
                indexList.offer(i + HRBMAppConstants.THREE_HUNDRED);
            }
            return indexList;
        }
        Optional<Integer> maxIndex = Arrays.stream(propArr)
                .map(prop -> prop.getInt("index"))
                .sorted(Comparator.comparing(Integer::intValue).reversed()).findFirst();
        // The optional is present because propArr has at least one row at this point.
        int index = maxIndex.get();
        // Once the cap is reached, every further index equals the cap, so several props can share
        // it.
        if (index >= HRBMAppConstants.PROP_MAX_INDEX) {
            for (int i = 1; i <= count; i++) {
                indexList.offer(HRBMAppConstants.PROP_MAX_INDEX);
            }
        } else {
            for (int i = 1; i <= count; i++) {
                index += 10;
                if (index >= HRBMAppConstants.PROP_MAX_INDEX) {
                    indexList.offer(HRBMAppConstants.PROP_MAX_INDEX);
                } else {
                    indexList.offer(index);
                }
            }
        }
        return indexList;
    }

    /**
     * Saves the given props in a single call; an empty list does nothing.
     */
    @Override
    public void batchSaveProp(List<DynamicObject> propList) {
        if (CollectionUtils.isEmpty(propList)) {
            return;
        }
        propEntityService.save(propList.toArray(new DynamicObject[0]));
    }

    /**
     * Returns target prop ids of relations whose source prop belongs to the logic entity with the
     * given pid and whose target is in propIdList.
     */
    @Override
    public List<Long> getTargetPropIdList(Long logicEntityId, List<Long> propIdList) {
        QFilter idFilter = new QFilter("sourceprop.logicentity.pid", QCP.equals, logicEntityId);
        idFilter.and("targetprop", QCP.in, propIdList);
        // Keeps only relations whose source prop key contains "_a_" and whose source belongs to
        // the given logic entity pid.
        idFilter.and("sourceprop.propkey", QCP.like, "%_a_%");
        DynamicObject[] propRelArr = propRelPropService.query("targetprop,sourceprop.propkey", new QFilter[]{idFilter});
        if (ArrayUtils.isEmpty(propRelArr)) {
            return new ArrayList<>();
        }
        // In a LIKE pattern, _ matches any single character, so the query can also return keys
        // without a literal _a_. The contains check keeps only literal matches, and relations with
        // no target are dropped.
        return Arrays.asList(propRelArr).stream().filter(prop -> prop.get("targetprop") != null)
                .filter(prop -> prop.getString("sourceprop.propkey") != null && prop.getString("sourceprop.propkey").contains("_a_"))
                .map(prop -> prop.getLong("targetprop.id")).collect(Collectors.toList());
    }


    /**
     * Fetches only id, name, number and logicentity for the given ids, with no enabled or deleted
     * filter.
     */
    @Override
    public List<DynamicObject> getSimplePropList(Collection<Long> idCollection) {
        DynamicObject[] logicEntityArr = this.propEntityService.query(BASEDATA_LIMIT_FIELD, new QFilter("id", QCP.in, idCollection).toArray());
        return ConvertUtils.toList(logicEntityArr);
    }
}
