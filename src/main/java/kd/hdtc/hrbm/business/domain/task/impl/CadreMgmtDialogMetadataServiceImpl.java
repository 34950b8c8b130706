/*
 * Dialog variant of the cadre metadata generation step. It supplies the dialog parent page, a
 * fixed business unit and the dialog form plugin, builds the target number with a c_dg suffix, and
 * publishes it under mgmtDialogEntityNumber. It keeps the base defaults, so no model fields and no
 * content container are added.
 */
package kd.hdtc.hrbm.business.domain.task.impl;

import java.util.Collections;
import java.util.Map;
import java.util.function.Function;

import kd.hdtc.hrbm.business.domain.task.tools.impl.NumberGenerateDomainServiceImpl;

public class CadreMgmtDialogMetadataServiceImpl extends CadreInfoMetadataServiceImpl {

    /**
     * 父页面元数据编码
     */
    private static final String PARENT_ENTITY_NUMBER = "soebs_dialogbase_dyv_extpl";

    /**
     * 表单插件
     */
    private static final String PLUGIN = "kd.sihc.soebs.formplugin.web.cadre.file.ext.template.ManagePCDialogFormDrawEdit";

    @Override
    protected String getMetaEntityNumber(String entityNumber) {
        // An anonymous generator with one mapping function that appends c_dg to the source number;
        // the result for this source is looked up, and the generated number is read under the key
        // the function was registered with.
        Map<String, String> map = new NumberGenerateDomainServiceImpl() {
            @Override
            protected Map<String, Function<String, String>> getMulFunc() {
                return Collections
                        .singletonMap("", number -> number + "c" + "_dg");
            }
        }.generateMulBySourceNumber(Collections.singleton(entityNumber)).get(entityNumber);
        return map.get("");
    }

    @Override
    protected String getBizUnitId() {
        return "3OQ6DQRK+FBI";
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
        return "mgmtDialogEntityNumber";
    }

}
