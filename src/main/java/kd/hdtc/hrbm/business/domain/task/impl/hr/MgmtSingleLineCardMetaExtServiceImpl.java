/*
 * Points the inherited card metadata extension at the entity named by the mgmtSingleEntityNumber
 * run parameter.
 */
package kd.hdtc.hrbm.business.domain.task.impl.hr;

/**
 * <p>说明：人员信息-单行信息读取元信息扩展服务
 */
public class MgmtSingleLineCardMetaExtServiceImpl extends CardPersonInfoMetaExtServiceImpl {
    @Override
    protected String getMetaEntityNumber() {
        return getRunParamStrByKey("mgmtSingleEntityNumber");
    }
}
