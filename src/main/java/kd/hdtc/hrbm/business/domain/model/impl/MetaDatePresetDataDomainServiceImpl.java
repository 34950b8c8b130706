/*
 * Generates SQL script text to export and roll back an entity's preset data. The entity's table
 * layout is resolved into a list of MetaDataConfigBo, and each table's matching rows are selected
 * through DB.query. For each row it writes a DELETE by primary key and, when exporting, an INSERT
 * that rebuilds the row. Configs are processed in list order and share pkDataMap, which collects
 * the primary-key values of rows already written. A table without its own filter builds its where
 * clause from those values, so it is only exported when rows it points to were read earlier in the
 * same call. The metadata rollback method only concatenates fixed DELETE statements and runs no
 * query.
 */
package kd.hdtc.hrbm.business.domain.model.impl;

import com.google.common.base.Joiner;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.entity.property.VarcharProp;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hdtc.hrbm.business.domain.model.IMetaDataPresetDataDomainService;
import kd.hdtc.hrdbs.business.model.MetaDataConfigBo;
import kd.hdtc.hrdbs.business.model.MultiEntryDecodeBo;
import kd.hdtc.hrdbs.business.model.MultiTableDecodeBo;
import kd.hdtc.hrdbs.common.util.CollectionUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * pkDataMap is per-instance state, so two calls running at once on one instance would share and
 * overwrite it.
 */
public class MetaDatePresetDataDomainServiceImpl implements IMetaDataPresetDataDomainService {
    /**
     * 单组织,默认组织id
     */
    private static final long DEFAULT_ORG_ID = Long.parseLong("100000");

    /**
     * 默认用户id
     */
    private static final long DEFAULT_USERID = Long.parseLong("1");
    /**
     * 默认数字0
     */
    private static final long DEFAULT_VALUE_ZERO = Long.parseLong("0");
    /**
     * Maps an upper-cased APPID.TABLEALIAS.PKCOLUMN key to the primary-key values written so far,
     * already formatted for an SQL in(...) list: quoted for varchar keys, raw otherwise.
     */
    private Map<String, List<Object>> pkDataMap = new HashMap<>();
    /**
     * Numeric columns always exported as DEFAULT_USERID, whatever value is stored.
     */
    private static final String[] PRE_DEFAULT_USER_STR = {"fcreatorid", "fmodifierid"};
    /**
     * Numeric columns always exported as DEFAULT_ORG_ID, whatever value is stored.
     */
    private static final String[] PRE_DEFAULT_ORG_STR = {"fcreateorgid", "forgid", "fuseorgid"};
    /**
     * Value written for the fIsSysPreset column of every exported row, whatever was stored.
     */
    private static final String IS_SYS_PRESET = "1";
    private static final String KEY_EMPTY = "";
    /**
     * Padded with spaces on both sides so it can be appended directly after a table alias or
     * placed before a condition.
     */
    private static final String WHERE_STRING = " where ";
    private static final String SOURCE_TYPE = "EXPORT_PAGE";
    private static final String META_PATH = "/metadata/";

    @Override
    public String getPresetDataString(String entityNumber, String qFilter) {
        // 创建预置数据内容
        pkDataMap = new HashMap<>();
        List<MetaDataConfigBo> metaList = buildMetaConfigBoList(entityNumber, qFilter);
        // An unknown entity yields a null list, which leaves through this same early return.
        if (CollectionUtils.isEmpty(metaList)) {
            return KEY_EMPTY;
        }
        StringBuilder stringBuilder = new StringBuilder();
        // Order matters: each table's pass records its keys in pkDataMap, and later configs read
        // them to build their where clause.
        for (MetaDataConfigBo dataConfig : metaList) {
            appendSql(dataConfig, stringBuilder);
        }
        return stringBuilder.toString();
    }

