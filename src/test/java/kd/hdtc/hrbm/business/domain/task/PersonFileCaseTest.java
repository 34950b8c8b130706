/*
 * Publishes person info groups from one fixture and checks the pages, registrations and multi-view
 * groups the publish leaves. The fixture is loaded once for both tests, so they share MemoryStore
 * state; the first test publishes group 3000000000501 twice, editing the stored caserule and
 * trimming a template in between, and the second extends group 3000000000502. Registrations are
 * read through registrations, filtered to the hrpi_kdtest_grp page, and picked by file type and
 * business type with the InfoGroupRegistrations helpers. Each step compares the operations
 * recorded for its scenario with ops and detailOps.
 */
package kd.hdtc.hrbm.business.domain.task;

import static kd.hdtc.hrbm.business.domain.task.InfoGroupRegistrations.dyviewpc;
import static kd.hdtc.hrbm.business.domain.task.InfoGroupRegistrations.groupIds;
import static kd.hdtc.hrbm.business.domain.task.InfoGroupRegistrations.reg;
import static kd.hdtc.hrbm.business.domain.task.TaskDetails.detailOps;
import static kd.hdtc.hrbm.business.domain.task.TaskDetails.ops;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.orm.MemoryStore;
import kd.hdtc.hrbm.business.TestData;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.model.IBizModelManageDomainService;

/** J13: a person info group published single-line, then multi-line, and the extension of an existing group. */
class PersonFileCaseTest {
    /**
     * Logic entity published single-line and then multi-line in the first test.
     */
    private static final long GROUP = 3000000000501L;
    /**
     * Logic entity whose existing info group pages are extended in the second test.
     */
    private static final long EXT_GROUP = 3000000000502L;

    @BeforeAll
    static void load() {
        TestData.load("j13-person-file.json");
    }

    @Test
    void publishesGroupSingleLineThenMultiLine() {
        IBizModelManageDomainService service = ServiceFactory.getService(IBizModelManageDomainService.class);
        // Case 2020 publishes the group; its operations are recorded under scenario 3000000000701.
        assertTrue(service.effect(MemoryStore.load("hrbm_logicentity", GROUP), 2020L));
        assertEquals(ops(1000028, 1000031, 1000034, 1000044, 1000046, 1000050, 1000051, 1000054, 1000055, 1000056,
            1000057, 1000058, 1000059, 1000060, 1000061), detailOps(3000000000701L));
        List<DynamicObject> regs = registrations();
        // Management views of file types 1010 and 2010 (same number) and one employee view.
        assertEquals(3, regs.size());
        // Each registration's dyviewpc page must be in the metadata registry; the page number is
        // the failure message.
        regs.forEach(reg -> assertNotNull(MetadataDao.registered(reg.getString("dyviewpc")), reg.getString("dyviewpc")));
        // Each multi-view config gets the group of the registration of its own file type.
        Set<String> mg1010 = reg(regs, 1010, "0");
        Set<String> mg2010 = reg(regs, 2010, "0");
        assertTrue(groupIds("hspm_multiviewconfig", 3000000000801L).containsAll(mg1010));
        // containsAll being false for 2010 shows config 3000000000801 does not take the other file
        // type's group, while 3000000000802 must hold exactly the 2010 ids.
        assertFalse(groupIds("hspm_multiviewconfig", 3000000000801L).containsAll(mg2010));
        assertEquals(mg2010, groupIds("hspm_multiviewconfig", 3000000000802L));
        assertEquals(reg(regs, 1010, "1"), groupIds("hspm_multiviewconfigemp", 3000000000811L));
        // The mass-maintenance page, query, list and tab are registered under the group's number.
        DynamicObject massConf = MemoryStore.all("hspm_infoclassifycnf").stream()
            .filter(c -> "hrpi_kdtest_grp".equals(c.getString("sourcekey"))).findFirst().get();
        // The four keys come from the hspm_infoclassifycnf row whose sourcekey is hrpi_kdtest_grp;
        // findFirst().get() fails the test if no such row exists.
        for (String key : new String[] {"formkey", "querykey", "listkey", "tabkey"}) {
            assertNotNull(MetadataDao.registered(massConf.getString(key)), key);
        }
        // The related panel set is numbered from the page number hrpi_kdtest_grp in upper case
        // with the _EXTPL suffix.
        assertEquals("HRPI_KDTEST_GRP_EXTPL", MemoryStore.all("hbss_relatepanelset").get(0).getString("number"));
        assertEquals(2, MemoryStore.all("hies_switchregistry").size());
        assertEquals(1, MemoryStore.all("hies_diaetplconf").size());
        assertEquals(2, MemoryStore.all("hrcs_entityforbid").size());
        // cusstatus "1" on the scenario marks it effective after the run.
        assertEquals("1", MemoryStore.load("hrbm_extcasemanage", 3000000000701L).getString("cusstatus"));

        // The case rule overrides the single-line flag: card and dialog pages instead, registrations updated in place.
        String singlePage = dyviewpc(registrations(), 1010, "1");
        DynamicObject manage = MemoryStore.load("hrbm_extcasemanage", 3000000000701L);
        // replace inserts isSingleLineTable false after every opening brace in the stored rule,
        // the outer object's included.
        manage.set("caserule", manage.getString("caserule").replace("{", "{\"isSingleLineTable\":false,"));
        MemoryStore.save(manage);
        // A template stored before kdtest_f1 existed gets that row under its main entity's node.
        DynamicObject template = MemoryStore.all("hies_diaetplconf").get(0);
        // Removing the kdtest_f1 row from the saved template sets up the case where the rerun must
        // add it back.
        template.getDynamicObjectCollection("tpltreeentryentity").removeIf(row -> "kdtest_f1".equals(row.getString("fieldnumber")));
        MemoryStore.save(template);
        assertTrue(service.effect(MemoryStore.load("hrbm_logicentity", GROUP), 2020L));
        // Maps field number to parent id for rows under child entity hspm_kdtest_grp, skipping
        // rows with no field number; toMap throws on a duplicate key, so a doubled kdtest_f1 row
        // would also fail here.
        Map<String, String> pids = MemoryStore.all("hies_diaetplconf").get(0).getDynamicObjectCollection("tpltreeentryentity").stream()
            .filter(row -> "hspm_kdtest_grp".equals(row.getString("childentity")) && row.getString("fieldnumber") != null)
            .collect(Collectors.toMap(row -> row.getString("fieldnumber"), row -> String.valueOf(row.get("pid"))));
        // kdtest_f1 must hang under the same parent as the id row of that entity.
        assertEquals(pids.get("id"), pids.get("kdtest_f1"));
        // 1000028, 1000031 and 1000034 give way to 1000029, 1000030, 1000032, 1000033, 1000035 and
        // 1000036; the operations from 1000044 on match the first run.
        assertEquals(ops(1000029, 1000030, 1000032, 1000033, 1000035, 1000036, 1000044, 1000046, 1000050, 1000051,
            1000054, 1000055, 1000056, 1000057, 1000058, 1000059, 1000060, 1000061), detailOps(3000000000701L));
        assertEquals(3, registrations().size());
        String multiPage = dyviewpc(registrations(), 1010, "1");
        assertNotEquals(singlePage, multiPage);
        assertNotNull(MetadataDao.registered(multiPage));
        // The dialog page is read from the first registration only, in store order.
        assertNotNull(MetadataDao.registered(registrations().get(0).getString("dialogpc")));
    }

