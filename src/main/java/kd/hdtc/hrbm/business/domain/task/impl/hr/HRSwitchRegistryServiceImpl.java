/*
 * Registers an import switch and an export switch for the list form of the mass-maintenance
 * entity, both pointing at that form's metadata id. The form is looked up by the list number in
 * the task context; when no form matches, no registry data is produced. The two business objects
 * are handed to the base class method that turns them into records.
 */
package kd.hdtc.hrbm.business.domain.task.impl.hr;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrbm.business.domain.task.bo.SwitchRegistryBo;
import kd.hdtc.hrbm.business.domain.task.context.TaskRunContext;
import kd.hdtc.hrbm.business.domain.task.impl.CommonSwitchRegistryServiceImpl;
import kd.hdtc.hrdbs.business.entity.CommonEntityServiceFactory;
import kd.hdtc.hrdbs.business.entity.IBaseEntityService;

/**
 * description: 切换注册表实现类
 */
public class HRSwitchRegistryServiceImpl extends CommonSwitchRegistryServiceImpl {

    private final IBaseEntityService bosFormMetaService = CommonEntityServiceFactory.getEntityService("bos_formmeta");

    @Override
    protected List<DynamicObject> getDataEntityList() {
        List<SwitchRegistryBo> switchRegistryBoList = Lists.newArrayListWithCapacity(2);
        // 获取列表表单元数据的id
        DynamicObject listDy = this.getFormMeta();
        // No list form means no registry rows, so an empty list is returned before anything else
        // is built.
        if (listDy == null) {
            return Lists.newArrayListWithCapacity(0);
        }
        // The display name of the model entity supplies the names, e.g. N gives N_import and
        // N_export.
        String metaEntityName = EntityMetadataCache.getDataEntityType(getRunParamStrByKey("modelEntityNumber")).getDisplayName().getLocaleValue();
        String fromMetaDataNumber = (String) TaskRunContext.get().getContextValue("massMaintenanceEntityNumber");
        String entityId = listDy.getString("id");
        switchRegistryBoList.add(this.buildImportSwitchRegistryBo(fromMetaDataNumber, metaEntityName, entityId));
        switchRegistryBoList.add(this.buildExportSwitchRegistryBo(fromMetaDataNumber, metaEntityName, entityId));

        return this.getDataEntityList(switchRegistryBoList);
    }

    private DynamicObject getFormMeta() {
        String listNumber = (String) TaskRunContext.get().getContextValue("massMaintenanceListNumber");
        QFilter qFilter = new QFilter("number", "=", listNumber);
        // Only the id column is read from bos_formmeta for the form whose number equals the list
        // number.
        return this.bosFormMetaService.queryOriginalOne("id", qFilter.toArray());
    }

    /**
     * 构建导入切换注册表 Bo
     *
     * @param entityNumber 实体编码
     * @param name         实体名称
     * @param entity       列表表单id
     * @return kd.hdtc.hrbm.business.domain.task.bo.SwitchRegistryBo
     */
    private SwitchRegistryBo buildImportSwitchRegistryBo(String entityNumber, String name, String entity) {
        // Switches importdata to importdata_hr for the list; the code is the entity number with
        // _imp appended, and the entry is created disabled.
        SwitchRegistryBo bo = new SwitchRegistryBo();
        // 编码
        bo.setNumber(entityNumber + "_imp");
        // 导入名称：实体名称_import
        bo.setName(name + "_import");
        // 关联列表表单
        bo.setEntity(entity);
        // 业务应用
        bo.setBizapp("1WXBPN7+OHJZ");
        // 原操作：importdata
        bo.setOldOp("importdata");
        // 新导入操作
        bo.setNewOp("importdata_hr");
        // 切换类型：导入
        bo.setOpType("impt");
        // 权限项
        bo.setPermItem("4730fc9f000003ae");
        // 是否启用:否，默认不启用
        bo.setEnableStatus("0");
        return bo;
    }

    /**
     * 构建导出切换注册表 Bo
     *
     * @param entityNumber 实体编码
     * @param name         实体名称
     * @param entityId     列表表单id
     * @return kd.hdtc.hrbm.business.domain.task.bo.SwitchRegistryBo
     */
    private SwitchRegistryBo buildExportSwitchRegistryBo(String entityNumber, String name, String entityId) {
        // Switches exportlist to export_from_impttpl_hr for the list; the code ends in
        // _exportbyimp, and the entry is created disabled.
        SwitchRegistryBo bo = new SwitchRegistryBo();
        // 编码
        bo.setNumber(entityNumber + "_exportbyimp");
        // 导出名称：实体名称_export
        bo.setName(name + "_export");
        // 关联列表表单
        bo.setEntity(entityId);
        // 业务应用
        bo.setBizapp("1WXBPN7+OHJZ");
        // 原操作：exportlist
        bo.setOldOp("exportlist");
        // 新导出操作
        bo.setNewOp("export_from_impttpl_hr");
        // 切换类型：导出
        bo.setOpType("expt");
        // 权限项
        bo.setPermItem("4730fc9f000004ae");
        // 是否启用:否，默认不启用
        bo.setEnableStatus("0");
        return bo;
    }
}