    @Override
    public String getMetaRollbackContentString(String entityNUmber, String entityId) {
        // 创建元数据回滚内容
        StringBuilder stringBuilder = new StringBuilder();
        // 实体影响数据
        // 按业务单元绑定
        stringBuilder.append("DELETE FROM T_META_BIZUNITRELFORM WHERE ").append("FFORMID").append(" = ").append("'").append(entityId).append("'").append(";\n");
        // 单据表单定义 插入删除
        stringBuilder.append("DELETE FROM T_META_FORMDESIGN WHERE ").append("FID").append(" = ").append("'").append(entityId).append("'").append(";\n");
        stringBuilder.append("DELETE FROM T_META_FORMDESIGN_L WHERE ").append("FID").append(" = ").append("'").append(entityId).append("'").append(";\n");
        // 实体对象定义 插入删除
        stringBuilder.append("DELETE FROM T_META_ENTITYDESIGN WHERE ").append("FID").append(" = ").append("'").append(entityId).append("'").append(";\n");
        stringBuilder.append("DELETE FROM T_META_ENTITYDESIGN_L WHERE ").append("FID").append(" = ").append("'").append(entityId).append("'").append(";\n");
        // 元数据模型 插入删除
        stringBuilder.append("DELETE FROM T_META_FORM WHERE ").append("FID").append(" = ").append("'").append(entityId).append("'").append(";\n");
        stringBuilder.append("DELETE FROM T_META_ENTITY WHERE ").append("FID").append(" = ").append("'").append(entityId).append("'").append(";\n");
        // 实体影响元数据
        // 实体实体元数据
        stringBuilder.append("DELETE FROM T_META_ENTITYINFO WHERE ").append("FID").append(" = ").append("'").append(entityNUmber).append("'").append(";\n");
        stringBuilder.append("DELETE FROM T_META_MAINENTITYINFO WHERE ").append("FID").append(" = ").append("'").append(entityNUmber).append("'").append(";\n");
        stringBuilder.append("DELETE FROM T_META_MAINENTITYINFO_L WHERE ").append("FID").append(" = ").append("'").append(entityNUmber).append("'").append(";\n");
        stringBuilder.append("\n");

        return stringBuilder.toString();
    }

    @Override
    public String getPresetDataRollbackStringOnlyEntry(String entityNumber, String qFilter, Map<String, String> entryQFilter) {
        pkDataMap = new HashMap<>();
        List<MetaDataConfigBo> metaList = buildMetaConfigBoListOnlyEntry(entityNumber, qFilter, entryQFilter);
        if (CollectionUtils.isEmpty(metaList)) {
            return KEY_EMPTY;
        }
        StringBuilder stringBuilder = new StringBuilder();
        for (MetaDataConfigBo dataConfig : metaList) {
            appendDeleteSql(dataConfig, stringBuilder);
        }
        return stringBuilder.toString();
    }

    @Override
    public String getPresetDataRollbackString(String entityNumber, String qFilter) {
        pkDataMap = new HashMap<>();
        List<MetaDataConfigBo> metaList = buildMetaConfigBoList(entityNumber, qFilter);
        if (CollectionUtils.isEmpty(metaList)) {
            return KEY_EMPTY;
        }
        StringBuilder stringBuilder = new StringBuilder();
        for (MetaDataConfigBo dataConfig : metaList) {
            appendDeleteSql(dataConfig, stringBuilder);
        }
        return stringBuilder.toString();
    }

    /**
     * Queries the config's table and appends one DELETE per row. The same pass records primary
     * keys in pkDataMap, so filters for later tables can be built from them.
     */
    private void appendDeleteSql(MetaDataConfigBo metaDataConfigBo, StringBuilder stringBuilder) {
        String where = getWhere(metaDataConfigBo);

        String alias = metaDataConfigBo.getAlias();
        // Skips the table when it has no alias or no filter could be built, e.g. a child table
        // whose parent rows yielded no keys; otherwise the select would have no where clause and
        // cover every row.
        if (alias == null || alias.length() == 0 || KEY_EMPTY.equals(where)) {
            return;
        }
        String sql = "select " + this.getFieldKey(metaDataConfigBo) + " from " + alias + " " + where;
        DB.query(DBRoute.of(metaDataConfigBo.getDbRouteKey()), sql, resultSet -> {
            ResultSetMetaData resultSetMetaData = resultSet.getMetaData();
            while (resultSet.next()) {
                // 删除表数据
                this.appendDeleteSQL(stringBuilder, resultSetMetaData, metaDataConfigBo, resultSet);
            }
            // The query's return value is ignored; the callback's only effect is appending to
            // stringBuilder.
            return KEY_EMPTY;
        });
    }

