/*
 * Tests publishing a cadre info group and extending an existing one, against a fixture loaded once
 * and shared by both tests. The first test runs effect with the single-line rule, edits the case
 * rule stored in MemoryStore, and runs effect again to get multi-line pages. It checks the
 * recorded operations, the page registrations, view config groups, forbid rows and permission
 * relations after each run. Registrations are re-read after every effect, because effect replaces
 * or updates them in the store.
 */
package kd.hdtc.hrbm.business.domain.task;

import static kd.hdtc.hrbm.business.domain.task.InfoGroupRegistrations.dyviewpc;
import static kd.hdtc.hrbm.business.domain.task.InfoGroupRegistrations.groupIds;
import static kd.hdtc.hrbm.business.domain.task.InfoGroupRegistrations.reg;
import static kd.hdtc.hrbm.business.domain.task.TaskDetails.detailOps;
import static kd.hdtc.hrbm.business.domain.task.TaskDetails.details;
import static kd.hdtc.hrbm.business.domain.task.TaskDetails.ops;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.orm.MemoryStore;
import kd.hdtc.hrbm.business.TestData;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.model.IBizModelManageDomainService;

/** J15: a cadre info group published single-line, then multi-line, and the extension of an existing cadre group. */
class CadreFileCaseTest {
    /**
     * Logic entity and case management record of the group published in the first test.
     */
    private static final long GROUP = 3000000001501L;
    private static final long MANAGE = 3000000001701L;

    @BeforeAll
    static void load() {
        TestData.load("j15-cadre-file.json");
    }

    @Test
    void publishesGroupSingleLineThenMultiLine() {
        IBizModelManageDomainService service = ServiceFactory.getService(IBizModelManageDomainService.class);
        // First run with the stored rule, which is single-line.
        assertTrue(service.effect(MemoryStore.load("hrbm_logicentity", GROUP), 2040L));
        assertEquals(ops(1000039, 1000047, 1000049, 1000052, 1000053), detailOps(MANAGE));
        List<DynamicObject> regs = registrations();
        // Management registrations of file types 1010 and 2010, one employee registration.
        assertEquals(3, regs.size());
        // Metadata number of the single-line page, taken from the 1010 registration with business
        // type "0".
        String single = dyviewpc(registrations(), 1010, "0");
        assertNotNull(MetadataDao.registered(single).type.getProperties().get("kdtest_c1"));
        // containsAll rather than equality, because the same view also receives the group from
        // extendsExistingGroupPages, which may run earlier on the shared store.
        assertTrue(groupIds("soebs_multiviewconfig", 3000000001801L).containsAll(reg(regs, 1010, "0")));
        assertEquals(reg(regs, 2010, "0"), groupIds("soebs_multiviewconfig", 3000000001802L));
        assertEquals(reg(regs, 1010, "1"), groupIds("hspm_multiviewconfigemp", 3000000001811L));
        List<DynamicObject> forbids = MemoryStore.all("hrcs_entityforbid");
        // Single-line publishing leaves one forbid row, for the single-line page.
        assertEquals(1, forbids.size());
        assertEquals(single, forbids.get(0).getString("entitytypeid"));
        // The forbid rows saved through the entity service are reported in the task result.
        assertTrue(detail(MANAGE, 1000053).getString("result").contains(forbids.get(0).getString("id")));
        assertEquals("1", MemoryStore.load("hrbm_extcasemanage", MANAGE).getString("cusstatus"));

        // Multi-line: card and dialog (parent soebs_dialogbase_dyv_extpl) pages, registrations updated in place.
        DynamicObject manage = MemoryStore.load("hrbm_extcasemanage", MANAGE);
        // Inserts isSingleLineTable false after each opening brace of the stored rule, so the next
        // effect builds multi-line pages.
        manage.set("caserule", manage.getString("caserule").replace("{", "{\"isSingleLineTable\":false,"));
        MemoryStore.save(manage);
        assertTrue(service.effect(MemoryStore.load("hrbm_logicentity", GROUP), 2040L));
        assertEquals(ops(1000040, 1000041, 1000047, 1000049, 1000052, 1000053), detailOps(MANAGE));
        // Still three registrations: the second run updates them rather than adding more.
        assertEquals(3, registrations().size());
        String multi = dyviewpc(registrations(), 1010, "0");
        // Dialog page of the first registration with business type "0".
        String dialog = registrations().stream().filter(r -> "0".equals(r.getString("businesstype"))).findFirst().get().getString("dialogpc");
        assertNotNull(MetadataDao.registered(multi));
        assertNotNull(MetadataDao.registered(dialog));
        // The permission relation links the multi-line page and, in its first entry row, the
        // dialog page.
        DynamicObject perm = MemoryStore.all("hrcs_permrelat").get(0);
        assertEquals(multi, perm.getString("entitytype.id"));
        assertEquals(dialog, perm.getDynamicObjectCollection("entryentity").get(0).getString("entitytypeid.id"));
        // Forbid rows grow from one to three after the multi-line run.
        assertEquals(3, MemoryStore.all("hrcs_entityforbid").size());
        // With a dialog, the attachment panel is configured in the view as an attachment field.
        assertEquals("3", MemoryStore.load("soebs_multiviewconfig", 3000000001801L).getDynamicObjectCollection("groupentity").stream()
            .flatMap(g -> g.getDynamicObjectCollection("fieldentity").stream())
            .filter(f -> "kdtest_att".equals(f.getString("field.number"))).findFirst().get().getString("fieldtype"));
    }

    @Test
    void extendsExistingGroupPages() {
        assertTrue(ServiceFactory.getService(IBizModelManageDomainService.class)
            .effect(MemoryStore.load("hrbm_logicentity", 3000000001502L), 2050L));
        // Single-row config: only the single-line page is extended.
        assertEquals(ops(1000042, 1000048, 1000049), detailOps(3000000001702L));
        assertNotNull(MetadataDao.registered("soebs_kdtest_cext_dv_ext").type.getProperties().get("kdtest_y1"));
        // The existing registration is reused, and its group lands in the configured view.
        assertEquals(1, MemoryStore.all("soebs_infogrouppagereg").stream()
            .filter(r -> "hrpi_kdtest_cext".equals(r.getString("pageinfo.id"))).count());
        assertTrue(groupIds("soebs_multiviewconfig", 3000000001801L).contains("3000000001951"));
    }

    /**
     * Detail of one operation; get() fails the test if that operation was not recorded.
     */
    private static DynamicObject detail(long manageId, long operate) {
        return details(manageId).stream().filter(d -> d.getLong("operate.id") == operate).findFirst().get();
    }

    /**
     * Registrations of the group published in the first test, read fresh from the store on each
     * call.
     */
    private static List<DynamicObject> registrations() {
        return MemoryStore.all("soebs_infogrouppagereg").stream()
            .filter(r -> "hrpi_kdtest_cgrp".equals(r.getString("pageinfo.id"))).collect(Collectors.toList());
    }
}
