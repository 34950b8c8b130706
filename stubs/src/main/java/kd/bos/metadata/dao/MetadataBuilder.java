// Stand-in for the host platform.
package kd.bos.metadata.dao;

import java.util.HashMap;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.QueryEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.list.JoinEntity;
import kd.bos.entity.mulentities.QSConditionRow;
import kd.bos.entity.mulentities.QuerySelectField;
import kd.bos.entity.mulentities.QuerySourceJoinRelation;
import kd.bos.entity.mulentities.expr.QSExpr;
import kd.bos.entity.property.*;
import kd.bos.id.ID;
import kd.bos.metadata.AbstractElement;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.EntryEntity;
import kd.bos.metadata.entity.MainEntity;
import kd.bos.metadata.entity.businessfield.BasedataField;
import kd.bos.metadata.entity.businessfield.BasedataPropField;
import kd.bos.metadata.entity.businessfield.CreateDateField;
import kd.bos.metadata.entity.businessfield.MasterIdField;
import kd.bos.metadata.entity.businessfield.ModifyDateField;
import kd.bos.metadata.entity.businessfield.MulBasedataField;
import kd.bos.metadata.entity.businessfield.OrgField;
import kd.bos.metadata.entity.commonfield.*;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.orm.MemoryStore;

/** Builds the runtime type and the entity and form designs of one plain description. */
final class MetadataBuilder {
    /** Field type (lower case, without "field"/"entry" suffix) -> property class and field class. */
    private static final Map<String, Class<?>[]> TYPES = new HashMap<>();
    private static final Class<?>[] GENERIC = {DynamicProperty.class, Field.class};

    static {
        type(TextProp.class, TextField.class, "text", "largetext", "billno", "textarea");
        type(TextProp.class, TelephoneField.class, "telephone");
        type(TextProp.class, EmailField.class, "email");
        type(MuliLangTextProp.class, MuliLangTextField.class, "mulilangtext");
        type(DecimalProp.class, DecimalField.class, "decimal", "amount");
        type(IntegerProp.class, IntegerField.class, "integer");
        type(LongProp.class, BigIntField.class, "long", "bigint");
        type(LongProp.class, MasterIdField.class, "masterid");
        type(BooleanProp.class, CheckBoxField.class, "boolean", "checkbox");
        type(DateProp.class, DateField.class, "date");
        type(DateTimeProp.class, DateTimeField.class, "datetime");
        type(DateTimeProp.class, CreateDateField.class, "createdate");
        type(DateTimeProp.class, ModifyDateField.class, "modifydate");
        type(DateTimeProp.class, TimeField.class, "time");
        type(ComboProp.class, ComboField.class, "combo", "mulcombo", "billstatus", "radiogroup");
        type(BasedataProp.class, BasedataField.class, "basedata", "user", "creater", "modifier", "hismodelbasedata", "person");
        type(BasedataProp.class, OrgField.class, "org");
        type(MulBasedataProp.class, MulBasedataField.class, "mulbasedata");
        type(LongProp.class, AdminDivisionField.class, "admindivision");
        type(PictureProp.class, PictureField.class, "picture");
        type(DynamicProperty.class, AttachmentField.class, "attachment");
        type(DynamicProperty.class, BasedataPropField.class, "basedataprop");
    }

    final JSONObject spec;
    final MainEntityType type;
    final EntityMetadata entity = new EntityMetadata();
    final FormMetadata form = new FormMetadata();

