/*
 * Fills in the PersonInfoMetadataServiceImpl hooks for the multi-line management card page. It
 * supplies a parent card template, a form plugin class, a fixed biz-unit id and its own context
 * key. It derives the entity number with the c_dv suffix and turns on both the model-field and the
 * card-container flags.
 */
package kd.hdtc.hrbm.business.domain.task.impl;

import java.util.Collections;
import java.util.Map;
import java.util.function.Function;

import kd.hdtc.hrbm.business.domain.task.tools.impl.NumberGenerateDomainServiceImpl;

public class MgmtMultiLineCardMetadataServiceImpl extends PersonInfoMetadataServiceImpl {

    private static final String PLUGIN
            = "kd.sdk.hr.hspm.formplugin.web.file.ermanfile.ext.template.ManagePCCardDrawEdit";
    private static final String PARENT_ENTITY_NUMBER = "hspm_basecard_dyv_extpl";

    @Override
    protected String getMetaEntityNumber(String entityNumber) {
        // Only the empty key is registered, so the value is read back with that key. For source
        // number abc the function gives abcc_dv.
        Map<String, String> map = new NumberGenerateDomainServiceImpl() {
            @Override
            protected Map<String, Function<String, String>> getMulFunc() {
                return Collections.singletonMap("", number -> number + "c"
                        + "_dv");
            }
        }.generateMulBySourceNumber(Collections.singleton(entityNumber)).get(entityNumber);
        return map.get("");
    }

    @Override
    protected String getBizUnitId() {
        return "3=YD/Y6KQVES";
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
    protected boolean addCardContainerFlag() {
        return true;
    }

    @Override
    protected String getAddContextKey() {
        return "mgmtMultiEntityNumber";
    }

}
