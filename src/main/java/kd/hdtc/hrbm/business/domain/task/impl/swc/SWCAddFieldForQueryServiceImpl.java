/*
 * Rebuilds a platform query from an existing query entity so that extension fields can be renamed,
 * removed or added on one business entity of that query. initData reads the run parameters and
 * indexes the source query's joined entities, join relations and selected fields. buildGenParam
 * turns these into a QueryGenParam carrying the main entity, each joined entity with its join
 * conditions, a query list, the field list and the source's operations and permission items.
 * doOperate sends it to the dynamic query service, turns on import for the entity record, and
 * records the query and list ids in the task result and run context.
 */
package kd.hdtc.hrbm.business.domain.task.impl.swc;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.QueryEntityType;
import kd.bos.entity.list.JoinEntity;
import kd.bos.entity.mulentities.QSConditionRow;
import kd.bos.entity.mulentities.QuerySelectField;
import kd.bos.entity.mulentities.QuerySourceJoinRelation;
import kd.bos.entity.mulentities.expr.QSExpr;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.orm.util.StringUtils;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hdtc.hrbm.business.domain.task.AbstractOperateService;
import kd.hdtc.hrbm.business.domain.task.bo.DataResultBo;
import kd.hdtc.hrbm.business.domain.task.bo.MetadataDataResultBo;
import kd.hdtc.hrbm.business.domain.task.context.TaskRunContext;
import kd.hdtc.hrdbs.business.application.service.metadata.IDynamicQueryApplicationService;
import kd.hdtc.hrdbs.business.common.ServiceFactory;
import kd.hdtc.hrdbs.business.domain.metadata.entity.IMetadataEntityService;
import kd.hdtc.hrdbs.business.domain.metadata.impl.context.DesignMetadataParser;
import kd.hdtc.hrdbs.business.entity.CommonEntityServiceFactory;
import kd.hdtc.hrdbs.business.entity.IBaseEntityService;
import kd.hdtc.hrdbs.common.pojo.query.QueryEntity;
import kd.hdtc.hrdbs.common.pojo.query.QueryField;
import kd.hdtc.hrdbs.common.pojo.query.QueryGenParam;
import kd.hdtc.hrdbs.common.pojo.query.QueryGenResult;
import kd.hdtc.hrdbs.common.pojo.query.QueryList;
import kd.hdtc.hrdbs.common.pojo.query.RelationCondition;

import org.apache.commons.collections.MapUtils;

/**
 * 添加扩展字段到查询（查询列表）
 */
public class SWCAddFieldForQueryServiceImpl extends AbstractOperateService {

	private final IDynamicQueryApplicationService dynamicQueryApplicationService = ServiceFactory.getService(IDynamicQueryApplicationService.class);
	private final IBaseEntityService entityService = CommonEntityServiceFactory.getEntityService("bos_entityobject");
	private final IMetadataEntityService metadataEntityService = ServiceFactory.getService(IMetadataEntityService.class);

	private String bizUnitId;

	/**
	 * Number of the query to rebuild, read from the run parameters; doOperate also uses it as the
	 * id when it looks up the entity record.
	 */
	private String queryNumber;

	/**
	 * Falls back to queryNumber when the run parameter is empty, so after initData it always holds
	 * a value.
	 */
	private String queryListNumber;

	/**
	 * Semicolon-separated plugin names, read only when a separate list number was given.
	 */
	private String queryListPlugins;

	// 原始查询对象
	private QueryEntityType queryType;

	// 原始查询的主实体
	private MainEntityType mainEntityType;

	// 原始关联实体
	private Map<String, JoinEntity> joinEntities;

	// 原始实体间的关联条件
	private Map<String, List<QuerySourceJoinRelation>> joinRelations;

	/**
	 * Selected fields grouped by owning entity name (main or joined), each keyed by its alias with
	 * the entity prefix removed; filled by initData.
	 */
	private Map<String, Map<String, QuerySelectField>> selectFieldMapMap;

	/**
	 * Entity metadata looked up by genPropName, keyed by entity name.
	 */
	private Map<String, MainEntityType> entityTypeCache;

