/*
 * Supplies the settings for the multi-row view card model: its number is the model number with
 * _cview appended, e.g. A becomes A_cview, built on hom_hcfinfo_view_tpl and published in the task
 * context under viewEntityNumber.
 */
package kd.hdtc.hrbm.business.domain.task.impl.hr;

/**
 * <p> 元数据建模 - 多行查看卡片模型
 */
public class OnBrdMultiCardViewMetaServiceImpl extends AbstractOnBrdMetaServiceImpl {

    private static final String PARENT_ENTITY_NUMBER = "hom_hcfinfo_view_tpl";
    private static final String VIEW = "cview";

    @Override
    protected String getMetaEntityNumber(String modelEntityNumber) {
        return modelEntityNumber + '_' + VIEW;
    }

    @Override
    protected String getParentFilePage() {
        return PARENT_ENTITY_NUMBER;
    }

    @Override
    protected String getAddContextKey() {
        return "viewEntityNumber";
    }
}
