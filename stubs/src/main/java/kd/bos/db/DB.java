// Stand-in for the host platform.
package kd.bos.db;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import com.alibaba.fastjson.util.TypeUtils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.entity.property.PKFieldProp;
import kd.bos.orm.MemoryStore;

/**
 * SQL run for real on H2. For each query a new in-memory database gets the tables the SQL names,
 * laid out by the entity types (those holding records, and those registered in
 * "bos_entityobject") and filled with the store's current records: the main table (type alias:
 * primary key, plain fields), one per table group (alias_group: key, the group's fields), the
 * multi-language table (alias_L: fpkid, key, flocaleid, the multi-language fields; a row per
 * language), one per entry (entry alias: entry key, parent key, the entry's fields) and one per
 * multi-select field (its alias: fpkid, key, fbasedataid). Identifiers are lower case; references
 * hold the referenced id, booleans "1"/"0", empty whole numbers 0.
 */
public class DB {
    private static final String DECIMAL = "DECIMAL(38,10)";

    /**
     * The route argument is ignored in this stub: every call runs the SQL on a new in-memory H2
     * database built from the store's current records. The platform instead runs the SQL on the
     * database that the route names.
     */
    public static <T> T query(DBRoute route, String sql, ResultSetHandler<T> handler) {
        Set<String> entities = new LinkedHashSet<>(MemoryStore.entityNumbers());
        MemoryStore.all("bos_entityobject").forEach(entity -> entities.add(entity.getString("id")));
        Map<String, Table> tables = new LinkedHashMap<>();
        for (String entity : entities) {
            DynamicObjectType type = MemoryStore.type(entity);
            if (type instanceof MainEntityType && ((MainEntityType) type).getAlias() != null) {
                add(tables, (EntityType) type, null, null, null, null);
                MemoryStore.all(entity).forEach(record -> add(tables, (EntityType) type, record, null, null, null));
            }
        }
        tables.keySet().removeIf(table -> !Pattern.compile("\\b" + Pattern.quote(table) + "\\b", Pattern.CASE_INSENSITIVE).matcher(sql).find());
        try (Connection connection = DriverManager.getConnection("jdbc:h2:mem:;DATABASE_TO_LOWER=TRUE")) {
            for (Map.Entry<String, Table> table : tables.entrySet()) {
                table.getValue().create(connection, table.getKey());
            }
            try (Statement statement = connection.createStatement(); ResultSet resultSet = statement.executeQuery(sql)) {
                return handler.handle(resultSet);
            }
        } catch (Exception e) {
            throw new IllegalStateException("query failed: " + sql + ": " + e.getMessage(), e);
        }
    }

    /** Declares the tables of a type and, given a record (or entry row, with its parent's key), adds its rows. */
    private static void add(Map<String, Table> tables, EntityType type, DynamicObject record, String parentKey, Object parentId,
            String parentKeyType) {
        IDataEntityProperty pk = primaryKey(type);
        String key = alias(pk, "fid");
        String keyType = hint(pk);
        Object id = record == null ? null : record.getPkValue();
        Table main = table(tables, type.getAlias()).column(key, keyType);
        Map<String, Object> mainRow = record == null ? null : main.row(key, id);
        if (parentKey != null) {
            main.column(parentKey, parentKeyType).put(mainRow, parentKey, parentId);
        }
        for (IDataEntityProperty property : type.getProperties()) {
            String column = alias(property, null);
            if (property instanceof EntryProp) {
                EntityType rowType = ((EntryProp) property).getDynamicCollectionItemPropertyType();
                if (rowType != null && rowType.getAlias() != null) {
                    add(tables, rowType, null, key, null, keyType);
                    if (record != null) {
                        record.getDynamicObjectCollection(property.getName()).forEach(row -> add(tables, rowType, row, key, id, keyType));
                    }
                }
                continue;
            }
            if (column == null || property == pk) {
                continue;
            }
            Object value = record == null ? null : record.get(property.getName());
            if (property instanceof MulBasedataProp) {
                Table selected = table(tables, column).column("fpkid", "BIGINT").column(key, keyType).column("fbasedataid", "NULL");
                if (record != null) {
                    record.getDynamicObjectCollection(property.getName()).forEach(row -> selected.put(selected.row("fpkid", row.getPkValue()), key, id)
                        .put(selected.row("fpkid", row.getPkValue()), "fbasedataid", sqlValue(null, row.get("fbasedataid"))));
                }
                continue;
            }
            if (property instanceof MuliLangTextProp) {
                Table lang = table(tables, type.getAlias() + "_L").column("fpkid", "VARCHAR").column(key, keyType)
                    .column("flocaleid", "VARCHAR").column(column, "VARCHAR");
                if (value instanceof Map) {
                    ((Map<?, ?>) value).forEach((locale, text) -> lang.put(lang.row("fpkid", id + "_" + locale), key, id)
                        .put(lang.row("fpkid", id + "_" + locale), "flocaleid", locale).put(lang.row("fpkid", id + "_" + locale), column, text));
                }
            }
            if (!property.isDbIgnore()) {
                String group = property.getTableGroup();
                Table target = group == null || group.isEmpty() ? main : table(tables, type.getAlias() + "_" + group).column(key, keyType);
                target.column(column, hint(property)).put(record == null ? null : target.row(key, id), column, sqlValue(property, value));
            }
        }
    }

