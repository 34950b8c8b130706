/*
 * Publishes one new ISV logic entity through the task engine and checks the task record, the
 * generated entity, the rows written back and the task detail lookups, then the error raised when
 * a page of the entity's number already exists. The tests run in declared order and each loads the
 * fixture itself; the second also puts a host page of that number into the metadata cache before
 * calling effect. The first test also shows that a case with no matching scenario fails before
 * anything is written.
 */
package kd.hdtc.hrbm.business.domain.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import com.alibaba.fastjson.JSONArray;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrbm.business.TestData;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.model.IBizModelManageDomainService;
import kd.hdtc.hrbm.common.exception.HRBMBizException;
import kd.hdtc.hrdbs.common.exception.HDTCBizException;
import kd.hdtc.hrdbs.common.util.platform.MetadataUtils;

/** J11/J12: a new logic entity of the current ISV published through the task engine (case 1100_S). */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PublishLogicEntityTest {
    /**
     * Primary key of the logic entity both tests publish.
     */
    static final long ENTITY = 3000000042L;

    @Test
    @Order(1)
    void publishesNewIsvEntityAndLooksUpItsDetails() {
        // Each test loads the fixture itself rather than sharing a @BeforeAll load.
        TestData.load("j11-publish.json");
        IBizModelManageDomainService service = ServiceFactory.getService(IBizModelManageDomainService.class);
        DynamicObject logicEntity = MemoryStore.load("hrbm_logicentity", ENTITY);

        // No scenario of case 1050_S for this entity: the message, and nothing written.
        MemoryStore.startTracking();
        // Tracking starts just before the failing call, so writes() below covers only that call.
        HRBMBizException none = assertThrows(HRBMBizException.class, () -> service.effect(logicEntity, 1050L));
        // The message is matched with contains, so extra text around it does not fail the test.
        assertTrue(none.getMessage().contains("未找到对应适用场景"));
        assertTrue(MemoryStore.writes().isEmpty());

        // Case 1100 has a scenario for this entity; its hrbm_extcasemanage row is 61.
        assertTrue(service.effect(logicEntity, 1100L));
        long taskId = MemoryStore.load("hrbm_extcasemanage", 61L).getLong("task");
        assertEquals("1", MemoryStore.load("hrbm_taskrecord", taskId).getString("execstatus"));
        // The query has no sort order, so the operation ids are compared as a set.
        List<DynamicObject> details = MemoryStore.query("hrbm_taskdetail", new QFilter("task", "=", taskId).toArray(), null);
        // One detail per operation of the case, all succeeded.
        assertEquals(new HashSet<>(Arrays.asList(1000002L, 1000004L, 1000005L, 1000006L)),
            details.stream().map(d -> d.getLong("operate.id")).collect(Collectors.toSet()));
        // Every detail has execstatus "1", the same value the task record carries.
        details.forEach(d -> assertEquals("1", d.getString("execstatus")));

        // The generated entity carries the three fields.
        Set<String> fields = MetadataUtils.getMainEntityType("demoisv_skill").getAllFields().keySet();
        // fields.toString() is the failure message, listing the fields the generated entity did
        // carry.
        assertTrue(fields.containsAll(Arrays.asList("demoisv_level", "demoisv_score", "demoisv_since")), fields.toString());
        // Callback: logic entity effective, relation row, props with table fields, card; scenario effective.
        assertEquals("1", MemoryStore.load("hrbm_logicentity", ENTITY).getString("cusstatus"));
        assertEquals("1", MemoryStore.load("hrbm_extcasemanage", 61L).getString("cusstatus"));
        List<DynamicObject> rels = MemoryStore.query("hrbm_logicentityrel", new QFilter("logicentity", "=", ENTITY).toArray(), null);
        assertEquals(1, rels.size());
        assertEquals("demoisv_skill", rels.get(0).getString("metadatanum"));
        for (DynamicObject prop : MemoryStore.query("hrbm_prop", new QFilter("logicentity", "=", ENTITY).toArray(), null)) {
            // tablefield is propkey with an f in front, so a propkey demoisv_level gives
            // fdemoisv_level; every prop also shares the relation row's table.
            assertEquals("f" + prop.getString("propkey"), prop.getString("tablefield"));
            assertEquals(rels.get(0).getString("table"), prop.getString("table"));
        }
        assertEquals(1, MemoryStore.query("hrbm_entitycardentry", new QFilter("logicentity", "=", ENTITY).toArray(), null).size());
        // The source app's default event is registered for the extension app this run created.
        String extApp = MemoryStore.query("bos_devportal_bizapp", new QFilter("masterid", "=", "901").toArray(), null).get(0).getString("id");
        // extApp is the first bos_devportal_bizapp row with masterid 901; exactly one default
        // event must point at it.
        assertEquals(1, MemoryStore.query("hrcs_appdefaultevent", new QFilter("actionapp", "=", extApp).toArray(), null).size());
        // The change record holds the generated metadata.
        List<DynamicObject> records = MemoryStore.query("hrbm_bizmodelrecord", new QFilter("bizmodel", "=", ENTITY).toArray(), null);
        assertEquals(1, records.size());
        // A substring check on the stored JSON result for the generated entity's number.
        assertTrue(records.get(0).getString("result").contains("\"number\":\"demoisv_skill\""));

        // Task detail lookups.
        ITaskRecordDomainService tasks = ServiceFactory.getService(ITaskRecordDomainService.class);
        // The first detail in query order serves as the reference; its stored result must match
        // what getTaskDetailById returns.
        DynamicObject first = details.get(0);
        assertEquals(first.getString("result"), tasks.getTaskDetailById(first.getLong("id")).getString("result"));
        // Status "1" finds a detail of this task; no detail has status "2", so that lookup is
        // expected to give null rather than throw.
        assertEquals(taskId, tasks.getTaskDetailByTaskIdAndStatus(taskId, "1").getLong("task.id"));
        assertNull(tasks.getTaskDetailByTaskIdAndStatus(taskId, "2"));
    }

    @Test
    @Order(2)
    void existingPageWithoutBizUnitGivesItsMessage() {
        // Loaded again so this test starts from the fixture data, not from what the first test
        // published.
        TestData.load("j11-publish.json");
        // A page of the entity's number already exists, but it has no biz unit.
        EntityMetadataCache.loadHostMetadata(JSONArray.parseArray(
            "[{\"number\": \"demoisv_skill\", \"appNumber\": \"hrpi\", \"modelType\": \"BaseFormModel\"}]"));
        DynamicObject logicEntity = MemoryStore.load("hrbm_logicentity", ENTITY);
        // Here the error is an HDTCBizException, unlike the HRBMBizException raised when no
        // scenario matches.
        HDTCBizException e = assertThrows(HDTCBizException.class,
            () -> ServiceFactory.getService(IBizModelManageDomainService.class).effect(logicEntity, 1100L));
        // The actual message is the failure text, so a different error shows what was raised.
        assertTrue(e.getMessage().contains("未找到功能分组"), e.getMessage());
    }
}