    private List<MetaDataConfigBo> buildMetaConfigBoListOnlyEntry(String entityNumber, String qFilter, Map<String, String> entryQFilter) {
        // Without entry filters this is the ordinary full build.
        if (CollectionUtils.isEmpty(entryQFilter)) {
            return buildMetaConfigBoList(entityNumber, qFilter);
        }

        MainEntityType entityType = MetadataServiceHelper.getDataEntityType(entityNumber);
        if (null == entityType) {
            return null;
        }
        List<MetaDataConfigBo> metaList = new ArrayList<>(16);
        MetaDataConfigBo metaDataConfigBo = new MetaDataConfigBo(entityType, null);
        metaDataConfigBo.setWhere(qFilter);
        MultiTableDecodeBo.addMetaDataConfig(metaDataConfigBo, metaList, null);
        MultiTableDecodeBo multiTableDecodeBo = new MultiTableDecodeBo(metaList);
        multiTableDecodeBo.parseMainMetaData(metaDataConfigBo);
        // The main entity is parsed only so its entries can be described. Clearing the list keeps
        // the main table and everything parsed with it out of the output, leaving only configs
        // that addMetaDataOnlyWithFilter adds.
        metaList.clear();

        // If the entity has no entry property, the list stays empty and the caller returns
        // KEY_EMPTY.
        if (multiTableDecodeBo.isContainMulTab(metaDataConfigBo, new EntryProp(), false)) {
            MultiEntryDecodeBo multiEntryDecodeBo = new MultiEntryDecodeBo(metaList);
            multiEntryDecodeBo.addMetaDataOnlyWithFilter(metaDataConfigBo, entryQFilter);
        }
        return metaList;
    }

    /**
     * Builds the ordered config list: the main entity config with qFilter as its where, then
     * whatever the decoders add to the shared list, including entry tables when the entity has
     * entries. Returns null when no entity type exists for entityNumber.
     */
    private List<MetaDataConfigBo>  buildMetaConfigBoList(String entityNumber, String qFilter) {
        MainEntityType entityType = MetadataServiceHelper.getDataEntityType(entityNumber);
        if (null == entityType) {
            return null;
        }
        List<MetaDataConfigBo> metaList = new ArrayList<>(16);
        MetaDataConfigBo metaDataConfigBo = new MetaDataConfigBo(entityType, null);
        metaDataConfigBo.setWhere(qFilter);
        MultiTableDecodeBo.addMetaDataConfig(metaDataConfigBo, metaList, null);
        MultiTableDecodeBo multiTableDecodeBo = new MultiTableDecodeBo(metaList);
        multiTableDecodeBo.parseMainMetaData(metaDataConfigBo);
        if (multiTableDecodeBo.isContainMulTab(metaDataConfigBo, new EntryProp(), false)) {
            MultiEntryDecodeBo multiEntryDecodeBo = new MultiEntryDecodeBo(metaList);
            multiEntryDecodeBo.addMetaData(metaDataConfigBo);
        }
        return metaList;
    }

    /**
     * Writing the DELETE before the INSERT for each row means that running the script replaces an
     * existing row with the exported one rather than colliding on its key.
     */
    private void appendSql(MetaDataConfigBo metaDataConfigBo, StringBuilder stringBuilder) {
        String where = getWhere(metaDataConfigBo);

        String alias = metaDataConfigBo.getAlias();
        if (alias == null || alias.length() == 0 || KEY_EMPTY.equals(where)) {
            return;
        }
        String sql = "select " + this.getFieldKey(metaDataConfigBo) + " from " + alias + " " + where;
        DB.query(DBRoute.of(metaDataConfigBo.getDbRouteKey()), sql, resultSet -> {
            ResultSetMetaData resultSetMetaData = resultSet.getMetaData();
            while (resultSet.next()) {
                // 删除表数据
                this.appendDeleteSQL(stringBuilder, resultSetMetaData, metaDataConfigBo, resultSet);
                // 新增数据
                this.appendInsertSql(resultSet, resultSetMetaData, stringBuilder, metaDataConfigBo);
            }
            return KEY_EMPTY;
        });
    }

