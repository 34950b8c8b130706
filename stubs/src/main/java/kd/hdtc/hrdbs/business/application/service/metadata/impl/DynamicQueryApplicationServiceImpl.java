// Stand-in for the base module.
package kd.hdtc.hrdbs.business.application.service.metadata.impl;

import static kd.hdtc.hrdbs.business.application.service.metadata.impl.DynamicMetadataApplicationServiceImpl.array;
import static kd.hdtc.hrdbs.business.application.service.metadata.impl.DynamicMetadataApplicationServiceImpl.copy;
import static kd.hdtc.hrdbs.business.application.service.metadata.impl.DynamicMetadataApplicationServiceImpl.empty;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.exception.KDBizException;
import kd.bos.metadata.dao.MetadataDao;
import kd.hdtc.hrdbs.business.application.service.metadata.IDynamicQueryApplicationService;
import kd.hdtc.hrdbs.common.pojo.query.QueryEntity;
import kd.hdtc.hrdbs.common.pojo.query.QueryField;
import kd.hdtc.hrdbs.common.pojo.query.QueryGenParam;
import kd.hdtc.hrdbs.common.pojo.query.QueryGenResult;
import kd.hdtc.hrdbs.common.pojo.query.QueryList;
import kd.hdtc.hrdbs.common.pojo.query.RelationCondition;

/**
 * Registers the query entity the param describes (its "query": main entity, joined entities and their
 * conditions, selected fields as "field" of the main entity or "entity.field") and its list (the same
 * query with one list column per field). A number that already existed is extended: its joins, fields
 * and list columns stay, the param's new ones are added, and it is registered again and, as the
 * extension, under number + "_ext".
 */
public class DynamicQueryApplicationServiceImpl implements IDynamicQueryApplicationService {
    @Override
    public QueryGenResult generatePlatformQuery(QueryGenParam param) {
        if (empty(param.getNumber()) || param.getMainEntity() == null) {
            throw new KDBizException("The query to generate has no number or no main entity.");
        }
        String mainNumber = param.getMainEntity().getNumber();
        JSONObject query = (JSONObject) copy(param.getNumber()).getOrDefault("query", new JSONObject());
        query.put("mainEntity", mainNumber);
        for (QueryEntity sub : param.getSubQueryEntityList()) {
            JSONArray conditions = new JSONArray();
            for (RelationCondition c : sub.getRelationConditionList()) {
                conditions.add(new JSONObject().fluentPut("left", c.getMainEntityProp())
                        .fluentPut("op", empty(c.getCondition()) ? "=" : c.getCondition()).fluentPut("right", c.getSubEntityProp()));
            }
            addNew(array(query, "joins"), "alias", new JSONObject().fluentPut("entity", sub.getNumber()).fluentPut("alias", sub.getAlias())
                    .fluentPut("name", sub.getName()).fluentPut("conditions", conditions));
        }
        JSONArray columns = new JSONArray();
        for (QueryField field : param.getQueryFieldList()) {
            QueryEntity entity = field.getQueryEntity();
            String alias = entity == null || mainNumber.equals(entity.getNumber()) ? field.getFieldNumber()
                    : entity.getNumber() + "." + field.getFieldNumber();
            addNew(array(query, "fields"), "alias", new JSONObject().fluentPut("alias", alias).fluentPut("name", field.getFieldName()));
            columns.add(new JSONObject().fluentPut("key", alias).fluentPut("type", "ListColumnAp").fluentPut("name", field.getFieldName())
                    .fluentPut("attributes", new JSONObject().fluentPut("ListFieldId", alias).fluentPut("Index", columns.size())
                            .fluentPut("Visible", field.isVisible()).fluentPut("Hyperlink", field.isHyperLink())
                            .fluentPut("FastFilter", field.isFastFilter()).fluentPut("NormalQueryFilter", field.isNormalQueryFilter())
                            .fluentPut("SchemaFilter", field.isSchemaFilter()).fluentPut("TableHeaderFilter", field.isTableHeaderFilter())));
        }
        JSONObject spec = new JSONObject().fluentPut("number", param.getNumber()).fluentPut("name", param.getName())
                .fluentPut("appId", param.getAppId()).fluentPut("bizUnitId", param.getUnit()).fluentPut("modelType", "QueryListModel")
                .fluentPut("query", query).fluentPut("operations", param.getEntityOperationList())
                .fluentPut("permissionItems", param.getPermissionItemsList());
        if (param.getHrcsQuerySchema() != null) {
            spec.put("querySchema", JSON.toJSON(param.getHrcsQuerySchema()));
        }
        QueryList list = param.getQueryList();
        String listNumber = list == null || empty(list.getListNumber()) ? param.getNumber() + "_list" : list.getListNumber();
        boolean listExisted = MetadataDao.registered(listNumber) != null;
        MetadataDao.Registered[] queryResult = register(spec, MetadataDao.registered(param.getNumber()) != null);
        if (list == null) {
            return new QueryGenResult(queryResult[0].form.getId(), null, queryResult[1].form.getId(),
                    queryResult[1].spec.getString("number"), null, null);
        }
        JSONObject listSpec = JSON.parseObject(spec.toJSONString()).fluentPut("number", listNumber)
                .fluentPut("name", empty(list.getListName()) ? param.getName() : list.getListName()).fluentPut("plugins", list.getPluginList());
        JSONArray controls = array(copy(listNumber), "controls");
        controls.removeIf(c -> listNumber.equals(((JSONObject) c).getString("key")));
        controls.add(new JSONObject().fluentPut("key", listNumber).fluentPut("type", "BillListAp")
                .fluentPut("attributes", new JSONObject().fluentPut("RelQueryListNumber", list.getRelQueryListNumber())
                        .fluentPut("GenerateSeq", list.isGenerateSeq()).fluentPut("ClearFilter", list.isClearFilter())));
        columns.forEach(column -> addNew(controls, "key", (JSONObject) column));
        listSpec.put("controls", controls);
        MetadataDao.Registered[] listResult = register(listSpec, listExisted);
        return new QueryGenResult(queryResult[0].form.getId(), listResult[0].form.getId(), queryResult[1].form.getId(),
                queryResult[1].spec.getString("number"), listResult[1].form.getId(), listResult[1].spec.getString("number"));
    }

    /** Adds an item unless one with the same value under the key is there already. */
    private static void addNew(JSONArray items, String key, JSONObject item) {
        if (items.stream().noneMatch(i -> item.getString(key).equals(((JSONObject) i).getString(key)))) {
            items.add(item);
        }
    }

    /** The registered query and its extension (the query itself when the number was new). */
    private static MetadataDao.Registered[] register(JSONObject spec, boolean existed) {
        MetadataDao.Registered registered = MetadataDao.register(spec);
        return new MetadataDao.Registered[] {registered,
                existed ? DynamicMetadataApplicationServiceImpl.registerExtension(registered) : registered};
    }
}
