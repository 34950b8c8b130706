/*
 * Supplies the settings for the multi-row show card model: its number is the model number with
 * _cshow appended, e.g. A becomes A_cshow, built on hom_hcfinfo_show_tpl and published in the task
 * context under showEntityNumber.
 */
package kd.hdtc.hrbm.business.domain.task.impl.hr;

/**
 * <p> 元数据建模 - 多行展示卡片模型
 */
public class OnBrdMultiCardShowMetaServiceImpl extends AbstractOnBrdMetaServiceImpl {

    private static final String PARENT_ENTITY_NUMBER = "hom_hcfinfo_show_tpl";
    private static final String SHOW = "cshow";

    @Override
    protected String getMetaEntityNumber(String modelEntityNumber) {
        return modelEntityNumber + '_' + SHOW;
    }

    @Override
    protected String getParentFilePage() {
        return PARENT_ENTITY_NUMBER;
    }

    @Override
    protected String getAddContextKey() {
        return "showEntityNumber";
    }
}