    /**
     * Picks the filter in this order: the config's own where, e.g. "fid = 1" becomes " where fid =
     * 1". Otherwise a table without a table group gets a reference-based filter, and an extension
     * table gets a filter on the main table's keys. Returns KEY_EMPTY when nothing applies.
     */
    private String getWhere(MetaDataConfigBo metaDataConfigBo) {
        // 过滤条件
        String where = metaDataConfigBo.getWhere();
        if (StringUtils.isNotEmpty(where)) {
            return StringUtils.join(new String[]{WHERE_STRING, where});
        }

        if (StringUtils.isEmpty(metaDataConfigBo.getTableGroup())) {
            // 生成主表的where
            return getRefWhere(metaDataConfigBo);
        }
        // 生成扩展表的where
        return getExtendTableWhere(metaDataConfigBo);
    }

    /**
     * Builds an AND-joined in(...) filter from the reference map. Each dotted key ends in a column
     * of this table, and each value names the pkDataMap entry of the referenced table. Example: a
     * key ending in .fparentid with value app.t_a.fid, where pkDataMap holds [5,7] under
     * APP.T_A.FID, gives " where fparentid in(5,7) ".
     */
    private String getRefWhere(MetaDataConfigBo metaDataConfigBo) {
        StringBuilder stringBuilder = new StringBuilder();
        // 把需要录入的主键提出出来
        Map<String, String> refMap = metaDataConfigBo.getReferenceMap();
        boolean isAppendFlag = false;
        for (Map.Entry<String, String> entry : refMap.entrySet()) {
            String value = entry.getValue().toUpperCase(Locale.ROOT);
            String key = entry.getKey();
            // 取外键正版信息
            if (StringUtils.isEmpty(value) || !key.contains(".")) {
                continue;
            }
            List<Object> list = pkDataMap.get(value);
            // The referenced table had no rows written, so this reference adds no condition.
            if (CollectionUtils.isEmpty(list)) {
                continue;
            }
            // 关联字段
            String field = key.substring(key.lastIndexOf('.') + 1);
            if (stringBuilder.length() == 0) {
                stringBuilder.append(WHERE_STRING);
            } else {
                stringBuilder.append(" and ");
            }
            String str = Joiner.on(",").join(list);
            stringBuilder.append(field).append(" in(").append(str).append(") ");
            isAppendFlag = true;
        }
        // Returns KEY_EMPTY rather than an empty string builder when no reference matched, which
        // makes the caller skip the table.
        if (!isAppendFlag) {
            return KEY_EMPTY;
        }
        return stringBuilder.toString();
    }

    /**
     * Filters an extension table by the keys recorded for its main table, whose name is the alias
     * cut at _tableGroup. Example: alias t_x_a with group a looks up APPID.T_X.<PK> and returns "
     * where <pk> in(...)". The lookup uses this table's first primary-key column name with the
     * main table's name.
     */
    private String getExtendTableWhere(MetaDataConfigBo metaDataConfigBo) {
        String tableGroup = "_" + metaDataConfigBo.getTableGroup();
        String tableName = metaDataConfigBo.getAlias();
        if (StringUtils.isNotEmpty(tableName) && tableName.contains(tableGroup)) {
            tableName = tableName.substring(0, tableName.indexOf(tableGroup));
        }

        // Without a primary key no filter can be formed.
        if (CollectionUtils.isEmpty(metaDataConfigBo.getPkList())) {
            return KEY_EMPTY;
        }
        String filed = metaDataConfigBo.getPkList().get(0).getAlias();
        String key = (metaDataConfigBo.getAppId() + "." + tableName + "." + metaDataConfigBo.getPkList().get(0).getAlias()).toUpperCase(Locale.ROOT);
        List<Object> list = pkDataMap.get(key);
        if (CollectionUtils.isEmpty(list)) {
            return KEY_EMPTY;
        }
        return WHERE_STRING + filed + " in(" + Joiner.on(",").join(list) + ")";
    }

