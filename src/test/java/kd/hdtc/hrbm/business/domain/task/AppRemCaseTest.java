/*
 * Tests the effect step for appointment and removal extension cases against a fixture loaded once.
 * Each test calls effect for one logic entity under an extension case id. It then checks the
 * operations recorded in the task details, where each field landed in the registered extension
 * metadata, the status flags saved in MemoryStore, and the entity card entry. Field placement is
 * read from each metadata's spec JSON: header fields sit in its "fields" array, and entry fields
 * sit in its "entries" array.
 */
package kd.hdtc.hrbm.business.domain.task;

import static kd.hdtc.hrbm.business.domain.task.TaskDetails.detailOps;
import static kd.hdtc.hrbm.business.domain.task.TaskDetails.ops;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.orm.MemoryStore;
import kd.hdtc.hrbm.business.TestData;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.model.IBizModelManageDomainService;

/** J16: extension fields of the appointment and removal registration (header and entry) and collection bills. */
class AppRemCaseTest {
    @BeforeAll
    static void load() {
        TestData.load("j16-app-rem.json");
    }

    /**
     * Loads the logic entity fresh from the store so each call sees the state saved by earlier
     * calls.
     */
    private static boolean effect(long logicEntity, long extCase) {
        return ServiceFactory.getService(IBizModelManageDomainService.class)
            .effect(MemoryStore.load("hrbm_logicentity", logicEntity), extCase);
    }

    @Test
    void registrationHeaderFieldsOfEntityWithOwnNumber() {
        // The logic entity's number differs from the metadata it extends (extmetanum): the callback resolves extmetanum too.
        assertTrue(effect(3000000002501L, 1150L));
        // Details of the case management record must hold exactly these operation ids.
        assertEquals(ops(1000015, 1000016, 1000018), detailOps(3000000002701L));
        assertEquals("fieldsetpanelap", field("soecadm_appremreg_ext", "kdtest_r1").getString("container"));
        assertEquals("positioninfoflex", field("soecadm_apprem_ext", "kdtest_r1").getString("container"));
        assertEquals("appointflex", field("soecadm_appremaffairs_ext", "kdtest_r1").getString("container"));
        DynamicObject prop = MemoryStore.load("hrbm_prop", 3000000002601L);
        assertEquals("1", prop.getString("cusstatus"));
        assertEquals("t_soecadm_appremreg", prop.getString("table"));
        assertEquals("1", MemoryStore.load("hrbm_extcasemanage", 3000000002701L).getString("cusstatus"));
        // The card entry of the logic entity points at the registration extension.
        assertEquals("soecadm_appremreg_ext", card(3000000002501L).getString("metanumber"));
    }

    @Test
    void registrationEntryFieldsGoIntoTheEntryAndTheAppRemHeader() {
        assertTrue(effect(3000000002502L, 1150L));
        // Finds the registration's entry by key; get() fails the test if the entry is missing.
        JSONObject entry = entries("soecadm_appremreg_ext").stream().map(e -> (JSONObject) e)
            .filter(e -> "centryentity".equals(e.getString("key"))).findFirst().get();
        assertTrue(entry.getJSONArray("fields").stream().anyMatch(f -> "kdtest_e1".equals(((JSONObject) f).getString("key"))));
        // Not on the header of the registration page, only in its entry.
        assertNull(field("soecadm_appremreg_ext", "kdtest_e1"));
        // The appointment and removal bill and the affairs page take the entry field on their header.
        assertEquals("positioninfoflex", field("soecadm_apprem_ext", "kdtest_e1").getString("container"));
        assertEquals("appointflex", field("soecadm_appremaffairs_ext", "kdtest_e1").getString("container"));
    }

    @Test
    void collectionFieldsReachEveryCollectionBill() {
        // Collection fields use case 1140 instead of 1150.
        assertTrue(effect(3000000002503L, 1140L));
        assertEquals(ops(1000017, 1000018, 1000019, 1000020, 1000021), detailOps(3000000002703L));
        assertEquals("flexpanelap", field("soecadm_appremcoll_ext", "kdtest_k1").getString("container"));
        assertNotNull(field("soecadm_inpapp_ext", "kdtest_k1"));
        assertNotNull(field("soecadm_inpremmain_ext", "kdtest_k1"));
        // The input collection takes the fields in its entry.
        assertTrue(entries("soecadm_inputcoll_ext").toJSONString().contains("kdtest_k1"));
        // And not on the header of the input collection.
        assertNull(field("soecadm_inputcoll_ext", "kdtest_k1"));
        assertEquals("soecadm_appremcoll_ext", card(3000000002503L).getString("metanumber"));
    }

    /**
     * Returns null when the key is absent, so callers can assert absence as well as read the
     * container.
     */
    private static JSONObject field(String number, String key) {
        return MetadataDao.registered(number).spec.getJSONArray("fields").stream().map(f -> (JSONObject) f)
            .filter(f -> key.equals(f.getString("key"))).findFirst().orElse(null);
    }

    private static JSONArray entries(String number) {
        return MetadataDao.registered(number).spec.getJSONArray("entries");
    }

    /**
     * First card entry for the logic entity; get() fails the test if there is none.
     */
    private static DynamicObject card(long logicEntity) {
        return MemoryStore.all("hrbm_entitycardentry").stream().filter(c -> c.getLong("logicentity.id") == logicEntity)
            .findFirst().get();
    }
}
