/*
 * Loads the shared extension case data once, then asks IExtCaseDomainService for the case matching
 * an entity number, a business model node or a list of logic entities, and checks the range
 * helpers. A match comes back either as a case record or as its number string; a failed match
 * throws HRBMBizException, in some cases with the no-match text as its message.
 */
package kd.hdtc.hrbm.business.domain.extcase;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryStore;
import kd.hdtc.hrbm.business.TestData;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.model.bean.BizModelDataBean;
import kd.hdtc.hrbm.common.enums.BizModelTypeEnum;
import kd.hdtc.hrbm.common.exception.HRBMBizException;

/** J27: extension cases matched for models of the current ISV (myisv), of another ISV, and base-data entities. */
class ExtCaseMatchTest {
    private static final IExtCaseDomainService SERVICE = ServiceFactory.getService(IExtCaseDomainService.class);
    /**
     * The exact message expected when no case matches, so changing the service's text breaks these
     * assertions.
     */
    private static final String NO_MATCH = "未匹配到扩展场景，请联系系统管理员。";

    @BeforeAll
    static void load() {
        TestData.load("j27-j28-extcase.json");
    }

    /**
     * Reads a logic entity row from the in-memory store by the id it has in the loaded data.
     */
    private static DynamicObject logicEntity(long id) {
        return MemoryStore.load("hrbm_logicentity", id);
    }

    /**
     * Wraps a stored row of the given entity in a BizModelDataBean tagged with the model level.
     */
    private static BizModelDataBean bean(BizModelTypeEnum type, String entity, long id) {
        return new BizModelDataBean(type, MemoryStore.load(entity, id));
    }

    @Test
    void byNumberMatchesTheRangeAndFallsBackOnlyForOtherIsvs() {
        // For hrpi_person the boolean selects the range: true gives 1100_S and false gives 1090_S;
        // getMatchedPage returns the number directly.
        assertEquals("1100_S", SERVICE.getMatchedExtCase("hrpi_person", true).getString("number"));
        assertEquals("1090_S", SERVICE.getMatchedPage("hrpi_person", false));
        // hrcs_rule has no range of its own. With false it falls back to 1010_S, but with true
        // nothing matches and the no-match message is thrown.
        assertEquals("1010_S", SERVICE.getMatchedPage("hrcs_rule", false));
        assertEquals(NO_MATCH, assertThrows(HRBMBizException.class, () -> SERVICE.getMatchedExtCase("hrcs_rule", true)).getMessage());
    }

    @Test
    void byModelClimbsToTheBizObjAndFallsBackOnlyForBizObjsAndLogicEntities() {
        // A logic entity is matched through its business object, and entity 42 resolves to 1090_S.
        assertEquals("1090_S", SERVICE.getMatchedPage(bean(BizModelTypeEnum.LOGIC_ENTITY, "hrbm_logicentity", 42), false));
        assertEquals("1100_S", SERVICE.getMatchedPage(bean(BizModelTypeEnum.BIZ_OBJ, "hrbm_bizobj", 9001), true));
        // Logic entity 43 falls back to 1010_S with false but throws with true.
        assertEquals("1010_S", SERVICE.getMatchedPage(bean(BizModelTypeEnum.LOGIC_ENTITY, "hrbm_logicentity", 43), false));
        assertThrows(HRBMBizException.class, () -> SERVICE.getMatchedExtCase(bean(BizModelTypeEnum.LOGIC_ENTITY, "hrbm_logicentity", 43), true));
        // An app node gets no fallback and throws even with false.
        assertThrows(HRBMBizException.class, () -> SERVICE.getMatchedExtCase(bean(BizModelTypeEnum.APP, "hrbm_app", 21), false));
        // A bean whose data is null is rejected with its own message.
        assertEquals("此模型数据不能为空。", assertThrows(HRBMBizException.class, () -> SERVICE.getMatchedExtCase(
            new BizModelDataBean(BizModelTypeEnum.BIZ_OBJ, null), false)).getMessage());
    }

    @Test
    void logicEntityListsGetCasesPerIsvAndBaseDataGetsTheFixedCases() {
        List<DynamicObject> own = Arrays.asList(logicEntity(41), logicEntity(42));
        // The result is keyed by the DynamicObject instances passed in, so the lookups reuse
        // own.get(i).
        Map<DynamicObject, DynamicObject> cases = SERVICE.getExtCaseByLogicEntity(own);
        assertEquals("1100_S", cases.get(own.get(0)).getString("number"));
        assertEquals("1090_S", cases.get(own.get(1)).getString("number"));
        List<DynamicObject> baseData = Arrays.asList(logicEntity(44), logicEntity(45));
        cases = SERVICE.getExtCaseByLogicEntity(baseData);
        // The base-data logic entities 44 and 45 receive the fixed cases 1050_S and 1010_S.
        assertEquals("1050_S", cases.get(baseData.get(0)).getString("number"));
        assertEquals("1010_S", cases.get(baseData.get(1)).getString("number"));
        // A single unmatched entity, or an empty list, makes the whole call throw rather than
        // return a partial or empty map.
        assertThrows(HRBMBizException.class, () -> SERVICE.getExtCaseByLogicEntity(Collections.singletonList(logicEntity(43))));
        assertThrows(HRBMBizException.class, () -> SERVICE.getExtCaseByLogicEntity(Collections.emptyList()));
    }

    @Test
    void rangesAreCheckedAndMappedByKey() {
        List<String> numbers = Arrays.asList("1090_S", "1010_S");
        // Checks whether id 9001 of hrbm_bizobj lies in the ranges of the listed case numbers; a
        // different id, a different entity name or a null id gives false.
        assertTrue(SERVICE.hasMatchedExtCase(9001L, numbers, "hrbm_bizobj"));
        assertFalse(SERVICE.hasMatchedExtCase(9004L, numbers, "hrbm_bizobj"));
        assertFalse(SERVICE.hasMatchedExtCase(9001L, numbers, "hrbm_logicentity"));
        assertFalse(SERVICE.hasMatchedExtCase(null, numbers, "hrbm_bizobj"));

        Map<String, List<Long>> ranges = SERVICE.transferExtCaseRangeToMap(Arrays.asList(
            MemoryStore.load("hrbm_extcase", 1090L), MemoryStore.load("hrbm_extcase", 1100L), MemoryStore.load("hrbm_extcase", 1010L)));
        // Three cases yield only two keys, so the 1010_S case adds no entry.
        assertEquals(2, ranges.size());
        // getExtCaseKey builds the key. As the next assertion spells out, it joins the entity
        // name, the number and the flag with a vertical bar.
        assertEquals(Collections.singletonList(1100L), ranges.get(SERVICE.getExtCaseKey("hrbm_bizobj", "hrpi_person", true)));
        assertEquals(Collections.singletonList(1090L), ranges.get("hrbm_bizobj|hrpi_person|false"));
        // A null list gives an empty map rather than an exception.
        assertTrue(SERVICE.transferExtCaseRangeToMap(null).isEmpty());
    }
}