	/**
	 * QueryEntity objects by entity number, filled by buildMainEntity and buildSubQueryEntityList
	 * and read by buildQueryFieldList, so those two must run first.
	 */
	private Map<String, QueryEntity> queryEntityMap;

	@Override
	protected void doOperate() {
		// Generates nothing when the run parameters do not name a usable query or the business
		// entity is not part of it.
		if (!initData()) {
			return;
		}

		QueryGenResult result = dynamicQueryApplicationService.generatePlatformQuery(buildGenParam());
		// 修改复制后的查询的导入导出为开启（与原实体一致）
		DynamicObject queryDy = entityService.queryOne("id,enableimport", new QFilter("id", "=", queryNumber).toArray());
		// When no record matches, the import flag is left as it is.
		if (queryDy != null) {
			queryDy.set("enableimport", "1");
			entityService.save(queryDy);
		}
		DataResultBo resultBo = getOperateResultBo().getDataResultBo();
		resultBo.addMetadataDataResultBoList(new MetadataDataResultBo(result.getQueryId(), queryNumber));
		if (!StringUtils.isEmpty(queryListNumber)) {
			resultBo.addMetadataDataResultBoList(new MetadataDataResultBo(result.getQueryListId(), queryListNumber));
		}
		// Publishes the query and list numbers into the shared TaskRunContext.
		TaskRunContext.get().addContextValue(getEntityMap());
	}

	/**
	 * Loads run parameters and source metadata into the fields. Returns false, leaving the later
	 * fields unset, when queryNumber is empty, does not resolve to a QueryEntityType, or when
	 * bizEntityNumber is neither the main entity nor a joined entity.
	 */
	private boolean initData() {
		// 新建实体编码
		this.queryNumber = MapUtils.getString(getRunParamMap(), "queryNumber");
		if (StringUtils.isEmpty(queryNumber)) {
			return false;
		}
		// 业务单元id
		this.bizUnitId = MapUtils.getString(getRunParamMap(), "bizUnitId");
		// 查询的原实体编码
		MainEntityType type = EntityMetadataCache.getDataEntityType(queryNumber);
		if (!(type instanceof QueryEntityType)) {
			return false;
		}

		queryListNumber = MapUtils.getString(getRunParamMap(), "queryListNumber");
		if (StringUtils.isEmpty(queryListNumber)) {
			queryListNumber = queryNumber;
		} else {
			queryListPlugins = MapUtils.getString(getRunParamMap(), "queryListPlugins");
		}
		this.queryType = (QueryEntityType) type;
		// 原实体的主实体
		this.mainEntityType = queryType.getMainEntityType();
		List<JoinEntity> entities = queryType.getJoinEntitys();
		if (!CollectionUtils.isEmpty(entities)) {
			// LinkedHashMap keeps the joined entities in source order, which
			// buildSubQueryEntityList then follows.
			joinEntities = new LinkedHashMap<>(entities.size());
			for (JoinEntity entity : entities) {
				joinEntities.put(entity.getEntityName(), entity);
			}
		} else {
			joinEntities = new HashMap<>(0);
		}
		// 业务实体编码
		String bizEntityNumber = getRunParamStrByKey("bizEntityNumber");
		boolean result = queryType.getMainEntityType().getName().equals(bizEntityNumber)
				|| joinEntities.containsKey(bizEntityNumber);
		if (!result) {
			return false;
		}

		List<QuerySourceJoinRelation> relations = queryType.getJoinRelations();
		// Relations grouped by the joined entity they belong to, read per entity by
		// buildConditionList.
		joinRelations = relations.stream().collect(Collectors.groupingBy(QuerySourceJoinRelation::getRelEntityNumber));

		List<QuerySelectField> selectFields = queryType.getSelectFields();
		String mainEntityTypeName = mainEntityType.getName();
		// One bucket per possible owner: every joined entity plus the main entity.
		int entitySize = joinEntities.size() + 1;
		this.selectFieldMapMap = new HashMap<>(entitySize);
		this.entityTypeCache = new HashMap<>(entitySize);
		this.queryEntityMap = new HashMap<>(entitySize);
		// Splits each alias at its first dot. With main entity m and joined entity j, alias j.name
		// goes to bucket j under key name, and m.code goes to bucket m under code. An alias x.y
		// with an unknown prefix x, or an alias with no dot, stays whole in bucket m. A repeated
		// key in one bucket keeps the last field.
		for (QuerySelectField selectField : selectFields) {
			String alias = selectField.getAlias();
			int index = alias.indexOf('.');
			String aliasType;
			if (index > 0) {
				aliasType = alias.substring(0, index);
				if (aliasType.equals(mainEntityTypeName) || joinEntities.containsKey(aliasType)) {
					alias = alias.substring(index + 1);
				} else {
					aliasType = mainEntityTypeName;
				}
			} else {
				aliasType = mainEntityTypeName;
			}
			Map<String, QuerySelectField> fieldMap = selectFieldMapMap.computeIfAbsent(aliasType, ky -> {
				return new HashMap<>(selectFields.size());
			});
			fieldMap.put(alias, selectField);
		}
		return true;
	}


