/*
 * Checks lookups of the preset template mappings by entity and multi-line flag, by rule string and
 * by id, together with the platform template ids and person classifications derived from them. No
 * fixture is loaded; the tests rely only on preset records.
 */
package kd.hdtc.hrbm.business.domain.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

import kd.hdtc.hrbm.business.common.ServiceFactory;

/** J5: template mappings (preset hrbm_tempmapping) by entity, by rule and by id. */
class TempMappingTest {
    private static final ITempMappingDomainService SERVICE = ServiceFactory.getService(ITempMappingDomainService.class);

    /**
     * Dereferences the mapping, so it is used only where one exists; absent cases call the service
     * directly.
     */
    private static String number(String entity, boolean mulLine) {
        return SERVICE.getTempMapping(entity, mulLine).getString("number");
    }

    @Test
    void mappingByEntityAndLineKind() {
        assertEquals("1010_S", number("hrpi_person", false));
        assertEquals("1020_S", number("hrpi_person", true));
        assertEquals("1030_S", number("hrpi_employee", false));
        assertEquals("1040_S", number("hrpi_employee", true));
        assertEquals("1060_S", number("hcf_candidate", true));
        assertNull(SERVICE.getTempMapping("hrpi_other", false));
        assertNull(SERVICE.getTempMapping("", false));
    }

    @Test
    void mappingByRuleAndTemplateIds() {
        // A rule string is the two parts joined with a vertical bar.
        assertEquals("2|true", SERVICE.generateRuleStr("2", "true"));
        assertEquals(1040L, SERVICE.getTempMappingByRule(SERVICE.generateRuleStr("2", "true")).getLong("id"));
        assertNull(SERVICE.getTempMappingByRule("9|false"));
        assertEquals("21YR3KJ5/NUQ", SERVICE.getPlatTemplateIdByTempMappingId(1030L));
        assertEquals("", SERVICE.getPlatTemplateIdByTempMappingId(0L));
        assertEquals("tpl_org_basedata", SERVICE.getBaseDataPlatTemplateIdById(true));
        assertEquals("tpl_basedata", SERVICE.getBaseDataPlatTemplateIdById(false));
        assertEquals("empattached", SERVICE.getPersonClassify(1040L));
        assertEquals("depempattached", SERVICE.getPersonClassify(1050L));
        // no rule (candidate) or no record falls back to person
        assertEquals("perattached", SERVICE.getPersonClassify(1060L));
        assertEquals("perattached", SERVICE.getPersonClassify(5L));
    }
}
