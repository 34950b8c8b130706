/*
 * Runs the attendance formula service in three ordered steps over j30-wtcformula.json. Step one
 * refreshes local formula groups and rules from the remote ones and lists configs. Step two syncs
 * configs as retrieval models through DispatchServiceHelper, and step three saves and deletes
 * configs. The steps share MemoryStore state, so the order annotation is required: step two marks
 * 901 and 902 synced and leaves 904 unsynced, and step three relies on that when it replaces
 * unsynced rows.
 */
package kd.hdtc.hrbm.business.domain.extcase;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.MemoryStore;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.hdtc.hrbm.business.TestData;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.extcase.wtc.IWtcFormulaConfigDomainService;

/** J30: attendance formula groups, rules and configs, synced to the attendance retrieval service. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class WtcFormulaConfigTest {
    private static final IWtcFormulaConfigDomainService SERVICE = ServiceFactory.getService(IWtcFormulaConfigDomainService.class);

    @BeforeAll
    static void load() {
        TestData.load("j30-wtcformula.json");
    }

    private static DynamicObject config(long id) {
        // Reads the stored config row straight from MemoryStore, so each assertion sees the state
        // after the latest service call.
        return MemoryStore.load("hrbm_wtcformulaconfig", id);
    }

    private static List<Object> ids(Object[] records) {
        // Maps records to primary keys keeping their order, so list comparisons check order too.
        return Arrays.stream(records).map(r -> ((DynamicObject) r).getPkValue()).collect(Collectors.toList());
    }

    @Test
    @Order(1)
    void groupsAndRulesMirrorTheRemoteOnesAndConfigsListOldestFirst() {
        // Both refreshes return true and mirror remote groups 801 and 802 and rule 811. Local
        // group 899 with number LOCAL is still there after the refresh.
        assertTrue(SERVICE.getAndRefreshRetrievalGroup());
        assertTrue(SERVICE.getAndRefreshRetrievalRule());
        assertEquals("G1", MemoryStore.load("hrbm_wtcfmlgroup", 801L).getString("number"));
        assertEquals("Group 2", MemoryStore.load("hrbm_wtcfmlgroup", 802L).getString("name"));
        assertEquals("LOCAL", MemoryStore.load("hrbm_wtcfmlgroup", 899L).getString("number"));
        assertEquals("R1", MemoryStore.load("hrbm_wtcfmlrule", 811L).getString("number"));

        // With false only 903 is listed; with true all four come back in the order 903, 901, 902,
        // 904.
        assertEquals(Collections.singletonList(903L), ids(SERVICE.getWtcFormulaConfigDataArr(false)));
        assertEquals(Arrays.asList(903L, 901L, 902L, 904L), ids(SERVICE.getWtcFormulaConfigDataArr(true)));

        // Item code hrpi_taken_x is reported as existing and hrpi_none as not, and retrieval is
        // reported open.
        assertTrue(SERVICE.validateItemExist("hrpi_taken_x"));
        assertFalse(SERVICE.validateItemExist("hrpi_none"));
        assertTrue(SERVICE.isRetrievalOpen());
    }

    @Test
    @Order(2)
    @SuppressWarnings("unchecked")
    void syncSendsModelsWithFiltersRenamesCollidingCodesAndMarksConfigsSynced() {
        // A collection holding config 903 serves as the entry rows passed along with the sync
        // call.
        DynamicObjectCollection entries = new DynamicObjectCollection(MemoryStore.type("hrbm_wtcformulaconfig"), null);
        entries.add(config(903));
        // The entry row gets the code hrpi_pereduexp_school. The item sent for 902 is then
        // expected with that code plus an underscore and four digits.
        entries.get(0).set("number", "hrpi_pereduexp_school");
        // CALLS records each dispatch, and clearing it makes index 0 the call made by this sync.
        DispatchServiceHelper.CALLS.clear();
        // A successful sync returns null rather than a message.
        assertNull(SERVICE.syncToWtcFormulaConfig(Arrays.asList(config(901), config(902)), entries));

        // The first argument of the first dispatch is the list of model maps, 901's first and
        // 902's second.
        List<Map<String, Object>> sent = (List<Map<String, Object>>) ((List<Object>) DispatchServiceHelper.CALLS.get(0).get("args")).get(0);
        Map<String, Object> gender = sent.get(0);
        assertEquals("hrpi_person_gender_id", gender.get("itemCode"));
        assertEquals("gender.id", gender.get("fieldId"));
        // The gender model carries field id gender.id and parent group 801, with four filters in
        // fixed order ending at boid.
        assertEquals(801L, gender.get("itemParentId"));
        List<Object> genderFilters = ((List<Object>) gender.get("retrievalBusinessModelFilterInfoList")).stream()
            .map(f -> ((Map<String, Object>) f).get("fieldId")).collect(Collectors.toList());
        assertEquals(Arrays.asList("initstatus", "datastatus", "iscurrentversion", "boid"), genderFilters);
        String school = (String) sent.get(1).get("itemCode");
        assertTrue(school.matches("hrpi_pereduexp_school_\\d{4}"), school);
        // The school model gets five filters instead of four.
        assertEquals(5, ((List<Object>) sent.get(1).get("retrievalBusinessModelFilterInfoList")).size());

        // A synced config gets cusstatus 1 and stores the code that was sent, including the
        // suffixed one.
        assertEquals("1", config(901).getString("cusstatus"));
        assertEquals("hrpi_person_gender_id", config(901).getString("number"));
        assertEquals(school, config(902).getString("number"));

        // a code the attendance app already has: its message comes back and the config stays unsynced
        assertEquals("item hrpi_taken_x exists", SERVICE.syncToWtcFormulaConfig(Collections.singletonList(config(904)), entries));
        assertEquals("0", config(904).getString("cusstatus"));
        // An empty list of configs also returns null.
        assertNull(SERVICE.syncToWtcFormulaConfig(Collections.emptyList(), entries));
    }

    @Test
    @Order(3)
    void saveReplacesUnsyncedConfigsOnlyAndDeleteTakesOneRow() {
        // The rows hold one new unsynced row for prop 103 plus config 901, which is synced.
        DynamicObjectCollection rows = new DynamicObjectCollection(MemoryStore.type("hrbm_wtcformulaconfig"), null);
        DynamicObject fresh = rows.addNew();
        fresh.set("number", "new1");
        fresh.set("prop", MemoryStore.load("hrbm_prop", 103L));
        fresh.set("cusstatus", "0");
        rows.add(config(901));
        // Only the new row comes back, because 901 carries cusstatus 1 from the sync step.
        List<DynamicObject> saved = SERVICE.saveWtcFormulaConfigData(rows);
        assertEquals(1, saved.size());
        // the unsynced 904 is gone, synced 901-903 stay, the new row is added
        assertNull(config(904));
        // Four rows 901-904 before; 904 removed and new1 added leaves four.
        assertEquals(4, MemoryStore.all("hrbm_wtcformulaconfig").size());
        assertEquals(103L, saved.get(0).getLong("prop.id"));
        // An empty collection gives null, not an empty list.
        assertNull(SERVICE.saveWtcFormulaConfigData(new DynamicObjectCollection(MemoryStore.type("hrbm_wtcformulaconfig"), null)));

        // Id 0 matches no row, so the count stays at four; deleting 903 then removes that row.
        SERVICE.deleteEntryRowEntity(0L);
        assertEquals(4, MemoryStore.all("hrbm_wtcformulaconfig").size());
        SERVICE.deleteEntryRowEntity(903L);
        assertNull(config(903));
    }
}
