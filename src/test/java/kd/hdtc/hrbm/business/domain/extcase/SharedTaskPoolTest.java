/*
 * Exercises SharedTaskPoolDomainService on pools from j29-taskpool.json. It covers
 * query-generation params for the pending (process) and finished views of a pool, syncing a pool
 * into task_querylistpool, and writing permission relation rows. It also covers the number, id,
 * JSON and delete helpers. Pools are read through the service's queryTaskPoolById, and the sync,
 * permission and delete tests write into MemoryStore, which later assertions read directly.
 */
package kd.hdtc.hrbm.business.domain.extcase;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.google.common.collect.ImmutableSet;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryStore;
import kd.hdtc.hrbm.business.TestData;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrdbs.common.pojo.query.QueryField;
import kd.hdtc.hrdbs.common.pojo.query.QueryGenParam;

/** J29: a shared task pool's query params for pending and finished tasks, its sync and permission relations. */
class SharedTaskPoolTest {
    private static final SharedTaskPoolDomainService SERVICE = ServiceFactory.getService(SharedTaskPoolDomainService.class);

    @BeforeAll
    static void load() {
        TestData.load("j29-taskpool.json");
    }

    private static DynamicObject pool(long id) {
        // Fetches through the service rather than MemoryStore, so each test sees the pool as the
        // service loads it.
        return SERVICE.queryTaskPoolById(id);
    }

    @Test
    void processAndFinishParamsKeepOnlyFieldsOfTheTaskAndSourceBill() {
        // The process params carry the config number, the app id and main entity task_task, with
        // the source bill joined as a sub query entity related on hpfs_chgbill.id.
        QueryGenParam process = SERVICE.buildGenParamForProcess(pool(601));
        assertEquals("my_procconf", process.getNumber());
        assertEquals("HSTCAPP", process.getAppId());
        assertEquals("task_task", process.getMainEntity().getNumber());
        assertEquals("hpfs_chgbill.id", process.getSubQueryEntityList().get(0).getRelationConditionList().get(0).getSubEntityProp());
        // Only two fields are kept, subject then billno, in that order.
        assertEquals(Arrays.asList("subject", "billno"),
            process.getQueryFieldList().stream().map(QueryField::getFieldNumber).collect(Collectors.toList()));
        QueryField subject = process.getQueryFieldList().get(0);
        QueryField bill = process.getQueryFieldList().get(1);
        // The subject is a visible hyperlink usable as a normal filter. The bill field takes the
        // name Bill but is hidden and not a link.
        assertTrue(subject.isHyperLink() && subject.isNormalQueryFilter() && subject.isVisible());
        assertEquals("Bill", bill.getFieldName());
        assertFalse(bill.isVisible() || bill.isHyperLink());
        // The generated list names hstc_sscbdprocess_ql as its related query list.
        assertEquals("hstc_sscbdprocess_ql", process.getQueryList().getRelQueryListNumber());

        // Built from the same pool, the finish params read task_taskhistory, keep one hyperlink
        // field and are named Finish query.
        QueryGenParam finish = SERVICE.buildGenParamForFinish(pool(601));
        assertEquals("Finish query", finish.getName());
        assertEquals(1, finish.getQueryFieldList().size());
        assertEquals("task_taskhistory", finish.getQueryFieldList().get(0).getQueryEntity().getNumber());
        assertTrue(finish.getQueryFieldList().get(0).isHyperLink());
    }

    @Test
    void syncCreatesThenRenamesTheHostPoolAndRefusesAPoolWithoutBill() {
        // A first sync creates host pool 601, with its process list, finish list and bill numbers
        // taken from the pool.
        assertTrue(SERVICE.syncCustomTaskPool(pool(601)));
        DynamicObject hostPool = MemoryStore.load("task_querylistpool", 601L);
        assertEquals("my_proc_ql", hostPool.getString("querylist.number"));
        assertEquals("my_fin_ql", hostPool.getString("querylisth.number"));
        assertEquals("hpfs_chgbill", hostPool.getString("bill.number"));
        DynamicObject renamed = pool(601);
        // Renaming the pool and syncing again updates the name on the same host record instead of
        // failing.
        renamed.set("name", "Renamed pool");
        assertTrue(SERVICE.syncCustomTaskPool(renamed));
        assertEquals("Renamed pool", MemoryStore.load("task_querylistpool", 601L).getString("name"));
        // Pool 602 has no bill, so sync returns false and no host record is written for it.
        assertFalse(SERVICE.syncCustomTaskPool(pool(602)));
        assertNull(MemoryStore.load("task_querylistpool", 602L));
    }

    @Test
    void permissionRelationsGetARowForTheMatchingQueryConfig() {
        // One call fills relation 701 with the process config and 702 with the finish config.
        // Relation 703 matches neither and keeps an empty entry.
        SERVICE.generatepermRel(pool(601));
        DynamicObject processRel = MemoryStore.load("hrcs_permrelat", 701L).getDynamicObjectCollection("entryentity").get(0);
        assertEquals("my_procconf", processRel.getString("entitytypeid.id"));
        assertEquals("HSTCAPP", processRel.getString("app.id"));
        // The process row also carries the app id and the permission item QXX0001.
        assertEquals("QXX0001", processRel.getString("permitem"));
        assertEquals("my_finconf",
            MemoryStore.load("hrcs_permrelat", 702L).getDynamicObjectCollection("entryentity").get(0).getString("entitytypeid.id"));
        assertTrue(MemoryStore.load("hrcs_permrelat", 703L).getDynamicObjectCollection("entryentity").isEmpty());
    }

    @Test
    void numbersIdsAndDeletion() {
        // The shared numbers mix config numbers and list numbers across pools and must not include
        // an empty string.
        assertTrue(SERVICE.getAllShareTaskNumbers().containsAll(Arrays.asList("my_procconf", "my_fin_ql", "p2_ql")));
        assertFalse(SERVICE.getAllShareTaskNumbers().contains(""));
        // Keys keep their JSON order, b before a. An empty string yields an empty map rather than
        // null or an error.
        assertEquals(Arrays.asList("b", "a"), Arrays.asList(SERVICE.jsonStr2Map("{\"b\":\"1\",\"a\":\"2\"}").keySet().toArray()));
        assertTrue(SERVICE.jsonStr2Map("").isEmpty());
        // Pool 603 is saved directly so the id lookup and the delete have a second record to work
        // on.
        DynamicObject extra = new DynamicObject(MemoryStore.type("hrbm_sharedtaskpool"));
        extra.set("id", 603L);
        MemoryStore.save(extra);
        // Unknown id 999 is skipped, so three ids give two pools.
        assertEquals(2, SERVICE.getTaskPoolByIds(ImmutableSet.of(601L, 603L, 999L)).size());
        // After deleting 603, only 601 remains of the two ids asked for.
        SERVICE.deleteTaskPoolById(603L);
        assertEquals(1, SERVICE.getTaskPoolByIds(ImmutableSet.of(601L, 603L)).size());
    }
}
