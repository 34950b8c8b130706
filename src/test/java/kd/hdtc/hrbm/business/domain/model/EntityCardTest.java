package kd.hdtc.hrbm.business.domain.model;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryStore;
import kd.hdtc.hrbm.business.TestData;
import kd.hdtc.hrbm.business.common.ServiceFactory;

/** J6: entity cards saved with their relations, listed in index order, deleted by logic entity. */
class EntityCardTest {
    private static final IEntityCardDomainService SERVICE = ServiceFactory.getService(IEntityCardDomainService.class);

    @BeforeAll
    static void load() {
        TestData.load("j1-j6-model.json");
    }

    private static String cards(long logicEntityId) {
        return Arrays.stream(SERVICE.queryEntityCards(logicEntityId)).map(c -> c.getString("metanumber"))
            .collect(Collectors.joining(","));
    }

    @Test
    void savesListsInIndexOrderAndDeletes() {
        SERVICE.saveEntityCardAndRelEntityCard(41L, "edu_view");
        SERVICE.saveEntityCardAndRelEntityCard(41L, "ignored");
        SERVICE.saveEntityCardAndRelEntityCard(42L, "");
        SERVICE.saveEntityCardAndRelEntityCard(99L, "no_entity");
        DynamicObject card = MemoryStore.all("hrbm_entitycardentry").get(0);
        assertEquals(1, MemoryStore.all("hrbm_entitycardentry").size());
        assertEquals("hrpi_pereduexp|Education|1", card.getString("number") + "|" + card.getString("name") + "|" + card.getInt("index"));
        assertEquals("edu_view", cards(41L));

        // 42 shows 41's card; an empty relation is not saved
        SERVICE.saveEntityRelCard(42L, 41L);
        SERVICE.saveEntityRelCard(42L, 43L);
        SERVICE.saveEntityRelCard(43L, 0L);
        assertEquals("edu_view", cards(42L));
        assertEquals("", cards(43L));

        // two cards shown together come in index order
        DynamicObject second = MemoryStore.fromJson("hrbm_entitycardentry",
            new com.alibaba.fastjson.JSONObject().fluentPut("logicentity", 42L).fluentPut("metanumber", "family_view").fluentPut("index", 0));
        MemoryStore.save(second);
        // 41 already relates to itself; a relation to 42 is saved beside it, once
        SERVICE.saveEntityRelCard(41L, 42L);
        SERVICE.saveEntityRelCard(41L, 42L);
        assertEquals("family_view,edu_view", cards(41L));

        // deleting 42 drops its card and its own relation only
        SERVICE.deleteByLogicEntityIds(new HashSet<>(Collections.singletonList(42L)));
        assertEquals("", cards(42L));
        assertEquals("edu_view", cards(41L));
    }
}
