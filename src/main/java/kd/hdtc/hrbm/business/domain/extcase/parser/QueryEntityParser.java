/*
 * Reads platform metadata for one main entity, and optionally one child entity, and turns their
 * fields into flat QueryFieldBo records plus a field tree per entity number. A constructor records
 * each entity as a QueryEntityBo, then getQueryFieldList walks every non-entry entity type of each
 * one. Plain fields go through getQueryFieldModel. Basedata fields go through
 * getBaseDataFieldTreeNode, which lists the referenced entity's fields and, one level further, the
 * fields behind basedata fields found there, but goes no deeper. Every built field is appended to
 * the shared queryFieldBoList while tree nodes are grouped by entity number. All work happens in
 * the constructor, so the getters only expose the finished collections.
 */
package kd.hdtc.hrbm.business.domain.extcase.parser;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.QueryEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.PictureProp;
import kd.bos.entity.property.TextProp;
import kd.bos.entity.tree.TreeNode;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hdtc.hrbm.business.domain.extcase.bo.ParserParam;
import kd.hdtc.hrbm.business.domain.extcase.bo.QueryEntityBo;
import kd.hdtc.hrbm.business.domain.extcase.bo.QueryFieldBo;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hdtc.hrdbs.common.util.platform.MetadataUtils;

/**
 * 查询单元 实体解析
 *
 */
public class QueryEntityParser  {

    /**
     * Used only at info level, to note fields that are dropped because getQueryFieldModel returned
     * null for them.
     */
    private static final Log LOG = LogFactory.getLog(QueryEntityParser.class);
    /**
     * 查询单元实体集合
     */
    private List<QueryEntityBo> queryEntityBoList = Lists.newArrayListWithExpectedSize(10);

    /**
     * 实体字段集合
     */
    private List<QueryFieldBo> queryFieldBoList = Lists.newArrayListWithExpectedSize(10);

    /**
     * 实体编码 和字段树节点
     */
    Map<String, List<TreeNode>> entityNumberAndFieldTreeNodeListMap = Maps.newHashMapWithExpectedSize(10);

    /**
     * 获取查询单元实体集合
     */
    public List<QueryEntityBo> getQueryEntityBoList() {
        // Returns the field itself rather than a copy. The main entity is always first, followed
        // by the child entity when the two-argument constructor was used.
        return queryEntityBoList;
    }

    /**
     * 构造函数,主表和子表
     */
    public QueryEntityParser(String mainEntityNumber, String sonEntityNumber) {
        // The main entity must be added before the child, because getQueryFieldList iterates this
        // list in order and its linked map keeps that order as map keys.
        queryEntityBoList.add(structEntityBo(mainEntityNumber, true));
        queryEntityBoList.add(structEntityBo(sonEntityNumber, false));
        // 获取全部字段
        getQueryFieldList();
    }

    /**
     * 构造函数,主表
     */
    public QueryEntityParser(String mainEntityNumber) {
        // Only the main entity is recorded, so the tree map gets at most one key.
        queryEntityBoList.add(structEntityBo(mainEntityNumber, true));
        // 获取全部字段
        getQueryFieldList();
    }

    /**
     * 构造实体对象
     */
    private QueryEntityBo structEntityBo(String entityNumber, Boolean isMainEntity) {
        // The metadata type is loaded here only to read its localized display name; isMainEntity
        // is stored unchanged.
        MainEntityType mainEntityType = MetadataUtils.getMainEntityType(entityNumber);
        QueryEntityBo queryEntityBo = new QueryEntityBo();
        queryEntityBo.setEntityNumber(entityNumber);
        queryEntityBo.setMainEntity(isMainEntity);
        queryEntityBo.setEntityName(mainEntityType.getDisplayName().getLocaleValue());
        return queryEntityBo;
    }