	/**
	 * Values added to the task run context; because initData always sets queryListNumber, this
	 * holds both numbers.
	 */
	private Map<String, Object> getEntityMap() {
		Map<String, Object> entityMap = Maps.newHashMapWithExpectedSize(3);
		entityMap.put("massMaintenanceQueryNumber", queryNumber);
		if (!StringUtils.isEmpty(queryListNumber)) {
			entityMap.put("massMaintenanceListNumber", queryListNumber);
		}
		return entityMap;
	}

	/**
	 * 生成保存查询的入参qpm
	 */
	private QueryGenParam buildGenParam() {

		// The generated query reuses the source query's name as its number.
		QueryGenParam queryGenParam = new QueryGenParam();

		queryGenParam.setUnit(bizUnitId);
		queryGenParam.setAppId(queryType.getAppId());
		queryGenParam.setNumber(queryType.getName());
		queryGenParam.setName(queryType.getDisplayName().toString());
		// 主实体
		queryGenParam.setMainEntity(buildMainEntity());
		queryGenParam.setSubQueryEntityList(buildSubQueryEntityList());
		// 查询列表
		if (!StringUtils.isEmpty(queryListNumber)) {
			queryGenParam.setQueryList(buildQueryList());
		}

		// 查询字段
		queryGenParam.setQueryFieldList(buildQueryFieldList());

		// Operations and permission items come from the design metadata of the source query.
		buildOps(queryGenParam, metadataEntityService.getDesignMetadata(queryNumber));

		return queryGenParam;
	}

	private QueryList buildQueryList() {
		QueryList queryList = new QueryList();
		// The list takes the query's display name and refers to itself through its relation
		// number.
		queryList.setListName(queryType.getDisplayName().toString());
		queryList.setListNumber(queryListNumber);
		queryList.setRelQueryListNumber(queryListNumber);
		queryList.cancelClearFilter();
		if (!StringUtils.isEmpty(queryListPlugins)) {
			// For example, a;b gives [a, b]; String.split keeps empty names between doubled
			// separators and drops trailing ones.
			queryList.setPluginList(Arrays.asList(queryListPlugins.split(";")));
		}
		return queryList;
	}

	/**
	 * 根据主实体类生成pqm中的主实体对象
	 */
	private QueryEntity buildMainEntity() {
		QueryEntity queryEntity = new QueryEntity();
		String entityTypeName = mainEntityType.getName();
		queryEntity.setNumber(entityTypeName);
		queryEntity.setName(mainEntityType.getDisplayName().toString());
		queryEntity.setAlias(mainEntityType.getAlias());
		// Registered so the fields of the main entity can be linked to this object.
		queryEntityMap.put(entityTypeName, queryEntity);
		return queryEntity;
	}

