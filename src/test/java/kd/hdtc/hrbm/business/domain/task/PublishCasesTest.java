package kd.hdtc.hrbm.business.domain.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrbm.business.TestData;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.model.IBizModelManageDomainService;
import kd.hdtc.hrbm.business.domain.task.bo.BizModelOperateResultBo;
import kd.hdtc.hrdbs.common.util.platform.MetadataUtils;

/** J11: the other cases: base data (with its menu), extension fields (also of org bills), person bill extension, added entry, candidate entity and fields. */
class PublishCasesTest {
    static IBizModelManageDomainService service;

    @BeforeAll
    static void load() {
        TestData.load("j11-cases.json");
        service = ServiceFactory.getService(IBizModelManageDomainService.class);
    }

    @Test
    void batchOfBaseDataEntityAndPlatformPageExtension() {
        // Base-data objects: the current ISV's entity goes to 1050_S, the platform page to 1010_S.
        BizModelOperateResultBo result = service.batchEffect(new DynamicObject[] {le(3000000071L), le(3000000072L)});
        assertTrue(result.isSuccess());
        assertEquals(Arrays.asList(1000002L, 1000007L), operates(91));
        assertEquals(Arrays.asList(1000003L), operates(92));
        assertTrue(fields("demoisv_hbss_skilltype").contains("demoisv_code"));
        assertTrue(fields("hbss_jobgrade").contains("demoisv_band"));
        assertEquals("fdemoisv_band", MemoryStore.load("hrbm_prop", 82L).getString("tablefield"));
        assertEquals("1", le(3000000072L).getString("cusstatus"));
        // The entity's menu goes under the menu location, in the ISV's extension of the location's app.
        DynamicObject menu = MemoryStore.query("bos_devportal_appmenu", new QFilter("parentid", "=", "951").toArray(), null).get(0);
        assertEquals("demoisv_hbss_skilltype", menu.getString("formnumber"));
        assertEquals("902", menu.getString("app.masterid"));
    }

    @Test
    void orgBillExtensionFields() {
        // 1020_S: the org's extension fields also go onto the org fast change bill and the org detail revise.
        assertTrue(service.effect(le(3000000121L), 1020L));
        assertEquals(Arrays.asList(1000003L, 1000013L, 1000014L), operates(161));
        for (String entity : Arrays.asList("homs_adminorg", "homs_orgfastchgbill", "homs_adminorgdetailrevise")) {
            assertTrue(fields(entity).contains("demoisv_orgcode"), entity);
        }
    }

    @Test
    void personBillExtensionAndAddedEntry() {
        assertTrue(service.effect(le(3000000101L), 1030L));
        assertEquals(Arrays.asList(1000003L, 1000012L), operates(131));
        assertTrue(fields("hpfs_chgbill").contains("demoisv_reason"));

        assertTrue(service.effect(le(3000000103L), 1040L));
        assertTrue(fields("hpfs_chgbill").containsAll(Arrays.asList("demoisv_level", "demoisv_b_kill_chgtype")));
        List<DynamicObject> rels = MemoryStore.query("hrbm_logicentityrel", new QFilter("logicentity", "=", 3000000103L).toArray(), null);
        assertEquals("hpfs_chgbill.entry_b_skill", rels.get(0).getString("metadatanum"));
        assertEquals("tk_entry_b_skill", MemoryStore.load("hrbm_prop", 113L).getString("table"));
        assertEquals("1", le(3000000103L).getString("cusstatus"));
    }

    @Test
    void candidateEntityAndCandidateFields() {
        assertTrue(service.effect(le(3000000105L), 1080L));
        assertEquals(Arrays.asList(1000002L, 1000008L, 1000009L), operates(133));
        assertTrue(fields("demoisv_hcf_cert").contains("demoisv_certno"));
        // The candidate handle saves no card.
        assertTrue(MemoryStore.query("hrbm_entitycardentry", new QFilter("logicentity", "=", 3000000105L).toArray(), null).isEmpty());

        // Extension fields of the candidate page: the onboarding page is extended and the info group gets
        // a row for the live field only, and the change record names exactly the rows stored.
        assertTrue(service.effect(le(3000000106L), 1070L));
        assertTrue(fields("hom_onbrdinfo").contains("demoisv_hobby"));
        List<DynamicObject> rows = MemoryStore.load("hom_bdinfogroup", 141L).getDynamicObjectCollection("infogroupfield");
        assertEquals(Arrays.asList("demoisv_hobby"), rows.stream().map(r -> r.getString("fieldnumber")).collect(Collectors.toList()));
        String record = MemoryStore.query("hrbm_bizmodelrecord", new QFilter("bizmodel", "=", 3000000106L).toArray(), null)
            .get(0).getString("result");
        assertTrue(record.contains("\"idList\":[" + rows.get(0).getLong("id") + "]"), record);
    }

    private static DynamicObject le(long id) {
        return MemoryStore.load("hrbm_logicentity", id);
    }

    private static Set<String> fields(String entity) {
        return MetadataUtils.getMainEntityType(entity).getAllFields().keySet();
    }

    /** The operations of the task of a scenario, in run order, all succeeded. */
    private static List<Long> operates(long extCaseManageId) {
        long taskId = MemoryStore.load("hrbm_extcasemanage", extCaseManageId).getLong("task");
        assertEquals("1", MemoryStore.load("hrbm_taskrecord", taskId).getString("execstatus"));
        return MemoryStore.query("hrbm_taskdetail", new QFilter("task", "=", taskId).toArray(), "operate.runseq").stream()
            .peek(d -> assertEquals("1", d.getString("execstatus")))
            .map(d -> d.getLong("operate.id")).collect(Collectors.toList());
    }
}