    /**
     * Builds the select list: aliases of the config's properties that belong to this table,
     * lower-cased, de-duplicated and comma-joined. The resulting column order is then used for
     * both the INSERT column list and the value list.
     */
    private String getFieldKey(MetaDataConfigBo metaDataConfigBo) {
        List<String> filedNameList = metaDataConfigBo.getPropList().stream().filter(Objects::nonNull).
                filter(arg -> !isIgnoreField(metaDataConfigBo, arg, metaDataConfigBo.getTableGroup()))
                .map(arg -> arg.getAlias().toLowerCase(Locale.ROOT))
                .distinct()
                .collect(Collectors.toList());
        return String.join(",", filedNameList);
    }

    /**
     * Returns true for properties not to select from this table. These are: properties with no
     * alias; db-ignored multi-language text unless the table ends in _L; multi-select basedata;
     * and the id property backing any complex property. Also any property whose table group
     * differs from the table's.
     */
    private boolean isIgnoreField(MetaDataConfigBo config, IDataEntityProperty property, String tableGroup) {
        if (property == null || StringUtils.isEmpty(property.getAlias())) {
            return true;
        }

        // 多语言字段, 不为_L表
        boolean mulCondition = property.isDbIgnore() && property instanceof MuliLangTextProp && !config.getAlias().endsWith("_L");
        if (mulCondition) {
            return true;
        }
        // 多选基础资料
        if (property instanceof MulBasedataProp) {
            return true;
        }
        List<DynamicComplexProperty> list = config.getPropList().stream()
                .filter(arg -> arg instanceof DynamicComplexProperty)
                .map(arg -> (DynamicComplexProperty) arg)
                .collect(Collectors.toList());
        // 移除动态列表或下拉id
        if (list.stream().anyMatch(arg -> property.getName().equalsIgnoreCase(arg.getRefIdPropName()))) {
            return true;
        }
        return !this.isStrEquals(tableGroup, property.getTableGroup());
    }

    /**
     * Null-tolerant, case-insensitive equality: two nulls are equal, and null never equals a
     * string.
     */
    private boolean isStrEquals(String str, String arg) {
        if (str == null) {
            return arg == null;
        }
        return str.equalsIgnoreCase(arg);
    }

    /**
     * Appends "DELETE FROM ALIAS WHERE pk = value;" for the current row and records the key in
     * pkDataMap. Only the first primary-key property is used. Rows whose key column is absent from
     * the select, or null, produce nothing.
     */
    private void appendDeleteSQL(StringBuilder stringBuilder, ResultSetMetaData resultSetMetaData, MetaDataConfigBo metaDataConfigBo, ResultSet resultSet)
            throws SQLException {
        List<IDataEntityProperty> list = metaDataConfigBo.getPkList();

        if (CollectionUtils.isEmpty(list)) {
            return;
        }

        String pkName = list.get(0).getAlias();
        int count = resultSetMetaData.getColumnCount();
        Object value = null;
        // If several columns match the key name, the last match wins.
        for (int i = 1; i <= count; i++) {
            if (pkName.equalsIgnoreCase(resultSetMetaData.getColumnName(i))) {
                value = resultSet.getObject(i);
            }
        }
        if (value == null) {
            return;
        }
        stringBuilder.append("DELETE FROM ").append(metaDataConfigBo.getAlias().toUpperCase(Locale.ROOT)).append(" WHERE ");
        stringBuilder.append(pkName.toLowerCase(Locale.ROOT)).append(" =");
        // Stored under the table's full alias; reference and extension filters look it up by that
        // name.
        String key = (metaDataConfigBo.getAppId() + "." + metaDataConfigBo.getAlias() + "." + pkName).toUpperCase(Locale.ROOT);
        List<Object> pkValueList = pkDataMap.get(key);
        if (CollectionUtils.isEmpty(pkValueList)) {
            pkValueList = new ArrayList<>();
        }
        // Varchar keys are quoted: the DELETE gets the value as read, pkDataMap a trimmed quoted
        // copy for in(...) lists. Other keys are written raw, e.g. "fid =123;".
        if (list.get(0) instanceof VarcharProp) {
            pkValueList.add("'" + value.toString().trim() + "'");
            stringBuilder.append(" '").append(value).append("';\n");
        } else {
            pkValueList.add(value);
            stringBuilder.append(value).append(";\n");
        }
        pkDataMap.put(key, pkValueList);
    }