    @Test
    void extendsExistingGroupPages() {
        // Case 2030 extends the existing group; its operations are recorded under scenario
        // 3000000000702.
        assertTrue(ServiceFactory.getService(IBizModelManageDomainService.class)
            .effect(MemoryStore.load("hrbm_logicentity", EXT_GROUP), 2030L));
        // Single-row config: the multi-line extension is not run.
        assertEquals(ops(1000037, 1000045, 1000046, 1000062, 1000063), detailOps(3000000000702L));
        // The existing registration is reused, and its group lands in the configured view.
        assertEquals(1, MemoryStore.all("hspm_infogrouppagereg").stream()
            .filter(r -> "hrpi_kdtest_ext".equals(r.getString("pageinfo.id"))).count());
        // contains, not equals: only requires the reused registration's id to be among the view's
        // group ids.
        assertTrue(groupIds("hspm_multiviewconfig", 3000000000801L).contains("3000000000951"));
        // Both extension pages must expose the new field kdtest_x1; the page number labels a
        // failure.
        for (String page : new String[] {"hspm_kdtest_ext_dv_ext", "hspm_kdtest_ext_mm_ext"}) {
            assertNotNull(MetadataDao.registered(page).type.getProperties().get("kdtest_x1"), page);
        }
        // The extended mass-maintenance query keeps its join condition and its own field, and gains the new one.
        JSONObject query = MetadataDao.registered("hspm_kdtest_ext_mmq_ext").spec.getJSONObject("query");
        // The first condition of the first join must still have person as its left side.
        assertEquals("person", query.getJSONArray("joins").getJSONObject(0).getJSONArray("conditions").getJSONObject(0).getString("left"));
        // A list, so order matters: the query's own field comes first and the new field follows
        // it.
        assertEquals(Arrays.asList("hrpi_person.name", "kdtest_x1"),
            query.getJSONArray("fields").stream().map(f -> ((JSONObject) f).getString("alias")).collect(Collectors.toList()));
    }

    /**
     * Registrations of the hrpi_kdtest_grp page, read from the store on each call so results of a
     * rerun are seen.
     */
    private static List<DynamicObject> registrations() {
        return MemoryStore.all("hspm_infogrouppagereg").stream()
            .filter(r -> "hrpi_kdtest_grp".equals(r.getString("pageinfo.id"))).collect(Collectors.toList());
    }
}
