/*
 * Publishes extension fields of four salary entities and checks what each publish sends to the
 * salary app, then calls two operations directly to check the failure and skip paths. Remote calls
 * are read back from DispatchServiceHelper.CALLS by remoteParam, and operate builds an operation
 * service from an hrbm_operate row and runs it with a hand-made parameter map. The fixture is
 * loaded once for both tests.
 */
package kd.hdtc.hrbm.business.domain.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.QueryEntityType;
import kd.bos.entity.mulentities.QuerySelectField;
import kd.bos.orm.MemoryStore;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.hdtc.hrbm.business.TestData;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.model.IBizModelManageDomainService;
import kd.hdtc.hrbm.business.domain.task.bo.OperateBo;
import kd.hdtc.hrbm.business.domain.task.bo.OperateResultBo;
import kd.hdtc.hrdbs.common.exception.HDTCBizException;

/** J18: extension fields of the salary app's entities, published through their cases and synchronised to the salary app. */
class SalaryCaseTest {
    @BeforeAll
    static void load() {
        // Loaded once; the publish test's cases run in array order against the same store.
        TestData.load("j18-salary.json");
    }

    @Test
    void publishesEachSalaryCaseAndSyncsItsFields() {
        IBizModelManageDomainService service = ServiceFactory.getService(IBizModelManageDomainService.class);
        // Each row holds the logic entity id, the case id, the remote method, the business entity
        // number, the field number and the expected container number.
        Object[][] cases = {{100000000101L, 1060L, "syncEmployeeExtField", "hsas_employee", "demo_badge", "fs_baseinfo"},
            {100000000102L, 1110L, "syncSalaryFileExtField", "hsas_salaryfile", "demo_bank", "fieldsetpanelap"},
            {100000000103L, 1120L, "syncAdjFileInfoExtField", "hcdm_adjfileinfo", "demo_band", "fs_baseinfo"},
            {100000000104L, 1130L, "syncAdjSalaryExtField", "hcdm_salaryadjrecord", "demo_reason", "fs_baseinfo"}};
        for (Object[] c : cases) {
            // String.valueOf(c[1]) labels a failure with the case id.
            assertTrue(service.effect(MemoryStore.load("hrbm_logicentity", c[0]), (Long) c[1]), String.valueOf(c[1]));
            // remoteParam takes the last recorded call of the method, so calls made for earlier
            // rows of the loop do not interfere.
            Map<String, Object> param = remoteParam((String) c[2]);
            assertEquals(c[3], param.get("bizEntityNumber"));
            // Only the first entry of the sent data list is checked.
            Map<?, ?> field = (Map<?, ?>) ((List<?>) param.get("data")).get(0);
            // Field number and container number are compared together; only the salary file row
            // expects fieldsetpanelap.
            assertEquals(Arrays.asList(c[4], c[5]), Arrays.asList(field.get("number"), field.get("containerNumber")));
            // The scenario is found by its case id; findFirst().get() fails if the fixture has
            // none.
            DynamicObject manage = MemoryStore.all("hrbm_extcasemanage").stream()
                .filter(m -> m.getLong("extcase.id") == (Long) c[1]).findFirst().get();
            assertEquals("1", manage.getString("cusstatus"));
            List<DynamicObject> details = MemoryStore.all("hrbm_taskdetail").stream()
                .filter(d -> d.getLong("task.id") == manage.getLong("task.id")).collect(Collectors.toList());
            assertTrue(details.stream().allMatch(d -> "1".equals(d.getString("execstatus"))));
            // Case 1130 records three operations and each other case two; for 1060 the expected
            // size is 2.
            assertEquals((Long) c[1] == 1130L ? 3 : 2, details.size());
            // The extension carries the field; the salary app's answer (its record ids) is kept in the change record.
            assertTrue(EntityMetadataCache.getDataEntityType(c[3] + "_ext").getProperties().get((String) c[4]) != null);
            // Any change record of this logic entity whose result text contains idList satisfies
            // the check.
            assertTrue(MemoryStore.all("hrbm_bizmodelrecord").stream()
                .anyMatch(r -> r.getLong("bizmodel.id") == (Long) c[0] && r.getString("result").contains("idList")));
        }
        // The adjustment query was regenerated with the new field and kept its own fields and import.
        QueryEntityType query = (QueryEntityType) EntityMetadataCache.getDataEntityType("hcdm_salaryadjrecordquery");
        // Set comparison: the two own fields plus demo_reason, in any order and with nothing else.
        assertEquals(new HashSet<>(Arrays.asList("amount", "hcdm_adjfileinfo.number", "demo_reason")),
            query.getSelectFields().stream().map(QuerySelectField::getAlias).collect(Collectors.toSet()));
        // enableimport "1" on the stored entity object shows the import setting was kept.
        assertEquals("1", MemoryStore.load("bos_entityobject", "hcdm_salaryadjrecordquery").getString("enableimport"));
        // The view entity must also resolve after the runs.
        assertTrue(EntityMetadataCache.getDataEntityType("hcdm_salaryadjrecordview") != null);
    }

    @Test
    void operationsStopOnRemoteFailureAndSkipQueriesTheyCannotExtend() {
        // One map is reused and changed across the three calls below.
        Map<String, Object> run = new HashMap<>();
        // An empty bizEntityNumber makes the salary app refuse; data carries one field entry in
        // fieldParamList.
        run.put("bizEntityNumber", "");
        run.put("data", JSON.parseObject("{fieldParamList: [{number: 'x'}]}"));
        // The salary app refuses (no entity): its message surfaces as a business exception.
        HDTCBizException failed = assertThrows(HDTCBizException.class, () -> operate(1000022L, run));
        // The salary app's message becomes the exception message unchanged.
        assertEquals("bizEntityNumber is required", failed.getMessage());
        // A query number that is not a query entity, or a query without the business entity: nothing generated.
        run.put("bizEntityNumber", "hsas_employee");
        // bizEntityNumber is now set, so the call passes the check that failed above and only
        // queryNumber varies.
        run.put("queryNumber", "hcdm_salaryadjrecord");
        assertTrue(operate(1000026L, run).getDataResultBo().getMetadataDataResultBoList().isEmpty());
        // hcdm_salaryadjrecordquery is a query entity, yet with bizEntityNumber hsas_employee it
        // still yields no metadata.
        run.put("queryNumber", "hcdm_salaryadjrecordquery");
        assertTrue(operate(1000026L, run).getDataResultBo().getMetadataDataResultBoList().isEmpty());
    }

    /**
     * Builds the service for the given hrbm_operate row and runs it once with the map; any
     * exception reaches the caller.
     */
    private static OperateResultBo operate(long operateId, Map<String, Object> run) {
        return TaskOperateServiceFactory.getOperateService(new OperateBo(MemoryStore.load("hrbm_operate", operateId))).operate(run);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> remoteParam(String method) {
        // Keeps the last recorded call of the method through reduce; get() fails if it was never
        // called, and the first argument is cast to a map.
        Map<String, Object> call = DispatchServiceHelper.CALLS.stream().filter(c -> method.equals(c.get("method")))
            .reduce((a, b) -> b).get();
        return (Map<String, Object>) ((List<?>) call.get("args")).get(0);
    }
}