    /**
     * Writes "INSERT INTO alias(c1,...,cn) VALUES(" using the result's column names in order; the
     * values that follow close the statement.
     */
    private void appendInsertSql(ResultSet resultSet, ResultSetMetaData resultSetMetaData, StringBuilder stringBuilder, MetaDataConfigBo metaDataConfigBo)
            throws SQLException {
        // 增加表名
        stringBuilder.append("INSERT INTO ").append(metaDataConfigBo.getAlias()).append('(');
        int size = resultSetMetaData.getColumnCount();
        // 拼接字段名
        for (int i = 1; i <= size; i++) {
            String columnName = resultSetMetaData.getColumnName(i);
            if (i == size) {
                stringBuilder.append(columnName).append(')');
            } else {
                stringBuilder.append(columnName).append(',');
            }
        }
        stringBuilder.append(" VALUES(");
        getInsertSqlByResultMetaData(resultSet, resultSetMetaData, stringBuilder);
    }

    /**
     * Appends each value of the current row as an SQL literal, separated by commas, with the last
     * column closing ");" and a line break. Strings and unlisted types go through initString.
     * Whole numbers and decimals are written as plain strings, except that the user, disabler and
     * org columns get fixed defaults. Nulls become the text null.
     */
    private void getInsertSqlByResultMetaData(ResultSet rs, ResultSetMetaData rsmd, StringBuilder insertSql) throws SQLException {
        int size = rsmd.getColumnCount();
        for (int i = 1; i <= size; i++) {
            int columnType = rsmd.getColumnType(i);
            String columnName = rsmd.getColumnName(i);
            switch (columnType) {
                case Types.NVARCHAR:
                case Types.CHAR:
                case Types.VARCHAR:
                    initString(rs, insertSql, i, size, columnName);
                    break;
                case Types.DATE:
                case Types.TIMESTAMP:
                    if (i == size) {
                        Object timeVal = rs.getTimestamp(i);
                        if (timeVal != null) {
                            String tmpVal = timeVal.toString();
                            // Timestamp.toString always ends in a fractional part such as .0, so
                            // cutting at the last dot keeps yyyy-mm-dd hh:mm:ss inside the
                            // {ts'...'} escape.
                            tmpVal = tmpVal.substring(0, tmpVal.lastIndexOf('.'));
                            insertSql.append("{ts'").append(tmpVal).append("'});\n");
                        } else {
                            // A null timestamp appends the text null.
                            insertSql.append(timeVal).append(");\n ");
                        }
                    } else {
                        Object timeVal = rs.getTimestamp(i);
                        if (timeVal != null) {
                            String tmpVal = timeVal.toString();
                            tmpVal = tmpVal.substring(0, tmpVal.lastIndexOf('.'));
                            insertSql.append("{ts'").append(tmpVal).append("'},");
                        } else {
                            insertSql.append(timeVal).append(',');
                        }
                    }
                    break;
                case Types.BIGINT:
                case Types.NUMERIC:
                case Types.INTEGER:
                case Types.SMALLINT:
                    BigDecimal numValue = rs.getBigDecimal(i);
                    // toPlainString avoids exponent notation: a value stored as 1E+3 is written
                    // 1000.
                    Object columnValue = numValue == null ? null : numValue.toPlainString();
                    // Example: fcreatorid is always written as 1, fuseorgid as 100000 and
                    // fdisablerid as 0, whatever was read.
                    if (this.isDefaultField(columnName)) {
                        columnValue = this.getDefaultFieldValue(columnName, DEFAULT_VALUE_ZERO);
                    }
                    if (i == size) {
                        insertSql.append(columnValue).append(");\n");
                    } else {
                        insertSql.append(columnValue).append(',');
                    }
                    break;
                case Types.DECIMAL:
                    BigDecimal decValue = rs.getBigDecimal(i);
                    Object cValue = decValue == null ? null : decValue.toPlainString();
                    if (i == size) {
                        insertSql.append(cValue).append(");\n");
                    } else {
                        insertSql.append(cValue).append(',');
                    }
                    break;
                default:
                    initString(rs, insertSql, i, size, columnName);
            }
        }
    }

