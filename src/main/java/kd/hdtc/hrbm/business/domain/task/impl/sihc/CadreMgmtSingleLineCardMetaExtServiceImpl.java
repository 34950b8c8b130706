/*
 * Supplies the mgmtSingleEntityNumber run parameter as the entity to extend.
 */
package kd.hdtc.hrbm.business.domain.task.impl.sihc;

/**
 * @description 干部管理单行卡片扩展元数据生成
 **/
public class CadreMgmtSingleLineCardMetaExtServiceImpl extends CardCadreInfoMetaExtServiceImpl {
    @Override
    protected String getMetaEntityNumber() {
        return getRunParamStrByKey("mgmtSingleEntityNumber");
    }
}
