package kd.hdtc.hrbm.business.domain.task;

import static kd.hdtc.hrbm.business.domain.task.TaskDetails.detailOps;
import static kd.hdtc.hrbm.business.domain.task.TaskDetails.ops;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.orm.MemoryStore;
import kd.hdtc.hrbm.business.TestData;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.model.IBizModelManageDomainService;
import kd.hdtc.hrbm.business.domain.task.impl.sihc.SnapCadreRosterHelper;

/** J17: a cadre report with snapshot fields: roster entity made from its template and configured, both report queries regenerated. */
class CadreReportCaseTest {
    private static final long REPORT = 3000000003801L;

    @Test
    void publishesSnapshotRosterAndBothQueriesThenAddsAField() {
        TestData.load("j17-cadre-report.json");
        assertTrue(effect());
        assertEquals(ops(1000074, 1000075, 1000076, 1000077), detailOps(3000000003701L));
        // The roster entity gets the template's fields and the snapshot fields.
        String roster = "soebs_rostkdtest_rep";
        for (String key : new String[] {"person", "kdtest_s1", "kdtest_s2"}) {
            assertNotNull(MetadataDao.registered(roster).type.getProperties().get(key), key);
        }
        DynamicObject conf = MemoryStore.all("soebs_rosterentitycnf").get(0);
        assertEquals(roster, conf.getString("confmappingentity"));
        assertEquals(set("kdtest_s1", "kdtest_s2"), set(conf.getString("queryfields").split(",")));
        // Snapshot query: the roster entity joined with the snapshot fields (base data by name);
        // report query: the business entity with the report's fields.
        assertEquals(set(roster + ".kdtest_s1", roster + ".kdtest_s2.name"), queryFields("soebs_cadrefilesnapreportquery_ext"));
        assertEquals(set("hrpi_kdtest_rep.kdtest_s1"), queryFields("soebs_cadrefilereportquery_ext"));
        // Both extended queries keep the source query's app.
        assertEquals("908", MetadataDao.registered("soebs_cadrefilesnapreportquery_ext").spec.getString("appId"));
        assertEquals("908", MetadataDao.registered("soebs_cadrefilereportquery_ext").spec.getString("appId"));

        // A further snapshot field: the configured roster entity is reused and its query fields appended.
        DynamicObject report = MemoryStore.load("hrbm_modcadrereport", REPORT);
        report.getDynamicObjectCollection("entryentity_snap").addNew().set("snapprop", MemoryStore.load("hrbm_prop", 3000000003603L));
        MemoryStore.save(report);
        assertTrue(effect());
        List<DynamicObject> confs = MemoryStore.all("soebs_rosterentitycnf");
        assertEquals(1, confs.size());
        assertTrue(confs.get(0).getString("queryfields").matches("kdtest_s[12],kdtest_s[12],kdtest_s3"));
        assertNotNull(MetadataDao.registered(roster).type.getProperties().get("kdtest_s3"));
        assertTrue(queryFields("soebs_cadrefilesnapreportquery_ext").contains(roster + ".kdtest_s3"));

        // Entities of other apps with the same name get a letter each, within 24 characters.
        assertEquals(roster + "a", SnapCadreRosterHelper.getSnapCadreRosterEntityNumber("hrxx_kdtest_rep"));
        assertEquals(roster + "b", SnapCadreRosterHelper.getSnapCadreRosterEntityNumber("hryy_kdtest_rep"));
        assertEquals("soebs_rostaveryveryveryl", SnapCadreRosterHelper.getSnapCadreRosterEntityNumber("hrxx_averyveryverylongname"));
        assertEquals("soebs_rostaveryveryverya", SnapCadreRosterHelper.getSnapCadreRosterEntityNumber("hryy_averyveryverylongname"));
    }

    private static boolean effect() {
        return ServiceFactory.getService(IBizModelManageDomainService.class)
            .effect(MemoryStore.load("hrbm_logicentity", 3000000003501L), 2080L);
    }

    private static Set<String> queryFields(String number) {
        return MetadataDao.registered(number).spec.getJSONObject("query").getJSONArray("fields").stream()
            .map(f -> ((JSONObject) f).getString("alias")).filter(a -> a.contains(".")).collect(Collectors.toSet());
    }

    private static Set<String> set(String... values) {
        return new HashSet<>(Arrays.asList(values));
    }
}
