/*
 * Tests the pay-calculation person case (case 2010) against a fixture loaded once. effect builds
 * reference props on the salary file field of the calculation person extension and sends the
 * configured props through DispatchServiceHelper, whose recorded CALLS the tests read. The
 * run-param test edits the logic entity and a prop in the shared store. Tests run in method-name
 * order: the build test first, then the run-param test, then the no-configuration test.
 */
package kd.hdtc.hrbm.business.domain.task;

import static kd.hdtc.hrbm.business.domain.task.TaskDetails.details;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.metadata.form.ControlAp;
import kd.bos.orm.MemoryStore;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.hdtc.hrbm.business.TestData;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.caserule.CaseRuleHandleFactory;
import kd.hdtc.hrbm.business.domain.model.IBizModelManageDomainService;
import kd.hdtc.hrdbs.common.util.platform.MetadataUtils;

/** J19: the pay-calculation person's salary file reference gets the configured props; the salary app is told of them. */
@TestMethodOrder(MethodOrderer.MethodName.class) // the last one changes the configuration
class CalPersonRelTest {
    /**
     * Method name that effect dispatches; tests find their calls in CALLS by this name.
     */
    private static final String CALL = "syncRelExtPropForCalPerson";

    @BeforeAll
    static void load() {
        TestData.load("j19-calperson.json");
    }

    @Test
    void buildsReferencePropsFromConfigurationAndSyncsThem() {
        // Logic entity 102 has a configuration, so effect builds props and dispatches.
        assertTrue(effect(100000000102L));
        // Only props of rows applied to case 2010, less deleted ones, become reference props.
        ControlAp<?> ref = MetadataUtils.getFormMetadataByNumber("hsas_calperson_ext").getItems().stream()
            .filter(item -> "salaryfilev".equals(item.getKey())).findFirst().get();
        // Only demo_bank becomes a reference prop; demo_old is left out as deleted.
        assertEquals(Collections.singletonList("demo_bank"), ref.getAttributes().get("BasedataRefProp"));
        // The salary app gets every prop of those rows, deleted ones flagged.
        Map<?, ?> param = (Map<?, ?>) ((List<?>) DispatchServiceHelper.CALLS.get(0).get("args")).get(0);
        assertEquals(CALL, DispatchServiceHelper.CALLS.get(0).get("method"));
        assertEquals("hsas_salaryfile", param.get("bizEntityNumber"));
        // Sorted, so the order the props are sent in does not matter; demo_old is sent with delete
        // true.
        assertEquals(Arrays.asList("demo_bank:false", "demo_old:true"), ((List<?>) param.get("data")).stream()
            .map(f -> ((Map<?, ?>) f).get("number") + ":" + ((Map<?, ?>) f).get("delete")).sorted().collect(Collectors.toList()));
        // Both details of case record 302 end with status "1".
        assertEquals(Arrays.asList("1", "1"), details(100000000302L).stream().map(d -> d.getString("execstatus")).collect(Collectors.toList()));
        assertEquals("1", MemoryStore.load("hrbm_extcasemanage", 100000000302L).getString("cusstatus"));
    }

    @Test
    void withoutConfigurationNothingRunsButTheCaseIsDone() {
        // Counts earlier calls first, so the check does not depend on what other tests dispatched.
        int calls = (int) DispatchServiceHelper.CALLS.stream().filter(c -> CALL.equals(c.get("method"))).count();
        assertTrue(effect(100000000105L));
        // No configuration: no details are written and no call is dispatched, yet the case status
        // is still "1".
        assertTrue(details(100000000305L).isEmpty());
        assertEquals(calls, DispatchServiceHelper.CALLS.stream().filter(c -> CALL.equals(c.get("method"))).count());
        assertEquals("1", MemoryStore.load("hrbm_extcasemanage", 100000000305L).getString("cusstatus"));
    }

    @Test
    void runParamsMatchOnlyMappedEntitiesWithUsableProps() {
        DynamicObject manage = MemoryStore.load("hrbm_extcasemanage", 100000000302L);
        // Run params for a matching entity carry the mapping rule and the metadata number of the
        // calculation person.
        JSONObject run = runParam(manage);
        assertEquals("relExtPropRule", run.getString("mappingRule"));
        assertEquals("hsas_calperson", run.getJSONObject("data").getJSONObject("baseParam").getString("metadataNumber"));
        // extmetanum wins over the entity number; one not mapped to a calculation person field does not match.
        DynamicObject entity = MemoryStore.load("hrbm_logicentity", 100000000102L);
        // extmetanum is used in place of the entity number; hsas_unmapped is not mapped, so the
        // rule ends in _notmatch and data is dropped.
        entity.set("extmetanum", "hsas_unmapped");
        MemoryStore.save(entity);
        run = runParam(manage);
        assertEquals("relExtPropRule_notmatch", run.getString("mappingRule"));
        assertFalse(run.containsKey("data"));
        // Mapped, but every applied prop deleted or a base data prop: no match either.
        entity.set("extmetanum", "");
        MemoryStore.save(entity);
        DynamicObject bank = MemoryStore.load("hrbm_prop", 100000000202L);
        bank.set("fieldtype", "BasedataPropField");
        MemoryStore.save(bank);
        assertEquals("relExtPropRule_notmatch", runParam(manage).getString("mappingRule"));
    }

    /**
     * The handle is chosen from the case management record, and its run param string is parsed as
     * JSON.
     */
    private static JSONObject runParam(DynamicObject manage) {
        return JSON.parseObject(CaseRuleHandleFactory.getCaseRuleHandle(manage).generateRunParamStr(manage));
    }

    /**
     * Runs case 2010 on a logic entity loaded fresh from the store.
     */
    private static boolean effect(long logicEntityId) {
        return ServiceFactory.getService(IBizModelManageDomainService.class)
            .effect(MemoryStore.load("hrbm_logicentity", logicEntityId), 2010L);
    }

}