    /**
     * 主表和从表字段列表  （树节点存储的是map结构：实体编码：fieldList,fieldList:（fullFieldNumber,fieldName）
     */
    private void getQueryFieldList() {
        // 实体树字段集合
        Map<String, List<TreeNode>> entityNumberAndFieldTreeNodeListMap = Maps.newLinkedHashMapWithExpectedSize(queryEntityBoList.size());
        // Each entity builds its own node list, but all of them append field records to the one
        // shared queryFieldBoList.
        for(QueryEntityBo queryEntityBo : queryEntityBoList) {
            // 实体字段
            List<String> fieldNumberList = MetadataUtils.getFieldNumberList(queryEntityBo.getEntityNumber());
            // 获取实体类
            MainEntityType mainEntityType = MetadataUtils.getMainEntityType(queryEntityBo.getEntityNumber());
            // 跳过查询实体
            if(mainEntityType instanceof QueryEntityType) {
                // A query entity keeps its place in queryEntityBoList but contributes no key and
                // no fields to the tree map.
                continue;
            }
            // 实体包含的全部实体
            Map<String, EntityType> allEntities = mainEntityType.getAllEntities();
            // An entity type with no sub-entities is likewise left out of the map.
            if(CollectionUtils.isEmpty(allEntities)) {
                continue;
            }
            // Collects nodes from every non-entry sub-entity of this entity into one list.
            List<TreeNode> fieldTreeNodeList = Lists.newArrayListWithExpectedSize(10);
            allEntities.forEach((entryKey, entityType) -> {
                // 跳过分录
                if(entityType instanceof EntryType) {
                    // Inside the lambda, return only moves on to the next sub-entity, so entry
                    // types contribute no fields.
                    return;
                }
                // The same field number list is shared across all sub-entities and filters their
                // plain fields.
                List<TreeNode> treeNodeList = buildQueryFieldInfoList(queryEntityBo, fieldNumberList, entityType);
                fieldTreeNodeList.addAll(treeNodeList);
            });
            // A later entity with the same number would replace the earlier node list.
            entityNumberAndFieldTreeNodeListMap.put(queryEntityBo.getEntityNumber(), fieldTreeNodeList);

            // The field is replaced only once an entity reaches this point. If every entity is
            // skipped, it keeps its initial empty HashMap.
            this.entityNumberAndFieldTreeNodeListMap = entityNumberAndFieldTreeNodeListMap;

        }

    }

    /**
     * 构造字段树节点
     */
    private TreeNode buildFieldTreeNode(String parentId, QueryFieldBo queryFieldBo) {
        // Arguments are parent id, node id (the full field number) and display text (the field
        // name).
        TreeNode treeNode = new TreeNode(
                parentId,
                queryFieldBo.getFullFieldNumber(),
                queryFieldBo.getFieldName()
        );
        // Leaf field nodes start collapsed.
        treeNode.setIsOpened(false);
        return treeNode;
    }


