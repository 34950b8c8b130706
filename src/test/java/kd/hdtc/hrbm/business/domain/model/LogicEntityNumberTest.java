/*
 * Tests the logic-entity domain service against the j8 numbering fixture. It covers number
 * prefixes built from the app of a node or of an entity's metadata, serials issued per prefix
 * pair, the next index, checks for duplicate names and for numbers, the F7 filter for adding
 * entities, and where custom export columns are placed. All tests share the in-memory store loaded
 * once. numberPrefixAndSerial relies on serials handed out by its own earlier calls, so its
 * assertions must keep their order.
 */
package kd.hdtc.hrbm.business.domain.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrbm.business.TestData;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.common.exception.HRBMBizException;
import kd.hr.hies.business.export.ExportHeaderWriterFormat;

/** J8: numbering and checks of logic entities. */
class LogicEntityNumberTest {
    /**
     * Assigned in load, after the fixture has been loaded, rather than in the field initialiser.
     */
    private static ILogicEntityDomainService service;

    @BeforeAll
    static void load() {
        TestData.load("j8-numbering.json");
        service = ServiceFactory.getService(ILogicEntityDomainService.class);
    }

    @Test
    void numberPrefixAndSerial() {
        // the app of the logic entity's metadata, or the app mapped to the cloud of the node
        assertEquals("abc_hrpi_id_", service.getLogicEntityNumber(41L, "bizmode", 0L));
        // With open type "cloud" the prefix comes from the app mapped to cloud 11 and has no "id_"
        // part, unlike the bizmode case above.
        assertEquals("abc_hrpi_", service.getLogicEntityNumber(0L, "cloud", 11L));
        // An unknown logic entity gives an empty app id rather than an exception.
        assertEquals("", service.getLogicEntityAppId(99L, "bizmode", 0L));
        // Serials are four digits and counted per prefix/app pair: the first call gives 0001 and
        // the next 0002.
        assertEquals("0001", service.applyMaxIndex("abc", "hrpi", "0"));
        assertEquals("0002", service.applyMaxIndex("abc", "hrpi", "0"));
        // A passed value above the current serial (0020) is taken as the new serial; a lower one
        // (3) just advances it to 0021.
        assertEquals("0020", service.applyMaxIndex("abc", "hrpi", "0020"));
        assertEquals("0021", service.applyMaxIndex("abc", "hrpi", "3"));
        // A different app starts its own count at 0001.
        assertEquals("0001", service.applyMaxIndex("abc", "other", "0"));
        // A non-numeric value throws, and the next call still gives 0022, so the failed call used
        // up no serial.
        assertThrows(HRBMBizException.class, () -> service.applyMaxIndex("abc", "hrpi", "x"));
        assertEquals("0022", service.applyMaxIndex("abc", "hrpi", "0"));
    }

    @Test
    void indexAndChecks() {
        // the disabled entity's index 9 does not count
        assertEquals(8, service.getLogicEntityIndex(31L));
        // An unknown parent and a null parent both start at 1.
        assertEquals(1, service.getLogicEntityIndex(99L));
        assertEquals(1, service.getLogicEntityIndex(null));
        assertTrue(service.existsLogicEntityByPidAndName(41L, "子", 0L, 31L));
        // The same query is false once 42 is passed as the third argument.
        assertFalse(service.existsLogicEntityByPidAndName(41L, "子", 42L, 31L));
        assertFalse(service.existsLogicEntityByPidAndName(41L, "旧", 0L, 31L));
        assertFalse(service.existsLogicEntityByPidAndName(41L, "新", 0L, 31L));
        // Of these pairs only 1010_S with "20" is accepted; changing either part, or passing an
        // empty number, gives false.
        assertTrue(service.checkNumberIsEnable("1010_S", "20"));
        assertFalse(service.checkNumberIsEnable("1010_S", "10"));
        assertFalse(service.checkNumberIsEnable("1040_S", "20"));
        assertFalse(service.checkNumberIsEnable("", "20"));
    }

    @Test
    void addEntityF7OffersUnboundBaseFormsOfTheExtensionApps() {
        List<QFilter> filters = service.getAddEntityMetadataF7QFilter(41L);
        // The returned filters are run against bos_entityobject, as an F7 list would run them, to
        // see which metadata entries stay offered.
        List<String> offered = MemoryStore.query("bos_entityobject", filters.toArray(new QFilter[0]), "number")
            .stream().map(entity -> entity.getString("number")).collect(Collectors.toList());
        assertEquals(Arrays.asList("j8_b"), offered);
        // An unknown logic entity gives null, not an empty list.
        assertEquals(null, service.getAddEntityMetadataF7QFilter(99L));
    }

    @Test
    void customColumnsGoFirstAndLast() {
        ExportHeaderWriterFormat header = new ExportHeaderWriterFormat();
        header.getFields().add("name");
        ExportHeaderWriterFormat block = new ExportHeaderWriterFormat();
        block.setStartColNumber(5);
        header.getNext().add(block);
        Map<String, String> front = new LinkedHashMap<>();
        front.put("a", "甲");
        front.put("b", "乙");
        service.handleCustomColumn(header, front, java.util.Collections.singletonMap("z", "末"));
        // Front keys go before the existing fields in map insertion order (a LinkedHashMap keeps a
        // before b), and back keys go after them.
        assertEquals(Arrays.asList("a", "b", "name", "z"), header.getFields());
        // Each nested block's start column moves by the number of added columns: 5 + 3 = 8.
        assertEquals(8, block.getStartColNumber());
        assertEquals("varchar", ((Map<?, ?>) header.getProperties().get("z")).get("InputType"));
    }
}
