package kd.hdtc.hrbm.business.domain.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.MemoryStore;
import kd.hdtc.hrbm.business.TestData;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.common.exception.HRBMBizException;

/** J3: a base-data business object added under the cloud's mapped app, then renamed by number. */
@TestMethodOrder(MethodOrderer.MethodName.class)
class BizObjAddTest {
    private static final IBizObjDomainService SERVICE = ServiceFactory.getService(IBizObjDomainService.class);

    @BeforeAll
    static void load() {
        TestData.load("j1-j6-model.json");
    }

    @Test
    void addsUnderMappedAppWithNextIndexThenRenamesByNumber() {
        DynamicObject added = SERVICE.addBizObjByBDLogicEntity(new LocaleString("Contract"), "hrpi_contract", 11L);
        DynamicObject stored = MemoryStore.load("hrbm_bizobj", added.getPkValue());
        // cloud "hr" maps to app number "hrpi": Person app (21), though Core app (22) comes first by index
        assertEquals(21L, stored.getLong("app.id"));
        // highest enabled index is 3; the disabled object's 7 does not count
        assertEquals(4, stored.getInt("index"));
        assertEquals("40|20|1|C|Contract", String.join("|", stored.getString("type"), stored.getString("classify"),
            stored.getString("enable"), stored.getString("status"), stored.getLocaleString("name").getLocaleValue()));

        int count = MemoryStore.all("hrbm_bizobj").size();
        DynamicObject renamed = SERVICE.addBizObjByBDLogicEntity(new LocaleString("Contract 2"), "hrpi_contract", 12L);
        assertEquals(added.getPkValue(), renamed.getPkValue());
        assertEquals(count, MemoryStore.all("hrbm_bizobj").size());
        stored = MemoryStore.load("hrbm_bizobj", added.getPkValue());
        assertEquals("Contract 2", stored.getLocaleString("name").getLocaleValue());
        assertEquals(21L, stored.getLong("app.id"));
    }

    @Test
    void fallsBackToFirstAppAndNeedsAnEnabledApp() {
        // cloud "swc" maps to "hsas", which no app carries: the first enabled app is taken
        assertEquals(23L, SERVICE.addBizObjByBDLogicEntity(new LocaleString("Pay"), "hsas_pay", 12L).getLong("app.id"));

        DynamicObject cloud = new DynamicObject(new DynamicObjectType("hrbm_cloud"));
        cloud.set("id", 13L);
        cloud.set("number", "wtc");
        cloud.set("enable", "1");
        MemoryStore.save(cloud);
        assertThrows(HRBMBizException.class, () -> SERVICE.addBizObjByBDLogicEntity(new LocaleString("T"), "wtbd_t", 13L));
    }
}