    /**
     *
     * 构造基础信息字段列表and字段树节点
     */
    private List<TreeNode> buildQueryFieldInfoList(QueryEntityBo queryEntityBo, List<String> fieldNumberList, EntityType entityType) {
        // Fields are read per entity type, so each sub-entity contributes only its own properties.
        Map<String, IDataEntityProperty> fields = entityType.getFields();
        List<TreeNode> fieldTreeNodeList = Lists.newArrayListWithExpectedSize(fields.size());
        for(Map.Entry<String, IDataEntityProperty> entry : fields.entrySet()) {
            // Properties without an alias are neither listed nor expanded, even when they are
            // basedata.
            if(StringUtils.isEmpty(entry.getValue().getAlias())) {
                continue;
            }
            // Multi-select basedata is skipped here, so this caller only ever expands single
            // basedata fields.
            if(entry.getValue() instanceof MulBasedataProp) {
                continue;
            }
            if(entry.getValue() instanceof BasedataProp) {
                // A fresh ParserParam is created for each basedata field, because
                // getBaseDataFieldTreeNode rewrites its prefixes while recursing. This keeps one
                // subtree's prefixes from leaking into the next field.
                TreeNode baseDataFieldTreeNode = getBaseDataFieldTreeNode(new ParserParam(queryEntityBo), entry.getValue(), true);
                // Collapses the top-level basedata node. Its nested nodes keep the opened state
                // set during construction.
                baseDataFieldTreeNode.setIsOpened(false);
                fieldTreeNodeList.add(baseDataFieldTreeNode);
                continue;
            }
            ParserParam parserParam = new ParserParam(queryEntityBo);
            // 基础字段
            if(fieldNumberList.contains(entry.getKey()) && StringUtils.isNotEmpty(entry.getValue().getAlias())) {
                QueryFieldBo queryFieldBo = getQueryFieldModel(entry.getValue());
                if(queryFieldBo != null) {
                    // 实体属性
                    queryFieldBo.setEntityNumber(parserParam.getEntityNumber());
                    queryFieldBo.setEntityName(parserParam.getEntityName());
                    // The full field number is the ParserParam prefix plus the property key. For
                    // example, a prefix "p." and key "name" give "p.name".
                    queryFieldBo.setFullFieldNumber(parserParam.getFullFieldNumberPrefix() + entry.getKey());
                    queryFieldBo.setFullFieldName(parserParam.getFullFieldNamePrefix() + entry.getValue().getDisplayName().getLocaleValue());
                    queryFieldBo.setQueryFieldNumber(parserParam.getQueryFieldNumberPrefix() + entry.getKey());
                    // 构造字段树节点
                    TreeNode treeNode = buildFieldTreeNode(parserParam.getEntityNumber(), queryFieldBo);
                    fieldTreeNodeList.add(treeNode);
                    queryFieldBoList.add(queryFieldBo);
                } else {
                    // Only fields that pass the list check but get no model are logged; fields
                    // missing from the list are dropped silently.
                    LOG.info("entityNumber:{},fieldNumber:{} is not DisplayName",parserParam.getEntityNumber(), entry.getValue().getName());
                }
            }
        }
        return fieldTreeNodeList;
    }


    /**
     * 构造父级和本级 树字段列表
     */
    private TreeNode getBaseDataFieldTreeNode(ParserParam parserParam, IDataEntityProperty baseDataProperty, boolean buildBasedata) {
        // This node is created opened. The top-level caller resets it to collapsed.
        // A nested node hangs under its basedata node, whose id is the prefix without the dot.
        TreeNode treeNode = new TreeNode(
                buildBasedata ? parserParam.getEntityNumber() : StringUtils.removeEnd(parserParam.getFullFieldNumberPrefix(), "."),
                parserParam.getFullFieldNumberPrefix() + baseDataProperty.getName(),
                baseDataProperty.getDisplayName().getLocaleValue());
        // A nested node stays opened because only the top-level caller collapses its result.
        treeNode.setIsOpened(true);
        // 父级关系字段model
        QueryFieldBo queryField = buildBaseDataQueryFieldModel(parserParam, baseDataProperty);
        queryFieldBoList.add(queryField);

        // 取父级关系字段的属性，作为全量列表
        Map<String, IDataEntityProperty> fields = ((MainEntityType)getBaseComplexType(baseDataProperty)).getFields();
        boolean mulBaseData = isMulBaseData(baseDataProperty);
        // Child prefixes end with a dot. With prefix "a." and a field named "org", children get
        // ids like "a.org.name", and this node's id is "a.org".
        String fullFieldName = parserParam.getFullFieldNamePrefix() +  baseDataProperty.getDisplayName().getLocaleValue() + ".";
        String fullFieldNumber = parserParam.getFullFieldNumberPrefix() + baseDataProperty.getName() + ".";
        String queryFieldNumber = parserParam.getQueryFieldNumberPrefix() + baseDataProperty.getName() + ".";
        List<TreeNode> childNodes = Lists.newArrayListWithExpectedSize(fields.size());
        // Fields are visited in map order, so child node order follows the referenced entity's
        // field map.
        fields.forEach((fieldNumber, propType) -> {
            // Nested calls pass false, so a basedata field found two levels down is treated like a
            // plain field and is not expanded.
            if(propType instanceof BasedataProp && buildBasedata) {
                // The dotted child prefixes are written into the shared param so the nested call
                // builds on them. Sibling plain fields do not read these prefixes; they use the
                // local copies.
                parserParam.setFullFieldNamePrefix(fullFieldName);
                parserParam.setFullFieldNumberPrefix(fullFieldNumber);
                parserParam.setQueryFieldNumberPrefix(queryFieldNumber);
                // The nested node's parent becomes "a.org" after the trailing dot is stripped,
                // which matches this node's id.
                TreeNode baseDataFieldTreeNode = getBaseDataFieldTreeNode(parserParam, propType, false);
                childNodes.add(baseDataFieldTreeNode);
                return;
            }
            // Fields without an alias or a display name return null and are only logged.
            QueryFieldBo queryFieldBo = getQueryFieldModel(propType);
            if(queryFieldBo != null) {
                // Under multi-select basedata, every sub-field type is reported as text.
                setQueryFieldModelType(mulBaseData, queryFieldBo);
                // 实体属性
                queryFieldBo.setEntityNumber(parserParam.getEntityNumber());
                queryFieldBo.setEntityName(parserParam.getEntityName());
                // 全字段编码
                queryFieldBo.setFullFieldNumber(fullFieldNumber + propType.getName());
                // 全字段名称
                queryFieldBo.setFullFieldName(fullFieldName + propType.getDisplayName().getLocaleValue());
                // 查询字段编码 关联字段.属性字段
                queryFieldBo.setQueryFieldNumber(queryFieldNumber + propType.getName());
                // 关联字段的实体
                queryFieldBo.setBaseEntityName(queryField.getBaseEntityName());
                // 关联字段的字段类型
                queryFieldBo.setBelongComplexFieldType(queryField.getFieldType());
                // 所属的查询字段
                queryFieldBo.setBelongQueryField(queryField.getQueryFieldNumber());
                // The child hangs under this basedata node's id, not under the entity number.
                TreeNode fieldTreeNode = buildFieldTreeNode(treeNode.getId(), queryFieldBo);
                childNodes.add(fieldTreeNode);
                queryFieldBoList.add(queryFieldBo);
            } else {
                LOG.info("entityNumber:{},baseDataFieldNumber:{},fieldNumber:{} is not DisplayName or not table field ",parserParam.getEntityNumber(), baseDataProperty.getName(), propType.getName());
            }
        });
        // Children are attached only after the loop, so the nested nodes are already complete at
        // this point.
        treeNode.setChildren(childNodes);
        return treeNode;
    }

