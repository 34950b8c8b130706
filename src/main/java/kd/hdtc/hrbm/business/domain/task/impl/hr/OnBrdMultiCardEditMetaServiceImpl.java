/*
 * Supplies the settings for the multi-row edit card model: its number is the model number with
 * _cedit appended, e.g. A becomes A_cedit, built on hom_hcfinfo_edit_tpl and published under
 * editEntityNumber. Of the three card services here, only this one overrides isAddFields to return
 * true.
 */
package kd.hdtc.hrbm.business.domain.task.impl.hr;

/**
 * <p> 元数据建模 - 多行编辑卡片模型
 */
public class OnBrdMultiCardEditMetaServiceImpl extends AbstractOnBrdMetaServiceImpl {

    private static final String PARENT_ENTITY_NUMBER = "hom_hcfinfo_edit_tpl";
    private static final String EDIT = "cedit";

    @Override
    protected String getMetaEntityNumber(String modelEntityNumber) {
        return modelEntityNumber + '_' + EDIT;
    }

    @Override
    protected String getParentFilePage() {
        return PARENT_ENTITY_NUMBER;
    }

    @Override
    protected String getAddContextKey() {
        return "editEntityNumber";
    }

    @Override
    protected boolean isAddFields() {
        return true;
    }
}
