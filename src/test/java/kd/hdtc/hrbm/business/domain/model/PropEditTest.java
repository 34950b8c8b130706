/*
 * Tests the prop service and the prop relation service against records loaded once from a JSON
 * fixture into MemoryStore. Both services are fetched in the setup and shared by every test. Tests
 * run in method-name order, so the two read-only tests see the fixture unchanged and the save
 * test, which writes props and relations, runs last. Within the save test the steps form a chain:
 * savePropAndPropRel writes generated ids back into the form rows, and those same rows then drive
 * saveCopyProRel and the final batchSaveProp.
 */
package kd.hdtc.hrbm.business.domain.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.MemoryStore;
import kd.hdtc.hrbm.business.TestData;
import kd.hdtc.hrbm.business.common.ServiceFactory;

/** J9: editing a logic entity's fields (the saving test runs last). */
@TestMethodOrder(MethodOrderer.MethodName.class)
class PropEditTest {
    /**
     * Set in the setup after the fixture is loaded; static so every test method shares the same
     * service instances.
     */
    private static IPropDomainService props;
    private static IPropRelPropDomainService rels;

    @BeforeAll
    static void load() {
        TestData.load("j9-props.json");
        props = ServiceFactory.getService(IPropDomainService.class);
        rels = ServiceFactory.getService(IPropRelPropDomainService.class);
    }

    @Test
    void keysAndIndexes() {
        DynamicObjectCollection rows = entries();
        // The form row counts toward the next key: the expected 021 to 023 mean the largest key
        // seen is 020, so the row's 014 does not raise the start.
        rows.addNew().set("epropkey", "abc_field014");
        // after the largest three-digit key of the stored enabled props (soft-deleted ones too) and the form's rows
        assertEquals(Arrays.asList("abc_field021", "abc_field022", "abc_field023"), props.getPropNumberList(3, 61L, rows));
        // A fresh, empty collection is passed here, so no form row counts and numbering starts at
        // 001 in the other key form.
        assertEquals(Arrays.asList("abc_b__emp_field001"), props.getPropNumberList(1, 61L, "j9_emp", "1", entries()));
        // after the largest index of the live props; an entity without props starts at 310
        assertEquals(Arrays.asList(340, 350), props.getPropIndexList(61L, 2));
        // Entity 63 and a null entity both have no props, so both start at 310.
        assertEquals(Arrays.asList(310, 320), props.getPropIndexList(63L, 2));
        assertEquals(Arrays.asList(310), props.getPropIndexList(null, 1));
    }

    @Test
    void queries() {
        // Lists are compared in order, so each query's sort order is part of what is checked, as
        // in the next lines, where 74 moves to the front.
        assertEquals(Arrays.asList(71L, 72L, 73L, 74L), ids(props.getPropInfobyLogicEntityId(61L)));
        assertEquals(Arrays.asList(71L, 72L, 73L), ids(props.getExcludeWhitePropInfobyLogicEntityId(61L)));
        assertEquals(Arrays.asList(74L, 71L, 72L, 73L, 75L), ids(props.getAllPropInfoByLogicEntityId(61L)));
        assertEquals(Arrays.asList(74L, 71L, 72L, 75L), ids(props.getPropByEntityIdAndExtends(61L)));
        assertEquals(1, rels.getProRelByEntityIdAndRelType(61L, "B1").size());
        assertEquals(0, rels.getProRelByEntityIdAndRelType(61L, "A2").size());
        // The first relation found for source prop 71 points at target 70; the save test relies on
        // this existing B1 relation.
        assertEquals(70L, rels.getPropRelPropInfoBySourcePropId(71L)[0].getLong("targetprop"));
    }