    MetadataBuilder(JSONObject spec) {
        this.spec = spec;
        String number = spec.getString("number");
        String id = spec.getString("id");
        LocaleString name = text(spec.get("name"), number);
        String[] app = app(spec.getString("appId"), spec.getString("appNumber"));
        String alias = or(spec.getString("alias"), "t_" + number);
        JSONObject query = spec.getJSONObject("query");
        type = query == null ? new MainEntityType(number, name, alias, app[0], app[1],
                or(spec.getString("dbRouteKey"), or(app[1], "sys")), spec.getString("inheritPath")) : query(query, number, name, app);
        JSONObject pk = spec.containsKey("primaryKey") ? spec.getJSONObject("primaryKey") : new JSONObject();
        PKFieldProp pkProp = "varchar".equals(pk.getString("type")) ? new VarcharProp() : new LongProp();
        prop(pkProp, or(pk.getString("key"), "id"), or(pk.getString("alias"), "fid"), new LocaleString("ID"));
        pkProp.setMustInput(pk.getBooleanValue("mustInput"));
        type.registerProperty(pkProp);
        type.setPrimaryKey(pkProp);
        for (AbstractElement design : new AbstractElement[] {entity, form}) {
            element(design, id, number, name, null);
        }
        entity.setBizappId(app[0]);
        form.setBizappId(app[0]);
        form.setBizappNumber(app[1]);
        form.setEntityId(id);
        form.setModelType(or(spec.getString("modelType"), "BillFormModel"));
        entity.getItems().add(element(new MainEntity(), id, number, name, null));
        fields(type, spec.getJSONArray("fields"), id, null);
        for (JSONObject e : list(spec.getJSONArray("entries"))) {
            String key = e.getString("key");
            EntryType entryType = new EntryType(key, text(e.get("name"), key), or(e.getString("alias"), alias + "_" + key));
            LongProp entryPk = prop(new LongProp(), "id", "fentryid", new LocaleString("ID"));
            entryType.registerProperty(entryPk);
            entryType.setPrimaryKey(entryPk);
            EntryProp entryProp = prop(new EntryProp(), key, entryType.getAlias(), entryType.getDisplayName());
            entryProp.setItemType(entryType);
            type.registerProperty(entryProp);
            EntryEntity item = element(new EntryEntity(), ID.genStringId(), key, entryType.getDisplayName(), id);
            item.setInherit(e.getBooleanValue("inherit"));
            entity.getItems().add(item);
            control(key, "EntryAp", entryType.getDisplayName(), e.getString("container"), e.getJSONObject("attributes"));
            fields(entryType, e.getJSONArray("fields"), item.getId(), key);
        }
        for (JSONObject c : list(spec.getJSONArray("controls"))) {
            control(c.getString("key"), c.getString("type"), text(c.get("name"), c.getString("key")), c.getString("parent"),
                    c.getJSONObject("attributes"));
        }
    }

    private void fields(EntityType owner, JSONArray fields, String parentId, String entryKey) {
        for (JSONObject f : list(fields)) {
            String key = f.getString("key");
            String kind = String.valueOf(f.getString("type")).toLowerCase().replaceAll("entry$", "").replaceAll("field$", "");
            Class<?>[] classes = TYPES.getOrDefault(kind, GENERIC);
            boolean virtual = classes[1] == AttachmentField.class || classes[1] == BasedataPropField.class;
            String alias = f.containsKey("alias") ? f.getString("alias")
                    : virtual ? "" : classes[0] == MulBasedataProp.class ? owner.getAlias() + "_" + key : "f" + key;
            LocaleString name = text(f.get("name"), key);
            DynamicProperty prop = prop((DynamicProperty) create(classes[0]), key, alias, name);
            prop.setTableGroup(f.getString("tableGroup"));
            prop.setDbIgnore(alias == null || alias.isEmpty());
            String baseNumber = or(MetadataDao.getNumberById(f.getString("baseEntity")), f.getString("baseEntity"));
            if (prop instanceof PKFieldProp) {
                ((PKFieldProp) prop).setMustInput(f.getBooleanValue("mustInput"));
            } else if (prop instanceof BasedataProp) {
                ((BasedataProp) prop).setBaseEntityId(baseNumber);
            } else if (prop instanceof MulBasedataProp) {
                ((MulBasedataProp) prop).setBaseEntityId(baseNumber);
            }
            Field<?> field = element((Field<?>) create(classes[1]), ID.genStringId(), key, name, parentId);
            field.setInherit(f.getBooleanValue("inherit"));
            field.setFieldName(prop instanceof MulBasedataProp ? "" : alias);
            field.setMustInput(f.getBooleanValue("mustInput"));
            field.getFeatures().setImportable(!Boolean.FALSE.equals(f.getBoolean("importable")));
            for (JSONObject item : list(f.getJSONArray("items"))) {
                LocaleString caption = text(item.get("name"), item.getString("value"));
                if (prop instanceof ComboProp) {
                    ((ComboProp) prop).getComboItems().add(new ValueMapItem(item.getString("value"), caption,
                            !Boolean.FALSE.equals(item.getBoolean("visible"))));
                }
                if (field instanceof ComboField) {
                    ((ComboField) field).getItems().add(new ComboItem(caption, item.getString("value")));
                }
            }
            if (field instanceof TextField) {
                ((TextField) field).setMinLength(f.getIntValue("minLength"));
                ((TextField) field).setMaxLength(f.containsKey("maxLength") ? f.getIntValue("maxLength") : 255);
            } else if (field instanceof DecimalField && f.containsKey("scale")) {
                ((DecimalField) field).setScale(f.getIntValue("scale"));
            } else if (field instanceof BasedataField) {
                ((BasedataField) field).setBaseEntityId(baseNumber);
            } else if (field instanceof MulBasedataField) {
                ((MulBasedataField) field).setBaseEntityId(baseNumber);
            }
            owner.registerProperty(prop);
            entity.getItems().add(field);
            control(key, "FieldAp", name, or(f.getString("container"), entryKey), f.getJSONObject("attributes"));
        }
    }