	/**
	 * joinEntities 生成 pqm中的子实体对象
	 */
	private List<QueryEntity> buildSubQueryEntityList() {
		// Builds one QueryEntity per joined entity, in joinEntities order; each is registered in
		// queryEntityMap and given its join conditions.
		List<QueryEntity> result = new ArrayList<>(joinEntities.size());
		Map.Entry<String, JoinEntity> entry;
		QueryEntity queryEntity;
		JoinEntity entity;
		for (Map.Entry<String, JoinEntity> stringJoinEntityEntry : joinEntities.entrySet()) {
			entry = stringJoinEntityEntry;
			queryEntity = new QueryEntity();
			result.add(queryEntity);

			entity = entry.getValue();
			queryEntity.setNumber(entry.getKey());
			queryEntity.setName(entity.getDisplayName());
			queryEntity.setAlias(entity.getAlias());

			queryEntityMap.put(entry.getKey(), queryEntity);

			// 关联关系
			queryEntity.setRelationConditionList(buildConditionList(entity));
		}
		return result;
	}

	/**
	 * Turns every condition row of every relation of this joined entity into one
	 * RelationCondition, and gives an entity with no relations an empty list. The left expression
	 * is read as a main entity property and the right as a property of the joined entity.
	 */
	private List<RelationCondition> buildConditionList(JoinEntity entity) {
		String entityName = entity.getEntityName();
		List<QuerySourceJoinRelation> relations = joinRelations.get(entityName);
		if (CollectionUtils.isEmpty(relations)) {
			return new ArrayList<>(0);
		}

		List<RelationCondition> result = new ArrayList<>(relations.size());
		RelationCondition relationCondition;
		for (QuerySourceJoinRelation relation : relations) {
			List<QSConditionRow> condition = relation.getCondition();

			for (QSConditionRow conditionRow : condition) {
				relationCondition = new RelationCondition();
				result.add(relationCondition);

				// 主实体字段编码
				QSExpr leftItem = conditionRow.getLeftItem();
				String mainEntityProp = leftItem.toString();
				relationCondition.setMainEntityProp(mainEntityProp);

				// 主实体字段名
				IDataEntityProperty property = this.mainEntityType.getProperties().get(mainEntityProp);
				// A left expression that is not a direct main entity property gets no display
				// name.
				if (property != null) {
					relationCondition.setMainEntityPropName(property.getDisplayName().toString());
				}

				// 子实体字段编码
				QSExpr rightItem = conditionRow.getRightItem();
				String subEntityProp = rightItem.toString();
				relationCondition.setSubEntityProp(subEntityProp);

				relationCondition.setCondition(conditionRow.getCompareOp());

				// 子实体的字段别名
				Map<String, QuerySelectField> fieldMap = selectFieldMapMap.get(entityName);
				if (fieldMap != null) {
					String propName;
					// Strips the entity prefix so the name matches keys in selectFieldMapMap; for
					// example, j.id becomes id for entity j.
					if (subEntityProp.startsWith(entityName + '.')) {
						propName = subEntityProp.substring(entityName.length() + 1);
					} else {
						propName = subEntityProp;
					}
					QuerySelectField field = fieldMap.get(propName);
					if (field != null) {
						relationCondition.setSubEntityPropName(field.getLocaleDisplayName().toString());
					} else {
						// Falls back to entity metadata when the property is not among the
						// selected fields.
						relationCondition.setSubEntityPropName(genPropName(entityName, propName));
					}
				}
			}
		}
		return result;

	}

