/*
 * Checks the edit-page rule objects of two extension cases, built by
 * LogicEntityPageSourceBoBuilder and the factories from a LogicEntityPageSourceParam. It covers
 * number generation, allowed field types, prop-key generation, the import-from-other button with
 * its list filter and callback, validation, save handling and page titles. param builds a page
 * model holding the chosen sub logic entity and one entry row that already imports prop 105 under
 * key abc_field002. offered runs prop filters over the in-memory store to list the ids that pass.
 * The fixture is loaded once, and personBillAddedEntryCase changes stored prop records.
 */
package kd.hdtc.hrbm.business.domain.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.MemoryDataModel;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrbm.business.TestData;
import kd.hdtc.hrbm.business.domain.model.bo.IFromOtherPageOpenBo;
import kd.hdtc.hrbm.business.domain.model.bo.LogicEntityPageSourceBo;
import kd.hdtc.hrbm.business.domain.model.bo.LogicEntityPageSourceBoBuilder;
import kd.hdtc.hrbm.business.domain.model.factory.FromOtherEntityNameFactory;
import kd.hdtc.hrbm.business.domain.model.factory.LogicEntityBizCaseValidateBoFactory;
import kd.hdtc.hrbm.business.domain.model.factory.LogicEntitySaveBizHandleBoFactory;
import kd.hdtc.hrbm.business.domain.model.factory.OtherPropFilterBoFactory;
import kd.hdtc.hrbm.business.domain.model.factory.PageTitleBoFactory;
import kd.hdtc.hrbm.common.pojo.FromOtherCallback;
import kd.hdtc.hrbm.common.pojo.LogicEntityBizCaseValidateParam;
import kd.hdtc.hrbm.common.pojo.LogicEntityPageSourceParam;
import kd.hdtc.hrbm.common.pojo.LogicEntitySaveBizHandleBoParam;
import kd.hdtc.hrbm.common.pojo.PageTitleParam;

/** J10: the edit page's rules for a plain extension case (1010_S) and the person-bill added-entry case (1040_S). */
class LogicEntityPageRulesTest {
    @BeforeAll
    static void load() {
        TestData.load("j10-pagerules.json");
    }

    @Test
    void plainExtensionCase() {
        LogicEntityPageSourceParam param = param("1010_S", 92L);
        param.setOpenType("cloud");
        param.setNodeId(11L);
        LogicEntityPageSourceBo bo = LogicEntityPageSourceBoBuilder.build(param);
        // A cloud opening on node 11 gives the same app prefix as the numbering service.
        assertEquals("abc_hrpi_", bo.getLogicEntityNumberGenerateBo().generate());
        assertTrue(bo.getFieldTypeConfigBo().getConfigSet().contains("MulBasedataField"));
        // New keys continue after the row's abc_field002, so two requested keys are 003 and 004;
        // with true as the third argument this case gives none.
        assertEquals(Arrays.asList("abc_field003", "abc_field004"), bo.getPropKeyGenerateBo().generate(2, null, false));
        assertTrue(bo.getPropKeyGenerateBo().generate(2, null, true).isEmpty());

        IFromOtherPageOpenBo open = bo.getFromOtherPageOpenBo();
        assertTrue(open.isShowBtn());
        // The button is shown with an empty name in this case, unlike 1040_S.
        assertEquals("", open.getShowBtnName());
        ListShowParameter list = (ListShowParameter) open.getFormShowParameter(null);
        assertEquals("bos_listf7", list.getFormId());
        // the sub entity's own-ISV text props not yet imported: no ID, no attachment panel, no other ISV's
        assertEquals(Arrays.asList(101L), offered(list.getListFilterParameter().getQFilters()));
        // One row is given a string key and the other a Long key; both come back as Long ids, in
        // selection order, in one callback.
        ListSelectedRowCollection picked = new ListSelectedRowCollection();
        picked.add(new ListSelectedRow("101"));
        picked.add(new ListSelectedRow(105L));
        List<FromOtherCallback> callbacks = open.callbackHandle(new ClosedCallBackEvent(picked));
        assertEquals(1, callbacks.size());
        assertEquals(Arrays.asList(101L, 105L), callbacks.get(0).getPropIdList());
        // An empty selection produces no callback at all.
        assertTrue(open.callbackHandle(new ClosedCallBackEvent(new ListSelectedRowCollection())).isEmpty());

        // With sub logic entity 0 the import button is hidden.
        assertFalse(LogicEntityPageSourceBoBuilder.build(param("1010_S", 0L)).getFromOtherPageOpenBo().isShowBtn());
        assertTrue(LogicEntityBizCaseValidateBoFactory.generate(new LogicEntityBizCaseValidateParam("1010_S")).validate()
            .getMessages().isEmpty());
    }

