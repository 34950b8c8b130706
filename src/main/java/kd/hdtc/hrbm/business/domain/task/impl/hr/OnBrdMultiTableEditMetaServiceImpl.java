/*
 * Supplies the settings AbstractOnBrdMetaServiceImpl asks for when generating the multi-row table
 * edit metadata: the parent page, the entity-number suffix, the published context key, and field
 * adding switched on.
 */
package kd.hdtc.hrbm.business.domain.task.impl.hr;

public class OnBrdMultiTableEditMetaServiceImpl extends AbstractOnBrdMetaServiceImpl {

    private static final String PARENT_ENTITY_NUMBER = "hom_onbrdtable_edittpl";
    private static final String EDIT = "tedit";

    @Override
    protected String getMetaEntityNumber(String modelEntityNumber) {
        // Model "abc" yields "abc_tedit".
        return modelEntityNumber + "_" + EDIT;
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