	/**
	 * Collects the selected fields per entity, copying every field of entities other than
	 * bizEntityNumber. For the business entity, entries of run parameter data.fieldParamList,
	 * matched by their number, rename matching fields, drop those flagged delete, and add entries
	 * that have no matching field. Example: fields a and b with entries {a, delete}, {b, name B2}
	 * and {c, name C} give b named B2 and c named C. Output order follows HashMap iteration.
	 */
	private List<QueryField> buildQueryFieldList() {
		String bizEntityNumber = getRunParamStrByKey("bizEntityNumber");
		// Expects run parameter data to be a map; a missing fieldParamList means no changes to the
		// business entity's fields.
		List<Map<String, Object>> fieldParamList =  (List)((Map) getRunParamMap().get("data")).get("fieldParamList");
		Map<String, Map<String, Object>> fieldParamMap;
		if (fieldParamList == null) {
			fieldParamMap = new HashMap<>(0);
		} else {
			fieldParamMap = new HashMap<>(fieldParamList.size());
			for (Map<String, Object> fieldMap : fieldParamList) {
				// A repeated number keeps the last entry.
				fieldParamMap.put(MapUtils.getString(fieldMap, "number"), fieldMap);
			}
		}

		// 查询字段
		List<QueryField> result = new LinkedList<>();
		QueryEntity queryEntity;

		Set<Map.Entry<String, Map<String, QuerySelectField>>> entries = selectFieldMapMap.entrySet();
		for (Map.Entry<String, Map<String, QuerySelectField>> entry : entries) {
			String entityType = entry.getKey();

			QueryField queryField;
			Map<String, QuerySelectField> fieldMap = entry.getValue();
			queryEntity = queryEntityMap.get(entityType);

			if (!entityType.equals(bizEntityNumber)) {
				//此处可能还有过滤条件，暂取所有字段
				for (Map.Entry<String, QuerySelectField> fieldEntry : fieldMap.entrySet()) {
					queryField = new QueryField();
					result.add(queryField);
					// 字段编码
					queryField.setFieldNumber(fieldEntry.getKey());
					// 字段名称
					queryField.setFieldName(fieldEntry.getValue().getLocaleDisplayName().toString());
					// 所属实体
					queryField.setQueryEntity(queryEntity);
				}
			} else {
				// 仅在此实体上追加扩展字段
				for (Map.Entry<String, QuerySelectField> fieldEntry : fieldMap.entrySet()) {
					String fieldKey = fieldEntry.getKey();
					// remove leaves only entries with no matching selected field, which the loop
					// below adds as new fields.
					Map<String, Object> curFieldMap = fieldParamMap.remove(fieldKey);
					if (curFieldMap == null) {
						queryField = new QueryField();
						result.add(queryField);
						// 字段编码
						queryField.setFieldNumber(fieldEntry.getKey());
						// 字段名称
						queryField.setFieldName(fieldEntry.getValue().getLocaleDisplayName().toString());
						// 所属实体
						queryField.setQueryEntity(queryEntity);
					} else {
						boolean isDelete = MapUtils.getBooleanValue(curFieldMap, "delete", false);
						if (isDelete) {
							continue;
						}
						queryField = new QueryField();
						result.add(queryField);
						// 字段编码
						queryField.setFieldNumber(fieldKey);
						// 所属实体
						queryField.setQueryEntity(queryEntity);
						// 字段名称
						queryField.setFieldName(MapUtils.getString(curFieldMap, "name"));
					}
				}

				// This runs inside the business entity's bucket, so new fields are added only when
				// that entity already has at least one selected field.
				Set<Map.Entry<String, Map<String, Object>>> mapEntries = fieldParamMap.entrySet();
				for (Map.Entry<String, Map<String, Object>> mapEntry : mapEntries) {
					queryField = new QueryField();
					result.add(queryField);
					// 字段编码
					queryField.setFieldNumber(mapEntry.getKey());
					// 所属实体
					queryField.setQueryEntity(queryEntity);
					// 字段名称
					queryField.setFieldName(MapUtils.getString(mapEntry.getValue(), "name"));
				}
			}
		}

		return result;
	}



	/**
	 * 查询操作及权限点
	 */
	private void buildOps(QueryGenParam queryGenParam, Map<String, Object> sourceMetaData) {

		DesignMetadataParser sourceDesignMetadataParser = new DesignMetadataParser(sourceMetaData);
		List<Map<String, Object>> editParamList = sourceDesignMetadataParser.getEntityMetadata();
		// Operations and permission items are copied from the first entity metadata entry of the
		// source design.
		queryGenParam.setEntityOperationList(editParamList.get(0).get("Operations"));
		queryGenParam.setPermissionItemsList(editParamList.get(0).get("PermissionItems"));

	}

	private String genPropName(String entityName, String propName) {
		// computeIfAbsent stores nothing when the lookup returns null, so an unknown entity is
		// looked up again on each call.
		MainEntityType entityType = entityTypeCache.computeIfAbsent(entityName, ky -> MetadataServiceHelper.getDataEntityType(entityName));
		if (entityType == null) {
			return propName;
		}
		DynamicProperty property = entityType.getProperty(propName);
		// Falls back to the raw property name when the entity or property is unknown or has no
		// display name.
		return property == null || property.getDisplayName() == null ? propName : property.getDisplayName().toString();
	}

}
