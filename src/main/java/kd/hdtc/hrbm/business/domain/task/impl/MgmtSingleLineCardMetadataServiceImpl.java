/*
 * Fills in the PersonInfoMetadataServiceImpl hooks for the single-line, full-form management page.
 * It supplies the page template parent, a form plugin class, its own biz-unit id and context key.
 * It derives the entity number with the a_dv suffix and turns on the model-field flag but not the
 * card-container flag.
 */
package kd.hdtc.hrbm.business.domain.task.impl;

import java.util.Collections;
import java.util.Map;
import java.util.function.Function;

import kd.hdtc.hrbm.business.domain.task.tools.impl.NumberGenerateDomainServiceImpl;

public class MgmtSingleLineCardMetadataServiceImpl extends PersonInfoMetadataServiceImpl {

    private static final String PARENT_ENTITY_NUMBER = "hspm_pagebase_dyv_extpl";
    private static final String PLUGIN
            = "kd.sdk.hr.hspm.formplugin.web.file.ermanfile.ext.template.ManagePCFullFormDrawEdit";

    @Override
    protected String getMetaEntityNumber(String entityNumber) {
        // Only the empty key is registered in the suffix map. For source number abc the function
        // gives abca_dv, which sets it apart from the card service's abcc_dv.
        Map<String, String> map = new NumberGenerateDomainServiceImpl() {
            @Override
            protected Map<String, Function<String, String>> getMulFunc() {
                return Collections.singletonMap("", number -> number + "a"
                        + "_dv");
            }
        }.generateMulBySourceNumber(Collections.singleton(entityNumber)).get(entityNumber);
        return map.get("");
    }

    @Override
    protected String getBizUnitId() {
        return "3=YCY7C8R=KE";
    }

    @Override
    protected String getPlugins() {
        return PLUGIN;
    }

    @Override
    protected String getParentFilePage() {
        return PARENT_ENTITY_NUMBER;
    }

    @Override
    protected boolean addModelFieldFlag() {
        return true;
    }

    @Override
    protected String getAddContextKey() {
        return "mgmtSingleEntityNumber";
    }

}
