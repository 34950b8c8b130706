/*
 * Template base for business-case validation of logic entities. validate runs the subclass's
 * doBizValidate, whose checks record messages through the add helpers, and then returns the result
 * object that collected those messages. The result object is created once per instance and never
 * reset, so a second validate call returns the messages from both runs.
 */
package kd.hdtc.hrbm.business.domain.model.bo.logicentityop.validate;

import kd.bos.entity.ExtendedDataEntity;
import kd.hdtc.hrbm.business.domain.model.bo.ILogicEntityBizCaseValidateBo;
import kd.hdtc.hrbm.common.pojo.LogicEntityBizCaseValidateParam;
import kd.hdtc.hrbm.common.pojo.LogicEntityValidatorResult;

/**
 * 逻辑实体业务场景校验父类（模板设计模式）
 *
 */
public abstract class AbstractLogicEntityBizCaseValidateBo implements ILogicEntityBizCaseValidateBo {

    /**
     * 逻辑实体校验服务出参
     */
    private LogicEntityValidatorResult logicEntityValidatorResult = new LogicEntityValidatorResult();

    /**
     * The parameter is not stored here, so any subclass that needs it has to keep it itself.
     */
    public AbstractLogicEntityBizCaseValidateBo(LogicEntityBizCaseValidateParam logicEntityBizCaseValidateParam){

    }

    @Override
    public LogicEntityValidatorResult validate() {
        // The checks have to run before the return, because the returned object is the same one
        // that collects their messages.
        this.doBizValidate();
        return this.logicEntityValidatorResult;
    }

    /**
     * 执行校验
     *
     */
    protected abstract void doBizValidate();

    /**
     * 单据校验-添加单据的错误消息
     *
     * @param extendedDataEntity 数据包实体（包含序时簿行记录的DynamicObject ）
     * @param content            错误消息
     */
    protected void addErrorMessage(ExtendedDataEntity extendedDataEntity, String content) {
        logicEntityValidatorResult.addErrorMessage(extendedDataEntity, content);
    }

    /**
     * 单据校验-添加单据的警告消息
     *
     * @param extendedDataEntity 数据包实体（包含序时簿行记录的DynamicObject ）
     * @param content            消息
     */
    protected void addWarningMessage(ExtendedDataEntity extendedDataEntity, String content) {
        logicEntityValidatorResult.addWarningMessage(extendedDataEntity, content);
    }

    /**
     * 单据校验-添加单据的提示消息
     *
     * @param extendedDataEntity 数据包实体（包含序时簿行记录的DynamicObject ）
     * @param content            消息
     */
    protected void addInfoMessage(ExtendedDataEntity extendedDataEntity, String content) {
        logicEntityValidatorResult.addInfoMessage(extendedDataEntity, content);
    }
}
