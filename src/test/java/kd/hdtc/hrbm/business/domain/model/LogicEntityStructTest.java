/*
 * Registers two host entities in the metadata cache from inline JSON and seeds the store so
 * j7_dept is already a logic entity with a relation row and a primary id prop. It then runs
 * structLogicEntityAndRel and structPropAndRel on j7_emp and checks the records they write. These
 * are the logic entity, its relation row carrying the table alias, one prop per field, and a prop
 * relation from the basedata field to dept's primary prop. The props are built from the logic
 * entity returned by the first call, and deptKey is saved beforehand so the relation has a target.
 */
package kd.hdtc.hrbm.business.domain.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.orm.MemoryStore;
import kd.hdtc.hrbm.business.common.ServiceFactory;

/** J7: a platform entity registered as a logic entity, its relation row and its props. */
class LogicEntityStructTest {
    @Test
    void structsLogicEntityRelationAndProps() {
        EntityMetadataCache.loadHostMetadata(JSON.parseArray("[{number: 'j7_dept', name: '部门', modelType: 'BaseFormModel',"
            + " fields: [{key: 'name', type: 'text', name: '名称'}]},"
            + " {number: 'j7_emp', name: '员工', alias: 't_j7_emp', fields: ["
            + "  {key: 'title', type: 'text', name: '职务', maxLength: 50, mustInput: true},"
            + "  {key: 'salary', type: 'decimal', name: '薪资', scale: 3},"
            + "  {key: 'dept', type: 'basedata', name: '部门', baseEntity: 'j7_dept'},"
            + "  {key: 'level', type: 'combo', name: '级别', items: [{value: 'A', name: '甲'}]},"
            + "  {key: 'remark', type: 'mulilangtext', name: '备注'}, {key: 'calc', type: 'text', alias: ''},"
            + "  {key: 'since', type: 'date', name: '入职'}, {key: 'age', type: 'integer', name: '年龄'}]}]"));
        // The base entity is already a logic entity with its primary prop; "deleted" never set reads as false.
        DynamicObject dept = save("hrbm_logicentity", "number", "j7_dept", "enable", "1");
        // The relation row links the dept logic entity to its metadata number j7_dept.
        save("hrbm_logicentityrel", "logicentity", dept, "metadatanum", "j7_dept");
        DynamicObject deptKey = save("hrbm_prop", "logicentity", dept, "propkey", "id", "primary", true,
            "enable", "1");

        MainEntityType type = EntityMetadataCache.getDataEntityType("j7_emp");
        // The returned record supplies the logic entity that structPropAndRel attaches each prop
        // to.
        DynamicObject logicEntity = ServiceFactory.getService(ILogicEntityDomainService.class)
            .structLogicEntityAndRel("j7_emp", "0", type, "77");
        ServiceFactory.getService(IPropDomainService.class).structPropAndRel(type, logicEntity);

        long id = logicEntity.getLong("id");
        DynamicObject stored = MemoryStore.load("hrbm_logicentity", id);
        assertEquals("j7_emp", stored.getString("number"));
        assertEquals("员工", stored.getString("name"));
        // The last argument, "77", is stored as the bizobj reference.
        assertEquals(77L, stored.getLong("bizobj"));
        List<DynamicObject> rels = rows("hrbm_logicentityrel", "logicentity", id);
        assertEquals(1, rels.size());
        // The table column comes from the entity's alias.
        assertEquals("t_j7_emp", rels.get(0).getString("table"));
        assertEquals("j7_emp", rels.get(0).getString("metadatanum"));

        Map<String, DynamicObject> props = rows("hrbm_prop", "logicentity", id).stream()
            .collect(Collectors.toMap(prop -> prop.getString("propkey"), Function.identity()));
        // calc, the only field with an empty alias, gets no prop, while id gets one although no
        // field declares it.
        assertEquals(new HashSet<>(Arrays.asList("id", "title", "salary", "dept", "level", "remark", "since", "age")), props.keySet());
        assertEquals("DateField", props.get("since").getString("fieldtype"));
        assertEquals("IntegerField", props.get("age").getString("fieldtype"));
        assertTrue(props.get("remark").getBoolean("multilang"));
        assertEquals("ComboField", props.get("level").getString("fieldtype"));
        assertTrue(props.get("id").getBoolean("primary"));
        // In both examples the table column is the key with an "f" in front: id gives fid, dept
        // gives fdept.
        assertEquals("fid", props.get("id").getString("tablefield"));
        assertEquals("TextField", props.get("title").getString("fieldtype"));
        assertTrue(props.get("title").getBoolean("must"));
        // maxLength from the metadata is stored as MaxLength in the prop's fieldconfig JSON.
        assertEquals(50, JSON.parseObject(props.get("title").getString("fieldconfig")).getIntValue("MaxLength"));
        // A prop number joins the entity number and the key with a dot.
        assertEquals("j7_emp.salary", props.get("salary").getString("number"));
        assertEquals(3, JSON.parseObject(props.get("salary").getString("fieldconfig")).getIntValue("scale"));
        assertEquals("fdept", props.get("dept").getString("tablefield"));
        // A basedata prop's fieldconfig value is the metadata id of its base entity.
        assertEquals(MetadataDao.getIdByNumber("j7_dept", MetaCategory.Entity),
            JSON.parseObject(props.get("dept").getString("fieldconfig")).getString("value"));

        // Exactly one relation row starts at the dept prop, and it points to dept's primary prop
        // with type A2.
        List<DynamicObject> propRels = rows("hrbm_proprel", "sourceprop", props.get("dept").getLong("id"));
        assertEquals(1, propRels.size());
        assertEquals(deptKey.getLong("id"), propRels.get(0).getLong("targetprop"));
        assertEquals("A2", propRels.get(0).getString("reltype"));
    }

    /**
     * values alternates field name and value, so it must have an even length; an odd length makes
     * values[i + 1] throw.
     */
    private static DynamicObject save(String entity, Object... values) {
        DynamicObject record = new DynamicObject(new DynamicObjectType(entity));
        for (int i = 0; i < values.length; i += 2) {
            record.set((String) values[i], values[i + 1]);
        }
        // Callers use the returned record to get its id.
        return MemoryStore.save(record);
    }

    private static List<DynamicObject> rows(String entity, String field, long value) {
        // Compares as primitive longs, so any stored number type is matched by its numeric value.
        return MemoryStore.all(entity).stream().filter(row -> row.getLong(field) == value).collect(Collectors.toList());
    }
}
