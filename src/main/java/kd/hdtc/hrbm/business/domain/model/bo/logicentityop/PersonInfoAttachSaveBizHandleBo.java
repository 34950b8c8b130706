/*
 * Save-time handler that restores a deleted standard attachment panel property for person logic
 * entities. It acts only when the entity's business object is hrpi_person and its property entries
 * contain an AttachmentPanelAp row. It then looks up this entity's deleted properties with the key
 * attachmentpanelap_std, points that row's id at the first match, clears the match's deleted flag
 * and saves it. handle is the entry point and reads the logic entity from the constructor's
 * parameter.
 */
package kd.hdtc.hrbm.business.domain.model.bo.logicentityop;

import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.model.IPropDomainService;
import kd.hdtc.hrbm.business.domain.model.bo.ILogicEntitySaveBizHandleBo;
import kd.hdtc.hrbm.common.pojo.LogicEntitySaveBizHandleBoParam;
import kd.hdtc.hrdbs.common.util.CollectionUtils;

/**
 * 自然人逻辑实体 保存业务处理策略 - 附件实体保存业务处理
 *
 */
public class PersonInfoAttachSaveBizHandleBo implements ILogicEntitySaveBizHandleBo {
    private IPropDomainService propDomainService = ServiceFactory.getService(IPropDomainService.class);
    private LogicEntitySaveBizHandleBoParam logicEntitySaveBizHandleBoParam;

    public PersonInfoAttachSaveBizHandleBo(LogicEntitySaveBizHandleBoParam logicEntitySaveBizHandleBoParam) {
        this.logicEntitySaveBizHandleBoParam = logicEntitySaveBizHandleBoParam;
    }

    /**
     * 自然人附件面板入录
     *
     * @param dyc 逻辑实体行记录
     */
    private void handlePersonInfoAttachEntry(DynamicObject dyc) {
        DynamicObject bizObj = dyc.getDynamicObject("bizobj");
        if (bizObj == null || !"hrpi_person".equals(bizObj.getString("number"))) {
            return;
        }
        // 获取属性分录
        DynamicObjectCollection propEntryEntity = dyc.getDynamicObjectCollection("entryentity");
        // 查询出字段类型为AttachmentPanelAp的行记录
        DynamicObject attachFieldRow = null;
        // The loop does not stop at the first match, so if several rows have this type, the last
        // one is used.
        for (DynamicObject propEntry : propEntryEntity) {
            String fieldType = propEntry.getString("fieldtype");
            if ("AttachmentPanelAp".equals(fieldType)) {
                attachFieldRow = propEntry;
            }
        }

        // 如果在属性中未查询到附件面板字段
        if (attachFieldRow == null) {
            return;
        }

        // 获取当前子实体的已设置的附件面板字段
        QFilter propKeyFilter = new QFilter("propkey", "=", "attachmentpanelap_std");
        // 查询删除字段，建立关联还原
        QFilter qFilter = new QFilter("deleted", "=", Boolean.TRUE);
        List<DynamicObject> attachPropList = this.propDomainService.getPropsByEntityIdAndQFilter(dyc.getLong("id"), propKeyFilter.and(qFilter),
                "index");
        if (CollectionUtils.isEmpty(attachPropList)){
            return;
        }
        // 填充字段属性id，避免柔性字段的删除
        attachFieldRow.set("id", attachPropList.get(0).getLong("id"));
        attachPropList.get(0).set("deleted",false);

        // Only the first match is restored and saved; any other matching properties stay deleted.
        this.propDomainService.batchSaveProp(Collections.singletonList(attachPropList.get(0)));
    }

    /**
     * 保存子实体时逻辑处理
     */
    @Override
    public void handle() {
        handlePersonInfoAttachEntry(this.logicEntitySaveBizHandleBoParam.getLogicEntityDy());
    }
}