    @Test
    void saveAddsChangesAndSoftDeletes() {
        // Rows with an existing id change those props, id 0 marks a new prop, and prop 72 is left
        // out so that saving soft-deletes it.
        DynamicObjectCollection rows = entries();
        row(rows, 71L, "abc_field001", "甲改", "TextField", null);
        row(rows, 73L, "abc_field012", "丙改", "TextField", null);
        row(rows, 74L, "creator", "创建人", "TextField", null);
        row(rows, 0L, "abc_field003", "新文本", "TextField", null);
        // A base data field whose config names j9_dept; saving it is expected to add one A2
        // relation to target prop 70.
        row(rows, 0L, "abc_field004", "部门", "BasedataField", "{\"id\":\"j9_dept\",\"value\":\"x\"}");
        props.savePropAndPropRel(rows, 61L, "j9_emp");

        assertEquals("甲改", MemoryStore.load("hrbm_prop", 71L).getString("name"));
        // The stored number is the entity number, a dot and the field key.
        assertEquals("j9_emp.abc_field001", MemoryStore.load("hrbm_prop", 71L).getString("number"));
        assertEquals("丙", MemoryStore.load("hrbm_prop", 73L).getString("name"), "an extended prop stays");
        assertTrue(MemoryStore.load("hrbm_prop", 72L).getBoolean("deleted"), "a dropped prop is soft-deleted");
        assertFalse(MemoryStore.load("hrbm_prop", 74L).getBoolean("deleted"), "blacklisted props are not touched");
        // Saving writes the new ids back into the form rows at positions 3 and 4, which later
        // steps read.
        long newText = rows.get(3).getLong("id");
        long newRef = rows.get(4).getLong("id");
        DynamicObject added = MemoryStore.load("hrbm_prop", newText);
        assertEquals("j9_emp.abc_field003", added.getString("number"));
        assertEquals(61L, added.getLong("logicentity"));
        List<DynamicObject> a2 = MemoryStore.all("hrbm_proprel").stream()
            .filter(rel -> "A2".equals(rel.getString("reltype"))).collect(Collectors.toList());
        assertEquals(1, a2.size());
        assertEquals(newRef, a2.get(0).getLong("sourceprop"));
        assertEquals(70L, a2.get(0).getLong("targetprop"));

        // copied relations: a kept one stays single, a new one is added
        rows.get(0).set("otherImportProp", 70L);
        // Row 0 (prop 71) already has a B1 relation to 70, so it must not be duplicated; row 3
        // gets a new one.
        rows.get(3).set("otherImportProp", 70L);
        rels.saveCopyProRel(rows, rels.getProRelByEntityIdAndRelType(61L, "B1"));
        List<DynamicObject> b1 = MemoryStore.all("hrbm_proprel").stream()
            .filter(rel -> "B1".equals(rel.getString("reltype"))).collect(Collectors.toList());
        assertEquals(Arrays.asList(71L, newText), b1.stream().map(rel -> rel.getLong("sourceprop")).collect(Collectors.toList()));
        // a changed target replaces the old relation, a cleared one is deleted
        rows.get(0).set("otherImportProp", 0L);
        // Clearing row 0's target to 0 deletes its relation; changing row 3's target to 72
        // replaces its relation rather than adding a second one.
        rows.get(3).set("otherImportProp", 72L);
        rels.saveCopyProRel(rows, rels.getProRelByEntityIdAndRelType(61L, "B1"));
        assertEquals(Collections.singletonList(newText + ">72"), MemoryStore.all("hrbm_proprel").stream()
            .filter(rel -> "B1".equals(rel.getString("reltype")))
            .map(rel -> rel.getLong("sourceprop") + ">" + rel.getLong("targetprop")).collect(Collectors.toList()));

        // An empty list must be accepted without error and without writes.
        props.batchSaveProp(Collections.emptyList());
        DynamicObject changed = MemoryStore.load("hrbm_prop", newText);
        // Changing a stored record and saving it again persists the new index.
        changed.set("index", 990);
        props.batchSaveProp(Collections.singletonList(changed));
        assertEquals(990, MemoryStore.load("hrbm_prop", newText).getInt("index"));
    }

    /**
     * Each call builds a new hrbm_logicentity object, so every caller gets its own empty entry
     * collection.
     */
    private static DynamicObjectCollection entries() {
        return new DynamicObject(new DynamicObjectType("hrbm_logicentity")).getDynamicObjectCollection("entryentity");
    }

    /**
     * Every row gets the same eisv and proptype values; only id, key, name, type and config vary.
     */
    private static void row(DynamicObjectCollection rows, long id, String key, String name, String type, String config) {
        DynamicObject row = rows.addNew();
        row.set("id", id);
        row.set("epropkey", key);
        row.set("ename", name);
        row.set("fieldtype", type);
        row.set("fieldconfig", config);
        row.set("eisv", "abc");
        row.set("proptype", "10");
    }

    private static List<Long> ids(List<DynamicObject> records) {
        return records.stream().map(record -> record.getLong("id")).collect(Collectors.toList());
    }
}
