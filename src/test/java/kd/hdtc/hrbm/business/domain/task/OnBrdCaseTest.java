/*
 * Drives one candidate logic entity through the onboarding publish flow in a single test, checking
 * the operations each run records and what it leaves in the in-memory store and metadata registry.
 * The steps share state: each effect call reads and writes MemoryStore, so later assertions depend
 * on the pages, config and cards the earlier calls left, and the steps must run in this order.
 * Between runs the test edits the scenario's stored caserule, which switches the display from
 * cards to table and later to single-line. The helpers conf and cards read the single onboarding
 * config and the entity's card rows after each run.
 */
package kd.hdtc.hrbm.business.domain.task;

import static kd.hdtc.hrbm.business.domain.task.TaskDetails.detailOps;
import static kd.hdtc.hrbm.business.domain.task.TaskDetails.ops;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.orm.MemoryStore;
import kd.hdtc.hrbm.business.TestData;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.model.IBizModelManageDomainService;

/** J14: a candidate entity published for onboarding as cards, republished unchanged, then as a table, then cancelled, then single-line. */
class OnBrdCaseTest {
    /**
     * Primary key of the hrbm_logicentity row passed to every effect call and used by cards to
     * filter card rows.
     */
    private static final long ENTITY = 3000000000503L;

    @Test
    void publishesRepublishesAndCancelsOnboarding() {
        // The fixture is loaded inside the test because the steps below rely on the store changing
        // within this one method.
        TestData.load("j14-onboarding.json");
        IBizModelManageDomainService service = ServiceFactory.getService(IBizModelManageDomainService.class);
        // Each step loads the logic entity row again before calling effect, so it sees what
        // earlier runs saved.
        assertTrue(service.effect(MemoryStore.load("hrbm_logicentity", ENTITY), 2060L));
        // No earlier config: nothing to delete; multi-record cards only.
        assertEquals(ops(1000065, 1000066, 1000067, 1000070, 1000071, 1000072), detailOps(3000000000703L));
        // conf asserts there is exactly one onboarding config, so a second config created by a
        // later run would fail there.
        DynamicObject conf = conf();
        String cardEdit = conf.getString("editinfo");
        // The card edit page's registered type must carry the entity's field kdtest_c1.
        assertNotNull(MetadataDao.registered(cardEdit).type.getProperties().get("kdtest_c1"));
        assertNotNull(MetadataDao.registered(conf.getString("viewinfo")));
        assertNotNull(MetadataDao.registered(conf.getString("showinfo")));
        // The three display values are compared as one list; showtype follows the caserule, as the
        // table step shows by editing only that rule.
        assertEquals(Arrays.asList(true, "card", "2"), Arrays.asList(conf.getBoolean("ismul"), conf.getString("showtype"),
            conf.getString("showcols")));
        // Four permission relations after the first publish; the cancel step expects none.
        assertEquals(4, MemoryStore.all("hrcs_permrelat").size());
        assertEquals(cardEdit, MemoryStore.all("hrcs_entityforbid").get(0).getString("entitytypeid"));
        assertEquals(cardEdit, cards().get(0).getString("metanumber"));

        // Same display settings: nothing is deleted.
        assertTrue(service.effect(MemoryStore.load("hrbm_logicentity", ENTITY), 2060L));
        assertEquals(ops(1000065, 1000066, 1000067, 1000070, 1000071, 1000072), detailOps(3000000000703L));

        // Shown as a table: the card pages and their relations go, table pages come, the config is updated in place.
        DynamicObject manage = MemoryStore.load("hrbm_extcasemanage", 3000000000703L);
        // Every occurrence of the text card in the stored caserule becomes table; nothing else in
        // the scenario changes.
        manage.set("caserule", manage.getString("caserule").replace("card", "table"));
        MemoryStore.save(manage);
        assertTrue(service.effect(MemoryStore.load("hrbm_logicentity", ENTITY), 2060L));
        // Compared with the first run, 1000001 appears and 1000068 and 1000069 take the place of
        // 1000065 to 1000067, while the last three operations are unchanged.
        assertEquals(ops(1000001, 1000068, 1000069, 1000070, 1000071, 1000072), detailOps(3000000000703L));
        // Both the stored entity object and the registry entry of the old card edit page must be
        // gone.
        assertNull(MemoryStore.load("bos_entityobject", cardEdit));
        assertNull(MetadataDao.registered(cardEdit));
        DynamicObject tableConf = conf();
        assertEquals(conf.getPkValue(), tableConf.getPkValue());
        assertEquals("table", tableConf.getString("showtype"));
        String tableEdit = tableConf.getString("editinfo");
        assertNotNull(MetadataDao.registered(tableEdit));
        assertTrue(MemoryStore.all("hrcs_entityforbid").stream().noneMatch(f -> cardEdit.equals(f.getString("entitytypeid"))));
        // cards filters by ENTITY, so exactly one card row remains and it now names the table edit
        // page.
        assertEquals(1, cards().size());
        assertEquals(tableEdit, cards().get(0).getString("metanumber"));

        // Cancelled: config disabled, pages, relations and the card removed.
        assertTrue(service.effect(MemoryStore.load("hrbm_logicentity", ENTITY), 2070L));
        // The cancel run is recorded against scenario 3000000000704, not the 3000000000703 used by
        // the publishing runs.
        assertEquals(ops(1000001, 1000073), detailOps(3000000000704L));
        // The config row is loaded by the table config's key and only its enable flag is expected
        // to change to "0".
        assertEquals("0", MemoryStore.load("hom_peronbrdinfoconf", tableConf.getPkValue()).getString("enable"));
        assertNull(MemoryStore.load("bos_entityobject", tableEdit));
        assertTrue(MemoryStore.all("hrcs_permrelat").isEmpty());
        assertTrue(MemoryStore.all("hrcs_entityforbid").isEmpty());
        assertTrue(cards().isEmpty());

        // Single-line: the config keeps no display type, and publishing again reports a change.
        manage = MemoryStore.load("hrbm_extcasemanage", 3000000000703L);
        // The caserule is replaced whole with a JSON holding only primaryKey and ismul "0".
        manage.set("caserule", "{\"primaryKey\": 3000000000503, \"ismul\": \"0\"}");
        MemoryStore.save(manage);
        assertTrue(service.effect(MemoryStore.load("hrbm_logicentity", ENTITY), 2060L));
        // The second call is the one under test: with no display type stored, an unchanged
        // republish still returns true.
        assertTrue(service.effect(MemoryStore.load("hrbm_logicentity", ENTITY), 2060L));
        // contains rather than equals, so only the presence of 1000001 is pinned, not the whole
        // operation list.
        assertTrue(detailOps(3000000000703L).contains(1000001L));
    }

    /**
     * Returns the only hom_peronbrdinfoconf row, failing the test if the store holds zero or
     * several.
     */
    private static DynamicObject conf() {
        List<DynamicObject> confs = MemoryStore.all("hom_peronbrdinfoconf");
        assertEquals(1, confs.size());
        return confs.get(0);
    }

    /**
     * Card rows of ENTITY only; rows of other logic entities are ignored, and an empty list is a
     * valid result after cancel.
     */
    private static List<DynamicObject> cards() {
        return MemoryStore.all("hrbm_entitycardentry").stream().filter(c -> c.getLong("logicentity.id") == ENTITY)
            .collect(Collectors.toList());
    }


}
