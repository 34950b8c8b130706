/*
 * Exercises the scene-card domain service against j27-j28-extcase.json in three ways. The first is
 * which cards match a model tree node, given its id, model type and a third string argument. The
 * second is which functions of a card remain for a given model bean, and the third is how a case's
 * universal range and the main cards are found. Every call goes through one service instance
 * obtained from ServiceFactory.
 */
package kd.hdtc.hrbm.business.domain.extcase;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryStore;
import kd.hdtc.hrbm.business.TestData;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.extcase.bean.SceneCardConfigBean;
import kd.hdtc.hrbm.business.domain.extcase.bean.SceneCardConfigRelFunctionBean;
import kd.hdtc.hrbm.business.domain.model.bean.BizModelDataBean;
import kd.hdtc.hrbm.common.enums.BizModelTypeEnum;

/** J28: scene cards matched for a model tree node, their functions for a logic entity, and main cards. */
class SceneCardTest {
    private static final ISceneCardConfigDomainService SERVICE = ServiceFactory.getService(ISceneCardConfigDomainService.class);

    @BeforeAll
    static void load() {
        TestData.load("j27-j28-extcase.json");
    }

    private static BizModelDataBean logicEntity(long id) {
        // Wraps the stored hrbm_logicentity record with the given id as a LOGIC_ENTITY bean, the
        // form the function lookup takes.
        return new BizModelDataBean(BizModelTypeEnum.LOGIC_ENTITY, MemoryStore.load("hrbm_logicentity", id));
    }

    private static List<String> numbers(List<SceneCardConfigBean> cards) {
        // Keeps list order, so the equality checks below also check the order the service returns.
        return cards.stream().map(SceneCardConfigBean::getNumber).collect(Collectors.toList());
    }

    @Test
    void cardsMatchTheNodeThroughCloudAppAndBizObjRangesInIndexOrder() {
        // For biz object 9001 with "A", three cards match in this order. Changing the third
        // argument to "B" gives one different card instead.
        assertEquals(Arrays.asList("C_APPS", "C_PERSON", "C_MAIN_APP"),
            numbers(SERVICE.getMatchedSceneCardConfigList(9001L, BizModelTypeEnum.BIZ_OBJ, "A")));
        assertEquals(Collections.singletonList("C_OTHER"), numbers(SERVICE.getMatchedSceneCardConfigList(9001L, BizModelTypeEnum.BIZ_OBJ, "B")));
        // App 21 matches only C_APPS, one of the three cards that biz object 9001 matched.
        assertEquals(Collections.singletonList("C_APPS"), numbers(SERVICE.getMatchedSceneCardConfigList(21L, BizModelTypeEnum.APP, "A")));
        // A cloud node, a logic entity node and an empty third argument each match nothing.
        assertTrue(SERVICE.getMatchedSceneCardConfigList(11L, BizModelTypeEnum.CLOUD, "A").isEmpty());
        assertTrue(SERVICE.getMatchedSceneCardConfigList(41L, BizModelTypeEnum.LOGIC_ENTITY, "A").isEmpty());
        assertTrue(SERVICE.getMatchedSceneCardConfigList(9001L, BizModelTypeEnum.BIZ_OBJ, "").isEmpty());
    }

    @Test
    void functionsOfACardAreFilteredByTheRangeOfTheirCase() {
        List<SceneCardConfigRelFunctionBean> functions = SERVICE.getSceneCardConfigRelFunctionList(501L, logicEntity(41));
        // Four functions come back in this order. The last has no page number and instead points
        // at card 502: the first row of its related model card list has fbasedataid.id 502, and
        // the same value is its relCardId.
        assertEquals(Arrays.asList("edu_page", "1010_S", "hrpi_perpage", null),
            functions.stream().map(SceneCardConfigRelFunctionBean::getPageNumber).collect(Collectors.toList()));
        assertEquals("BaseFormModel", functions.get(2).getPageType());
        assertEquals(502L, functions.get(3).getRelModelCardList().get(0).getLong("fbasedataid.id"));
        assertEquals(502L, functions.get(3).getRelCardId());
        // a logic entity whose parent (pid) is in the case range keeps the function; one outside loses it
        assertEquals(4, SERVICE.getSceneCardConfigRelFunctionList(501L, logicEntity(46)).size());
        assertEquals(3, SERVICE.getSceneCardConfigRelFunctionList(501L, logicEntity(42)).size());
        assertEquals(5, SERVICE.getSceneCardConfigRelFunctionList(501L,
            new BizModelDataBean(BizModelTypeEnum.BIZ_OBJ, MemoryStore.load("hrbm_bizobj", 9001L))).size());
        // Card 502 yields no functions for entity 41, and a null card id gives an empty list
        // rather than an exception.
        assertTrue(SERVICE.getSceneCardConfigRelFunctionList(502L, logicEntity(41)).isEmpty());
        assertTrue(SERVICE.getSceneCardConfigRelFunctionList(null, logicEntity(41)).isEmpty());
    }

    @Test
    void mainCardsAreFoundByBizObjThenAppForTheMatchedCase() {
        // The universal range of case 501 holds only biz object 9001, and case 503 has no range,
        // giving null.
        assertEquals(Collections.singleton(9001L), SERVICE.getExtCaseUniversalRange(501L).getBizObjIdSet());
        assertNull(SERVICE.getExtCaseUniversalRange(503L));
        // All main cards grouped under string keys such as hrbm_bizobj.9001.bizobj.1100. There are
        // two keys, and the first card under that key is 501.
        Map<String, List<DynamicObject>> mainCards = SERVICE.getAllMulMainCardMap();
        assertEquals(2, mainCards.size());
        assertEquals(501L, mainCards.get("hrbm_bizobj.9001.bizobj.1100").get(0).getLong("id"));
        // With biz object 9001, entity 41 resolves to card 501 and entity 42 to 505. A biz object
        // id of 0 yields null.
        assertEquals(501L, SERVICE.getMainCardFromBizObj(MemoryStore.load("hrbm_logicentity", 41L), 9001L).getLong("id"));
        assertEquals(505L, SERVICE.getMainCardFromBizObj(MemoryStore.load("hrbm_logicentity", 42L), 9001L).getLong("id"));
        assertNull(SERVICE.getMainCardFromBizObj(MemoryStore.load("hrbm_logicentity", 42L), 0L));
    }
}