    /**
     * 获取基础资料字段关联的实体类型
     */
    private IDataEntityType getBaseComplexType(IDataEntityProperty baseDataProperty) {
        // Any property that is not BasedataProp is cast to MulBasedataProp. A property of another
        // kind would throw a ClassCastException.
        if(baseDataProperty instanceof BasedataProp) {
            return ((BasedataProp) baseDataProperty).getComplexType();
        } else {
            return ((MulBasedataProp) baseDataProperty).getComplexType();
        }
    }


    /**
     * 多选基础资料下的字段类型标准化为文本
     */
    private void setQueryFieldModelType(boolean isMulBaseData, QueryFieldBo queryFieldBo) {
        if(isMulBaseData) {
            // When the flag is false, the type chosen by getQueryFieldModel is left unchanged.
            queryFieldBo.setFieldType(TextProp.class.getSimpleName());
        }
    }

    /**
     * 多选基础资料
     */
    private boolean isMulBaseData(IDataEntityProperty baseDataProperty) {
        return baseDataProperty instanceof MulBasedataProp;
    }


    /**
     * 基础资料属性对象
     */
    private QueryFieldBo buildBaseDataQueryFieldModel(ParserParam parserParam, IDataEntityProperty baseDataProperty) {
        QueryFieldBo queryField = new QueryFieldBo();
        queryField.setFieldName(baseDataProperty.getDisplayName().getLocaleValue());
        queryField.setFieldNumber(baseDataProperty.getName());
        // Marking it as complex distinguishes the relation field from its plain sub-fields, which
        // are set to false.
        queryField.setComplexType(true);
        if(baseDataProperty instanceof BasedataProp) {
            queryField.setFieldType(BasedataProp.class.getSimpleName());
            // The referenced entity's id is what gets stored as the base entity name.
            queryField.setBaseEntityName(((BasedataProp) baseDataProperty).getBaseEntityId());
        } else {
            queryField.setFieldType(MulBasedataProp.class.getSimpleName());
            queryField.setBaseEntityName(((MulBasedataProp) baseDataProperty).getBaseEntityId());
        }

        // 实体属性
        queryField.setEntityNumber(parserParam.getEntityNumber());
        queryField.setEntityName(parserParam.getEntityName());
        // 全字段编码
        queryField.setFullFieldNumber(parserParam.getFullFieldNumberPrefix() + baseDataProperty.getName());
        // 全字段名称
        queryField.setFullFieldName(parserParam.getFullFieldNamePrefix() + baseDataProperty.getDisplayName().getLocaleValue());
        // 查询字段编码
        queryField.setQueryFieldNumber(parserParam.getQueryFieldNumberPrefix() + baseDataProperty.getName());
        return queryField;
    }