    private QueryEntityType query(JSONObject query, String number, LocaleString name, String[] app) {
        QueryEntityType queryType = new QueryEntityType(number, name, app[0], app[1],
                EntityMetadataCache.getDataEntityType(query.getString("mainEntity")));
        for (JSONObject join : list(query.getJSONArray("joins"))) {
            String entity = join.getString("entity");
            queryType.getJoinEntitys().add(new JoinEntity(entity, or(join.getString("alias"), entity), or(join.getString("name"), entity)));
            QuerySourceJoinRelation relation = new QuerySourceJoinRelation(entity);
            for (JSONObject c : list(join.getJSONArray("conditions"))) {
                relation.getCondition().add(new QSConditionRow(new QSExpr(c.getString("left")), or(c.getString("op"), "="),
                        new QSExpr(c.getString("right"))));
            }
            queryType.getJoinRelations().add(relation);
        }
        for (JSONObject field : list(query.getJSONArray("fields"))) {
            queryType.getSelectFields().add(new QuerySelectField(field.getString("alias"), text(field.get("name"), field.getString("alias"))));
        }
        return queryType;
    }

    private void control(String key, String type, LocaleString name, String parent, JSONObject attributes) {
        ControlAp<?> control = element(new ControlAp<>(), key, key, name, null);
        control.setType(type);
        control.setParentId(parent);
        if (attributes != null) {
            control.getAttributes().putAll(attributes);
        }
        form.getItems().add(control);
    }

    private static <T extends AbstractElement> T element(T element, String id, String key, LocaleString name, String parentId) {
        element.setId(id);
        element.setKey(key);
        element.setName(name);
        if (element instanceof kd.bos.metadata.entity.EntityItem) {
            ((kd.bos.metadata.entity.EntityItem<?>) element).setParentId(parentId);
        }
        return element;
    }

    private static <T extends DynamicProperty> T prop(T prop, String name, String alias, LocaleString displayName) {
        prop.setName(name);
        prop.setAlias(alias);
        prop.setDisplayName(displayName);
        return prop;
    }

    /** The app's id and number, either given; the other is looked up among bos_devportal_bizapp records. */
    private static String[] app(String appId, String appNumber) {
        for (DynamicObject app : MemoryStore.all("bos_devportal_bizapp")) {
            String id = app.getString("id");
            String number = app.getString("number");
            if (id.equals(appId) || id.equals(appNumber) || (number != null && (number.equals(appId) || number.equals(appNumber)))) {
                return new String[] {id, number};
            }
        }
        return new String[] {or(appId, appNumber), or(appNumber, appId)};
    }

    static LocaleString text(Object value, String fallback) {
        if (value instanceof Map) {
            LocaleString text = new LocaleString();
            ((Map<?, ?>) value).forEach((lang, v) -> text.put(String.valueOf(lang), String.valueOf(v)));
            return text;
        }
        return new LocaleString(value == null ? fallback : value.toString());
    }

    private static Iterable<JSONObject> list(JSONArray array) {
        return array == null ? new JSONArray().toJavaList(JSONObject.class) : array.toJavaList(JSONObject.class);
    }

    private static String or(String value, String fallback) {
        return value == null || value.isEmpty() ? fallback : value;
    }

    private static Object create(Class<?> type) {
        try {
            return type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void type(Class<?> prop, Class<?> field, String... kinds) {
        for (String kind : kinds) {
            TYPES.put(kind, new Class<?>[] {prop, field});
        }
    }
}
