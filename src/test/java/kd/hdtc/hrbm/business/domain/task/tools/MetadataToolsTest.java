/*
 * Checks, against records loaded into the in-memory store from a JSON fixture, two things: that
 * the metadata service finds app and form records and deletes form metadata with or without the
 * entity's records, and that the number service prefixes entity numbers with the current ISV and
 * shortens long ones. Both services are static instances obtained once from ServiceFactory. The
 * fixture is loaded before all tests and loaded again partway through the first test, after a
 * deletion.
 */
package kd.hdtc.hrbm.business.domain.task.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.orm.MemoryStore;
import kd.hdtc.hrbm.business.TestData;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.task.tools.impl.MassMaintenanceNumberGenerateDomainServiceImpl;

/** J26: metadata queries and deletion, numbers generated for new metadata. */
class MetadataToolsTest {
    private static final IMetadataDomainService METADATA = ServiceFactory.getService(IMetadataDomainService.class);
    private static final INumberGenerateDomainService NUMBERS = ServiceFactory.getService(INumberGenerateDomainService.class);
    /**
     * The key under which each per-source result map holds the generated main entity number.
     */
    private static final String MAIN = INumberGenerateDomainService.CURRENT_ENTITY_NUMBER_FUNC_COIN;

    @BeforeAll
    static void load() {
        TestData.load("j20-records.json");
    }

    @Test
    void metadataQueriedAndDeletedWithOrWithoutTable() {
        DynamicObject[] apps = METADATA.getBosFormBizAppNumberByBizAppIds(Collections.singleton("APP1"));
        assertEquals("j20app", apps[0].getString("number"));
        // "nope" has no form metadata, so the result holds only the one found form, not a null
        // slot for the unknown number.
        DynamicObject[] forms = METADATA.getBosFormMetaByEntityNumbers(Arrays.asList("j20_emp", "nope"));
        assertEquals(1, forms.length);
        assertEquals("APP1", forms[0].getString("bizappid"));

        // Deleting metadata for a number that has none is expected not to throw.
        METADATA.deleteMetadata("nope", true);
        // With false, only the metadata goes: its stored row and id lookup disappear, but the
        // three j20_emp records remain.
        METADATA.deleteMetadata("j20_emp", false);
        assertNull(MemoryStore.load("bos_formmeta", "META1"));
        assertNull(MetadataDao.getIdByNumber("j20_emp", MetaCategory.Form));
        assertEquals(3, MemoryStore.all("j20_emp").size());
        // Reloading brings the metadata back so the second deletion, with true, can be shown to
        // empty the entity's records as well.
        TestData.load("j20-records.json");
        METADATA.deleteMetadata("j20_emp", true);
        assertNull(MemoryStore.load("bos_formmeta", "META1"));
        assertTrue(MemoryStore.all("j20_emp").isEmpty());
    }

    @Test
    void numbersPrefixedWithTheIsvAndCut() {
        // The three inputs are a plain number, a number already carrying the prefix, and one that
        // is too long. The prefix is added once and never doubled. For the 27-character number,
        // the result is built as "demoisv_" (8 characters), the first 6 characters "a_very", the
        // last 5 "ber_x", and 27 mod 10 = 7, which makes 20 characters.
        Map<String, Map<String, String>> numbers = NUMBERS.generateMulBySourceNumber(
            new HashSet<>(Arrays.asList("person", "demoisv_dept", "a_very_long_entity_number_x")));
        assertEquals("demoisv_person", numbers.get("person").get(MAIN));
        assertEquals("demoisv_dept", numbers.get("demoisv_dept").get(MAIN));
        // 20 at most: prefix kept, head and tail of the rest, its length mod 10
        assertEquals("demoisv_a_veryber_x7", numbers.get("a_very_long_entity_number_x").get(MAIN));
        // The overload taking an extra map, given an empty one, yields the same single main
        // number.
        assertEquals(Collections.singletonMap(MAIN, "demoisv_person"),
            NUMBERS.generateMulBySourceNumber(Collections.singleton("person"), new HashMap<>()).get("person"));
        // An empty source set gives null, not an empty map.
        assertNull(NUMBERS.generateMulBySourceNumber(Collections.emptySet()));

        // the mass maintenance numbers: main number renamed, derived numbers from the final main number
        Map<String, String> mass = new MassMaintenanceNumberGenerateDomainServiceImpl()
            .generateMulBySourceNumber(Collections.singleton("HRPI_Person")).get("HRPI_Person");
        // As asserted, the mass maintenance generator turns "HRPI_Person" into lower case with
        // hspm in place of hrpi. It builds "query" and "_tab" onto that final main number, not
        // onto the source.
        assertEquals("demoisv_hspm_person", mass.get(MAIN));
        assertEquals("demoisv_hspm_personquery", mass.get("query"));
        assertEquals("demoisv_hspm_person_tab", mass.get("tab"));

        String isv = System.getProperty("kd.isv");
        // Under the ISV kingdee, the number is expected back unchanged, with no prefix added.
        System.setProperty("kd.isv", "kingdee");
        try {
            assertEquals("person", NUMBERS.generateMulBySourceNumber(Collections.singleton("person")).get("person").get(MAIN));
        } finally {
            System.setProperty("kd.isv", isv);
        }
    }
}