    private static Table table(Map<String, Table> tables, String name) {
        return tables.computeIfAbsent(name.toLowerCase(Locale.ROOT), t -> new Table());
    }

    private static IDataEntityProperty primaryKey(EntityType type) {
        if (type instanceof MainEntityType && ((MainEntityType) type).getPrimaryKey() != null) {
            return ((MainEntityType) type).getPrimaryKey();
        }
        return type.getProperties().stream().filter(p -> p instanceof PKFieldProp).findFirst().orElse(null);
    }

    private static String alias(IDataEntityProperty property, String otherwise) {
        String alias = property == null ? null : property.getAlias();
        return alias == null || alias.isEmpty() ? otherwise : alias.toLowerCase(Locale.ROOT);
    }

    /** The column type a property implies ("NULL": its values decide). */
    private static String hint(IDataEntityProperty property) {
        if (property instanceof DecimalProp) {
            return DECIMAL;
        }
        if (property instanceof DateProp || property instanceof DateTimeProp) {
            return "TIMESTAMP";
        }
        if (property instanceof PKFieldProp) {
            return ((PKFieldProp) property).getPropertyType() == String.class ? "VARCHAR" : "BIGINT";
        }
        return property instanceof IntegerProp || property == null ? "BIGINT" : "NULL";
    }

    private static Object sqlValue(IDataEntityProperty property, Object value) {
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        if (value == null) {
            return "BIGINT".equals(hint(property)) ? (Object) 0L : DECIMAL.equals(hint(property)) ? BigDecimal.ZERO : null;
        }
        if (value instanceof ILocaleString) {
            return ((ILocaleString) value).getLocaleValue();
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? "1" : "0";
        }
        if ("TIMESTAMP".equals(hint(property)) || value instanceof Date) {
            return new Timestamp(TypeUtils.castToDate(value).getTime());
        }
        return value;
    }

    private static String sqlType(Object value) {
        if (value == null) {
            return "NULL";
        }
        if (value instanceof Long || value instanceof Integer || value instanceof Short) {
            return "BIGINT";
        }
        return value instanceof Number ? DECIMAL : value instanceof Timestamp ? "TIMESTAMP" : "VARCHAR";
    }

    private static String wider(String one, String other) {
        if (one.equals("NULL") || one.equals(other)) {
            return other;
        }
        if (other.equals("NULL")) {
            return one;
        }
        boolean numbers = (one.equals("BIGINT") || one.equals(DECIMAL)) && (other.equals("BIGINT") || other.equals(DECIMAL));
        return numbers ? DECIMAL : "VARCHAR";
    }

    /** A table being built: column types (widened by the values put) and rows by key. */
    private static final class Table {
        private final Map<String, String> types = new LinkedHashMap<>();
        private final Map<String, Map<String, Object>> rows = new LinkedHashMap<>();

        Table column(String name, String type) {
            types.merge(name, type, DB::wider);
            return this;
        }

        /** The row with that key value, made (holding just the key) when new. */
        Map<String, Object> row(String key, Object id) {
            return rows.computeIfAbsent(String.valueOf(id), k -> {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put(key, id);
                column(key, sqlType(id));
                return row;
            });
        }

        /** Sets a value of a row (none: nothing to set). */
        Table put(Map<String, Object> row, String column, Object value) {
            if (row != null) {
                row.put(column, value);
                column(column, sqlType(value));
            }
            return this;
        }

        void create(Connection connection, String name) throws Exception {
            List<String> names = new ArrayList<>(types.keySet());
            StringBuilder create = new StringBuilder("create table \"").append(name).append("\" (");
            StringBuilder insert = new StringBuilder("insert into \"").append(name).append("\" values (");
            for (int i = 0; i < names.size(); i++) {
                String type = types.get(names.get(i));
                create.append(i == 0 ? "" : ", ").append('"').append(names.get(i)).append("\" ").append(type.equals("NULL") ? "VARCHAR" : type);
                insert.append(i == 0 ? "?" : ", ?");
            }
            try (Statement statement = connection.createStatement()) {
                statement.execute(create.append(')').toString());
            }
            try (PreparedStatement statement = connection.prepareStatement(insert.append(')').toString())) {
                for (Map<String, Object> row : rows.values()) {
                    for (int i = 0; i < names.size(); i++) {
                        statement.setObject(i + 1, row.get(names.get(i)));
                    }
                    statement.executeUpdate();
                }
            }
        }
    }
}
