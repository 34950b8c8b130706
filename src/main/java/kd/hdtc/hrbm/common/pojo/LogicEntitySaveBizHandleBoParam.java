/*
 * Pairs the extension case code with the logic entity record being saved, both fixed at
 * construction. The DynamicObject is held by reference, so changes made to it are seen by every
 * holder.
 */
package kd.hdtc.hrbm.common.pojo;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 逻辑实体保存时业务处理入参
 */
public class LogicEntitySaveBizHandleBoParam {

    private final String extCaseStrValue;
    private final DynamicObject logicEntityDy;

    public LogicEntitySaveBizHandleBoParam(String extCaseStrValue, DynamicObject logicEntityDy) {
        this.extCaseStrValue = extCaseStrValue;
        this.logicEntityDy = logicEntityDy;
    }

    public String getExtCaseStrValue() {
        return extCaseStrValue;
    }

    public DynamicObject getLogicEntityDy() {
        return logicEntityDy;
    }
}
