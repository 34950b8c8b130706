/*
 * Reads business models from j1-j6-model.json through IBizModelDataDomainService and the per-level
 * domain services. The models form a chain of cloud, app, biz object and logic entity.
 * putParentBean walks up that chain, and its boolean decides whether all levels or just the direct
 * parent are attached. The lookups by parent id, number and id are checked against enabled and
 * disabled records.
 */
package kd.hdtc.hrbm.business.domain.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hdtc.hrbm.business.TestData;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.model.bean.BizModelDataBean;
import kd.hdtc.hrbm.common.enums.BizModelTypeEnum;

/** J1: a business model read by id with its parents attached, and the model lookups. */
class BizModelDataTest {
    private static final IBizModelDataDomainService SERVICE = ServiceFactory.getService(IBizModelDataDomainService.class);

    @BeforeAll
    static void load() {
        TestData.load("j1-j6-model.json");
    }

    static List<Long> ids(Collection<DynamicObject> records) {
        // Sorts ids so comparisons ignore the order the services return.
        return records.stream().map(r -> r.getLong("id")).sorted().collect(Collectors.toList());
    }

    @Test
    void validModelWithAllParentsUpToCloud() {
        BizModelDataBean bean = SERVICE.getValidBizModelInfoById(BizModelTypeEnum.LOGIC_ENTITY, 41L);
        // With true, every level up to the cloud is attached, one parentBean per level.
        SERVICE.putParentBean(bean, true);
        StringBuilder chain = new StringBuilder();
        // Following parentBean until null gives the chain from entity 41 up to cloud 11.
        for (BizModelDataBean b = bean; b != null; b = b.getParentBean()) {
            chain.append(b.getBizModelType()).append(':').append(b.getBizModel().getLong("id")).append(' ');
        }
        assertEquals("LOGIC_ENTITY:41 BIZ_OBJ:31 APP:21 CLOUD:11 ", chain.toString());
    }

    @Test
    void disabledEntityIsOnlyFoundWithoutValidityAndGetsOneParentLevel() {
        // Entity 43 is not valid, so the valid lookup returns a bean with a null model, and
        // putParentBean on it attaches nothing.
        BizModelDataBean valid = SERVICE.getValidBizModelInfoById(BizModelTypeEnum.LOGIC_ENTITY, 43L);
        assertNull(valid.getBizModel());
        SERVICE.putParentBean(valid, true);
        assertNull(valid.getParentBean());

        // The plain lookup does find 43, and putParentBean with false attaches only its direct
        // parent, biz object 32.
        BizModelDataBean bean = SERVICE.getBizModelInfoById(BizModelTypeEnum.LOGIC_ENTITY, 43L);
        SERVICE.putParentBean(bean, false);
        assertEquals(32L, bean.getParentBean().getBizModel().getLong("id"));
        assertNull(bean.getParentBean().getParentBean());

        BizModelDataBean cloud = SERVICE.getBizModelInfoById(BizModelTypeEnum.CLOUD, 11L);
        // A cloud gets no parent even when all levels are asked for.
        SERVICE.putParentBean(cloud, true);
        assertNull(cloud.getParentBean());
        // A null model type or a null id yields a null bean rather than an exception. Biz object
        // 34 gets a null model from the valid lookup, as entity 43 does.
        assertNull(SERVICE.getBizModelInfoById(null, 11L));
        assertNull(SERVICE.getValidBizModelInfoById(BizModelTypeEnum.APP, null));
        assertNull(SERVICE.getValidBizModelInfoById(BizModelTypeEnum.BIZ_OBJ, 34L).getBizModel());
    }

    @Test
    void lookupsKeepEnabledRecordsOfTheirParents() {
        IBizObjDomainService bizObjs = ServiceFactory.getService(IBizObjDomainService.class);
        // App 21 has objects 31 and 32, and cloud 11 adds 33. Cloud 12 has none, and an empty app
        // id list gives an empty result.
        assertEquals(Arrays.asList(31L, 32L), ids(bizObjs.getBizObjInfoByAppId(21L)));
        assertEquals(Arrays.asList(31L, 32L, 33L), ids(bizObjs.getBizObjInfoByCloudId(11L)));
        assertTrue(bizObjs.getBizObjInfoByCloudId(12L).isEmpty());
        assertTrue(bizObjs.getBizObjInfoByAppIds(Collections.emptyList()).isEmpty());
        assertEquals(Arrays.asList(21L, 22L), ids(ServiceFactory.getService(IAppDomainService.class).getAppInfoListByCloudId(11L)));
        // Unknown cloud 99 gives null.
        assertNull(ServiceFactory.getService(ICloudDomainService.class).getValidCloudInfoById(99L));

        ILogicEntityDomainService entities = ServiceFactory.getService(ILogicEntityDomainService.class);
        // Lookup by number still finds disabled entity 43, while the valid lookup by id returns
        // null for it.
        assertEquals(Arrays.asList(41L, 42L), ids(entities.getLogicEntityByBizObjIdSet(new HashSet<>(Arrays.asList(31L, 32L)))));
        assertEquals(Collections.singletonList(43L), ids(Arrays.asList(entities.getLogicEntityInfoByNumber("hrpi_perold"))));
        assertNull(entities.getValidLogicEntityInfoById(43L));
        // Entity 41 has a relation with metadata number hrpi_pereduexp; entity 42 has none.
        assertEquals("hrpi_pereduexp", ServiceFactory.getService(ILogicEntityRelDomainService.class)
            .getLogicEntityRelInfoByLogicEntityId(41L).get(0).getString("metadatanum"));
        assertTrue(ServiceFactory.getService(ILogicEntityRelDomainService.class).getLogicEntityRelInfoByLogicEntityId(42L).isEmpty());
    }
}
