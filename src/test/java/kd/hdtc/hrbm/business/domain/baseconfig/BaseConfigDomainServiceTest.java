/*
 * Tests IBaseConfigDomainService against records written to the in-memory store. The preset
 * hrbm_baseconfig rows are deleted first and four settings are saved. The tests then assert
 * single-key reads, multi-key reads, split value sets, the copy-button check and the business
 * model button names. The saved values are chosen to cover edge cases: a repeated entry, an empty
 * entry and an entry with a leading space.
 */
package kd.hdtc.hrbm.business.domain.baseconfig;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.MemoryStore;
import kd.hdtc.hrbm.business.common.ServiceFactory;

/** J4: settings saved as hrbm_baseconfig records, read back through IBaseConfigDomainService. */
class BaseConfigDomainServiceTest {
    /**
     * Obtained once through ServiceFactory and shared by all tests, including those in the nested
     * classes.
     */
    private static final IBaseConfigDomainService SERVICE = ServiceFactory.getService(IBaseConfigDomainService.class);

    @BeforeAll
    static void saveSettings() {
        // Removes every existing row, so the assertions see only the four settings saved below.
        List<Object> presetIds = MemoryStore.all("hrbm_baseconfig").stream().map(DynamicObject::getPkValue)
            .collect(Collectors.toList());
        MemoryStore.delete("hrbm_baseconfig", presetIds);
        // Contains a repeat and an empty element between the two adjacent commas, which the
        // split-set tests rely on.
        save("PROP_BLACK", "creator,modifier,,creator");
        save("SHOW_COPY_OP_BIZ_OBJ_LIST", "hrpi_person,hrpi_employee");
        save("SHOW_BIZMODEL_OP_IM_BATCH_EXPORT", "hrpi_person,hbpm_position");
        // The space before hrpi_person makes this entry differ from hrpi_person, which the
        // untrimmed-entries test depends on.
        save("SHOW_BIZMODEL_OP_COPY", "hbpm_position, hrpi_person");
    }

    private static void save(String number, String value) {
        // Builds a bare hrbm_baseconfig record with only number and value filled in.
        DynamicObject record = new DynamicObject(new DynamicObjectType("hrbm_baseconfig"));
        record.set("number", number);
        record.set("value", value);
        MemoryStore.save(record);
    }

    @Test
    void readsSavedValuesAndGivesEmptyForKeysWithoutRecord() {
        assertEquals("hrpi_person,hrpi_employee", SERVICE.getValueByKey("SHOW_COPY_OP_BIZ_OBJ_LIST"));
        // A missing key and an empty key both give an empty string rather than null.
        assertEquals("", SERVICE.getValueByKey("NO_SUCH_KEY"));
        assertEquals("", SERVICE.getValueByKey(""));
        // Keys without a record are left out of the map rather than mapped to an empty string.
        assertEquals(Collections.singletonMap("PROP_BLACK", "creator,modifier,,creator"),
            SERVICE.getValueByKeyList(Arrays.asList("PROP_BLACK", "NO_SUCH_KEY")));
        assertTrue(SERVICE.getValueByKeyList(Collections.emptyList()).isEmpty());
        assertTrue(SERVICE.getValueSetByKey("NO_SUCH_KEY", ",").isEmpty());
    }

    @Nested
    class SplitSet {
        @Test
        void keepsFirstOrderAndDropsRepeats() {
            // Splitting "creator,modifier,,creator" gives four parts. The set keeps the first-seen
            // order and one copy of each, so the result is creator, modifier and the empty string.
            assertEquals(Arrays.asList("creator", "modifier", ""),
                Arrays.asList(SERVICE.getValueSetByKey("PROP_BLACK", ",").toArray()));
            // getPropBlackList must equal the PROP_BLACK value split on a comma.
            assertEquals(SERVICE.getValueSetByKey("PROP_BLACK", ","), SERVICE.getPropBlackList());
        }

        @Test
        void treatsTheSeparatorAsRegexAndNeedsOne() {
            // The separator is treated as a regular expression, so the character class splits on
            // either a comma or a semicolon.
            assertEquals(new HashSet<>(Arrays.asList("hrpi_person", "hrpi_employee")),
                SERVICE.getValueSetByKey("SHOW_COPY_OP_BIZ_OBJ_LIST", "[,;]"));
            // An empty separator gives an empty set rather than one entry per character.
            assertTrue(SERVICE.getValueSetByKey("PROP_BLACK", "").isEmpty());
        }

        @Test
        void copyButtonMatchesExactly() {
            assertTrue(SERVICE.isShowCopyBtn("hrpi_employee"));
            // Matching is case-sensitive, and an empty name matches nothing.
            assertFalse(SERVICE.isShowCopyBtn("HRPI_EMPLOYEE"));
            assertFalse(SERVICE.isShowCopyBtn(""));
        }
    }

    @Nested
    class BizModelButtons {
        @Test
        void namesButtonsWithoutPrefixUnderscoresAndCase() {
            // hbpm_position appears in both SHOW_BIZMODEL_OP_IM_BATCH_EXPORT and
            // SHOW_BIZMODEL_OP_COPY. Removing the SHOW_BIZMODEL_OP_ prefix and the underscores and
            // lowering the case gives imbatchexport and copy.
            assertEquals(new HashSet<>(Arrays.asList("imbatchexport", "copy")),
                SERVICE.getBizModelManageShowBtnList("hbpm_position"));
        }

        @Test
        void untrimmedEntriesDoNotMatch() {
            // hrpi_person is in the export list but appears as " hrpi_person" in the copy list,
            // and the leading space stops it matching, so only imbatchexport is returned.
            assertEquals(Collections.singleton("imbatchexport"), SERVICE.getBizModelManageShowBtnList("hrpi_person"));
        }

        @Test
        void unknownOrEmptyObjectHasNoButtons() {
            // An object missing from every button setting, and the empty name, both get an empty
            // set.
            assertTrue(SERVICE.getBizModelManageShowBtnList("hrpi_unknown").isEmpty());
            assertTrue(SERVICE.getBizModelManageShowBtnList("").isEmpty());
        }
    }
}
