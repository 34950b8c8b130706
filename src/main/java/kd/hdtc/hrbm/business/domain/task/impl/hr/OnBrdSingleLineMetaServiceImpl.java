/*
 * Supplies the settings AbstractOnBrdMetaServiceImpl asks for when generating the single-row edit
 * metadata under its parent page, with field adding switched on.
 */
package kd.hdtc.hrbm.business.domain.task.impl.hr;

public class OnBrdSingleLineMetaServiceImpl extends AbstractOnBrdMetaServiceImpl {

    private static final String PARENT_ENTITY_NUMBER = "hom_onbrdsinglerowhcfext";
    private static final String EDIT = "ledit";

    @Override
    protected String getMetaEntityNumber(String modelEntityNumber) {
        return modelEntityNumber + "_" + EDIT;
    }

    @Override
    protected String getParentFilePage() {
        return PARENT_ENTITY_NUMBER;
    }

    @Override
    protected String getAddContextKey() {
        // Names two context keys in one comma-separated string, where the table variants name one.
        return "viewEntityNumber,editEntityNumber";
    }

    @Override
    protected boolean isAddFields() {
        return true;
    }
}