    /**
     * 返回字段信息Model
     */
    private QueryFieldBo getQueryFieldModel(IDataEntityProperty property) {
        // A null return tells both callers to skip the property.
        if(StringUtils.isEmpty(property.getAlias())) {
            return null;
        }
        // With no display name there is nothing to show in the tree, so the property is skipped.
        if(property.getDisplayName() == null) {
            LOG.info("fieldNumber:{} is not DisplayName", property.getName());
            return null;
        }

        QueryFieldBo queryField = new QueryFieldBo();

        // Stays empty when the property matches none of the types checked below.
        String fieldType = "";
        // 长整型
        if(property instanceof LongProp) {
            fieldType = LongProp.class.getSimpleName();
        }
        // The long check stands apart from this else-if chain, so for a LongProp the later
        // branches are still tested and the last match sets the type.
        if(property instanceof IntegerProp) {
            fieldType = IntegerProp.class.getSimpleName();
        }

        // 小数
        else if (property instanceof DecimalProp) {
            fieldType = DecimalProp.class.getSimpleName();
        }

        // 日期
        else if (property instanceof DateProp) {
            fieldType = DateProp.class.getSimpleName();
        }

        // 布尔
        else if (property instanceof BooleanProp) {
            fieldType = BooleanProp.class.getSimpleName();
        }

        // 下拉框
        else if (property instanceof ComboProp) {
            fieldType = ComboProp.class.getSimpleName();
            // Each combo item becomes a JSON object holding its name and value, in the order the
            // items are listed.
            List<JSONObject> comboItemList = Lists.newArrayListWithExpectedSize(((ComboProp) property).getComboItems().size());
            ((ComboProp) property).getComboItems().forEach(item -> {
                JSONObject comboItem = new JSONObject();
                comboItem.put("name", item.getName());
                comboItem.put("value", item.getValue());
                comboItemList.add(comboItem);
            });
            queryField.setComboItemList(comboItemList);
        }

        // 文本
        else if (property instanceof TextProp) {
            fieldType = TextProp.class.getSimpleName();
        }

        // 日期时间
        else if (property instanceof DateTimeProp) {
            fieldType = DateTimeProp.class.getSimpleName();
        }

        // 图片
        else if (property instanceof PictureProp) {
            fieldType = PictureProp.class.getSimpleName();
        }

        // The field type is the simple class name of the matched property type, for example
        // "DecimalProp".
        queryField.setFieldType(fieldType);
        if(property.getDisplayName() != null) {
            queryField.setFieldName(property.getDisplayName().getLocaleValue());
        } else {
            queryField.setFieldName("no_name");
        }
        // The plain property name is stored here; callers add the full and query numbers
        // afterwards.
        queryField.setFieldNumber(property.getName());
        queryField.setComplexType(false);
        return queryField;
    }


    /**
     * 获取字段集合
     */
    public List<QueryFieldBo> getQueryFieldBoList() {
        // Returns the field itself. It holds plain fields, basedata relation fields and their
        // sub-fields, in the order they were built.
        return queryFieldBoList;
    }

    /**
     * 获取字段树名称集合
     */
    public Map<String, List<TreeNode>> getEntityNumberAndFieldTreeNodeListMap() {
        // The map is keyed by entity number, in the order the entities were processed, with each
        // value being that entity's root nodes.
        return entityNumberAndFieldTreeNodeListMap;
    }
}
