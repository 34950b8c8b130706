/*
 * Loads the lookup data once before the test, then reads it back through three services taken from
 * ServiceFactory, asserting single lookups, batch lookups and a nested entry collection.
 */
package kd.hdtc.hrbm.business.domain.extcase;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hdtc.hrbm.business.TestData;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.extcase.entity.sihc.IModifyCadreReportEntityService;
import kd.hdtc.hrbm.business.domain.extcase.entity.sihc.IRosterCnfEntityService;
import kd.hdtc.hrbm.business.domain.tool.IBosEntityObjectEntityService;

/** J32: entity objects by number, roster configurations and cadre reports. */
class EntityLookupTest {
    @BeforeAll
    static void load() {
        TestData.load("j32-lookups.json");
    }

    @Test
    void lookups() {
        IBosEntityObjectEntityService entities = ServiceFactory.getService(IBosEntityObjectEntityService.class);
        // The name is a multilingual value, read here in the current locale.
        assertEquals("Person", entities.queryOneByNumber("hrpi_person").getLocaleString("name").getLocaleValue());
        // An unknown number gives null instead of throwing.
        assertNull(entities.queryOneByNumber("nothing"));
        // The batch lookup returns a map keyed by number, and unknown numbers get no key.
        Map<String, DynamicObject> byNumber = entities.queryOneByNumberList(Arrays.asList("hrpi_person", "soebs_cadreroster", "nothing"));
        // The keys are sorted before comparing, so the map's iteration order does not affect the
        // assertion.
        assertEquals(Arrays.asList("hrpi_person", "soebs_cadreroster"), Arrays.asList(byNumber.keySet().stream().sorted().toArray()));

        IRosterCnfEntityService rosters = ServiceFactory.getService(IRosterCnfEntityService.class);
        // The roster config is found by the business entity number, and confmappingentity is read
        // from it as a plain string.
        assertEquals("soebs_cadremapping", rosters.getRosterConfigByBizNumber("soebs_cadreroster").getString("confmappingentity"));
        // one entry per configured entity, the first config kept; a config without entity is left out
        assertEquals(Collections.singletonMap("soebs_cadreroster", "soebs_cadremapping"), rosters.queryAllRosterConfig());

        // The report loads together with its business model reference and its snapshot entries;
        // index 1 is the second snapshot row.
        DynamicObject report = ServiceFactory.getService(IModifyCadreReportEntityService.class).getModifyCadreReportById(31L);
        assertEquals("hrpi_pereduexp", report.getString("bizmodel.number"));
        assertEquals("hrpi_person.number", report.getDynamicObjectCollection("entryentity_snap").get(1).getString("snapprop"));
    }
}
