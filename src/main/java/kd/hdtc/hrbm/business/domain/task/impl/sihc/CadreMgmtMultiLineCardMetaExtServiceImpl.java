/*
 * Supplies the mgmtMultiEntityNumber run parameter as the entity to extend.
 */
package kd.hdtc.hrbm.business.domain.task.impl.sihc;

/**
 * @description 干部管理多行卡片扩展元数据生成
 */
public class CadreMgmtMultiLineCardMetaExtServiceImpl extends CardCadreInfoMetaExtServiceImpl {
    @Override
    protected String getMetaEntityNumber() {
        return getRunParamStrByKey("mgmtMultiEntityNumber");
    }
}