    @Test
    void personBillAddedEntryCase() {
        // The custom map names main entity 91, sub entity 92 and location "1", and the page record
        // is given id 93 and number x_b_ax.
        LogicEntityPageSourceParam param = param("1040_S", 92L);
        Map<String, Object> custom = new HashMap<>();
        custom.put("mainentity", 91L);
        custom.put("sublogicentity", 92L);
        custom.put("location", "1");
        param.setCustomParamMap(custom);
        DynamicObject page = param.getDataModel().getDataEntity();
        page.set("id", 93L);
        page.set("number", "x_b_ax");
        page.set("location", "1");
        LogicEntityPageSourceBo bo = LogicEntityPageSourceBoBuilder.build(param);
        // For 1040_S the generator yields an entry-style number instead of the app prefix seen in
        // the plain case.
        assertEquals("m1.entry_b_x", bo.getLogicEntityNumberGenerateBo().generate());
        assertFalse(bo.getFieldTypeConfigBo().getConfigSet().contains("MulBasedataField"));
        // Unlike 1010_S, true as the third argument still yields a key here, and numbering starts
        // at 001 although the row already holds abc_field002.
        assertEquals(Arrays.asList("abc_b_b_ax_field001"), bo.getPropKeyGenerateBo().generate(1, null, true));
        assertEquals("从人员信息引入", FromOtherEntityNameFactory.generate(param).getButtonName());
        // only the field types visible in the page's combo
        List<QFilter> typeFilter = OtherPropFilterBoFactory.generate(param).getOtherQFilerList();
        // The first filter alone narrows the props to 101, 104 and 105.
        assertEquals(Arrays.asList(101L, 104L, 105L), offered(typeFilter.subList(0, 1)));

        // saving revives the entity's first deleted standard attachment prop for the attachment row
        DynamicObject entity = MemoryStore.load("hrbm_logicentity", 93L);
        // The new row has a field type but no id of its own before handle runs.
        entity.getDynamicObjectCollection("entryentity").addNew().set("fieldtype", "AttachmentPanelAp");
        LogicEntitySaveBizHandleBoFactory.generate(new LogicEntitySaveBizHandleBoParam("1040_S", entity)).handle();
        assertEquals(107L, entity.getDynamicObjectCollection("entryentity").get(0).getLong("id"));
        assertFalse(MemoryStore.load("hrbm_prop", 107L).getBoolean("deleted"));
        // Only the revived prop is changed: 106 keeps its deleted flag.
        assertTrue(MemoryStore.load("hrbm_prop", 106L).getBoolean("deleted"));
    }

    @Test
    void pageTitle() {
        BillShowParameter shown = new BillShowParameter();
        // Without a pk id the title uses the new-record wording; "bdmode" selects one wording, and
        // any other mode, null included, selects the other.
        assertEquals("新增基础资料", PageTitleBoFactory.generate(new PageTitleParam(shown, "bdmode")).getPageTitle());
        assertEquals("新增子基础资料", PageTitleBoFactory.generate(new PageTitleParam(shown, null)).getPageTitle());
        shown.setPkId(91L);
        // Once a pk id is set, the title names the stored entity, 91 here.
        assertEquals("基础资料-人员", PageTitleBoFactory.generate(new PageTitleParam(shown, "bdmode")).getPageTitle());
        assertEquals("子基础资料-人员", PageTitleBoFactory.generate(new PageTitleParam(shown, "other")).getPageTitle());
    }

    private static LogicEntityPageSourceParam param(String extCase, long subLogicEntity) {
        LogicEntityPageSourceParam param = new LogicEntityPageSourceParam(extCase);
        MemoryDataModel model = new MemoryDataModel("j10_page");
        // The sub logic entity is read from the store by id, so each test sees the fixture's
        // record for that id.
        model.getDataEntity().set("sublogicentity", MemoryStore.load("hrbm_logicentity", subLogicEntity));
        DynamicObject row = model.getDataEntity().getDynamicObjectCollection("entryentity").addNew();
        row.set("otherImportProp", 105L);
        row.set("epropkey", "abc_field002");
        param.setDataModel(model);
        return param;
    }

    /**
     * Applies the filters to hrbm_prop and returns the ids of the matching props in query order.
     */
    private static List<Long> offered(List<QFilter> filters) {
        return MemoryStore.query("hrbm_prop", filters.toArray(new QFilter[0]), "id").stream()
            .map(prop -> prop.getLong("id")).collect(Collectors.toList());
    }
}