    /**
     * True only for the fixed columns. For any other name both calls return their input, 0 and 1,
     * which differ; a listed column returns the same default from both.
     */
    private boolean isDefaultField(String columnName) {
        return getDefaultFieldValue(columnName, DEFAULT_VALUE_ZERO) == getDefaultFieldValue(columnName, DEFAULT_USERID);
    }

    private long getDefaultFieldValue(String columnName, long columnValue) {
        long columnVal = getBaseDefaultUserId(columnName, columnValue);
        columnVal = getBaseDefaultOrgId(columnName, columnVal);
        return columnVal;
    }

    /**
     * Returns DEFAULT_USERID for the creator or modifier column, 0 for fdisablerid, and value
     * unchanged otherwise; names match ignoring case.
     */
    private long getBaseDefaultUserId(String columnName, long value) {
        long columnVal = value;
        // 更新人,创建人默认转1
        for (int i = 0; i < PRE_DEFAULT_USER_STR.length; i++) {
            if (columnName.equalsIgnoreCase(PRE_DEFAULT_USER_STR[i])) {
                columnVal = DEFAULT_USERID;
            } else if (columnName.equalsIgnoreCase("fdisablerid")) {
                // 禁用人转0
                columnVal = DEFAULT_VALUE_ZERO;
            }
        }
        return columnVal;
    }

    /**
     * Returns DEFAULT_ORG_ID for any of the org columns, and value unchanged otherwise.
     */
    private long getBaseDefaultOrgId(String columnName, long value) {
        long columnVal = value;
        for (int i = 0; i < PRE_DEFAULT_ORG_STR.length; i++) {
            if (columnName.equalsIgnoreCase(PRE_DEFAULT_ORG_STR[i])) {
                columnVal = DEFAULT_ORG_ID;
            }
        }
        return columnVal;
    }

    /**
     * Writes one quoted string literal. fIsSysPreset is forced to 1, single quotes are doubled
     * (it's becomes 'it''s'), and a blank value becomes a single space. A null is written unquoted
     * as null, and the last column closes the statement.
     */
    private void initString(ResultSet rs, StringBuilder insertSql, int i, int size, String columnName) throws SQLException {
        if (i == size) {
            if (rs.getString(i) == null) {
                insertSql.append("null").append(");\n ");
            } else {
                String columnValue = getIsSysPreset(columnName, rs.getString(i));
                if (columnValue != null && columnValue.contains("'")) {
                    // 处理数据中有单引号的情况
                    columnValue = columnValue.replace("'", "''");
                } else if (StringUtils.isBlank(columnValue)) {
                    // 空数据处理
                    columnValue = " ";
                }
                insertSql.append(" '").append(columnValue).append("');\n");
            }
        } else if (rs.getString(i) == null) {
            insertSql.append("null,");
        } else {
            String columnValue = getIsSysPreset(columnName, rs.getString(i));
            if (columnValue != null && columnValue.contains("'")) {
                // 处理数据中有单引号的情况
                columnValue = columnValue.replace("'", "''");
            } else if (StringUtils.isBlank(columnValue)) {
                //空数据处理
                columnValue = " ";
            }
            insertSql.append(" '").append(columnValue).append("',");
        }
    }

    /**
     * Returns IS_SYS_PRESET for the fIsSysPreset column, ignoring case; other values pass through
     * unchanged.
     */
    private String getIsSysPreset(String columnName, String value) {
        String columnVal = value;
        if (columnName.equalsIgnoreCase("fIsSysPreset")) {
            columnVal = IS_SYS_PRESET;
        }
        return columnVal;
    }
}
