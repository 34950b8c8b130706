/*
 * Points the inherited card metadata extension at the entity named by the mgmtMultiEntityNumber
 * run parameter.
 */
package kd.hdtc.hrbm.business.domain.task.impl.hr;

/**
 * <p>说明：人员信息-多行信息读取元信息扩展服务</p>
 */
public class MgmtMultiLineCardMetaExtServiceImpl extends CardPersonInfoMetaExtServiceImpl {
    @Override
    protected String getMetaEntityNumber() {
        return getRunParamStrByKey("mgmtMultiEntityNumber");
    }
}
