/*
 * Fills in the hooks that PersonInfoMetadataServiceImpl calls when it generates the management
 * dialog page: the parent page, the form plugin class, a fixed biz-unit id and the context key. It
 * also derives the new entity number by adding a fixed suffix to the source number.
 */
package kd.hdtc.hrbm.business.domain.task.impl;

import java.util.Collections;
import java.util.Map;
import java.util.function.Function;

import kd.hdtc.hrbm.business.domain.task.tools.impl.NumberGenerateDomainServiceImpl;

public class MgmtDialogMetadataServiceImpl extends PersonInfoMetadataServiceImpl {

    private static final String PARENT_ENTITY_NUMBER = "hspm_dialogbase_dyv_extpl";
    private static final String PLUGIN
            = "kd.sdk.hr.hspm.formplugin.web.file.ermanfile.ext.template.ManagePCDialogFormDrawEdit";

    @Override
    protected String getMetaEntityNumber(String entityNumber) {
        // The anonymous NumberGenerateDomainServiceImpl registers one suffix function under the
        // empty key, and the result is read back under that same key. For source number abc the
        // function gives abcc_dg.
        Map<String, String> map = new NumberGenerateDomainServiceImpl() {
            @Override
            protected Map<String, Function<String, String>> getMulFunc() {
                return Collections.singletonMap("", number -> number + "c"
                        + "_dg");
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
    protected String getAddContextKey() {
        // Differs from the keys used by the multi-line and single-line card services, so each
        // page's number is kept under its own key.
        return "mgmtDialogEntityNumber";
    }

}
