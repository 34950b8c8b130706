/*
 * Configures PersonInfoMetadataServiceImpl to generate the mobile dialog logic model. Its hooks
 * return the generated entity number, a fixed business unit id, the form plugin, the parent page
 * hspm_basevform_mdv_extpl, the file plugin and the context key mDialogEntityNumber.
 */
package kd.hdtc.hrbm.business.domain.task.impl;

import java.util.Collections;
import java.util.Map;
import java.util.function.Function;

import kd.hdtc.hrbm.business.domain.task.tools.impl.NumberGenerateDomainServiceImpl;

public class MDialogMetadataServiceImpl extends PersonInfoMetadataServiceImpl {

    private static final String PARENT_ENTITY_NUMBER = "hspm_basevform_mdv_extpl";
    private static final String PLUGIN = "kd.sdk.hr.hspm.formplugin.web.file.ermanfile.ext.template.EmployeeMobileFormDrawEdit";
    private static final String FILE_PLUGIN = "kd.sdk.hr.hspm.formplugin.web.file.ermanfile.ext.template.EmployeeMobileFileFormDrawEdit";

    /**
     * 处理逻辑模型的编码，可根据要求自行重写
     *
     * @param entityNumber 源数据编码
     * @return 生成的编码
     */
    @Override
    protected String getMetaEntityNumber(String entityNumber) {
        // The anonymous generator has a single naming rule, which turns a source number such as
        // abc into abcc_mdg; the result for entityNumber is read back under the same key the rule
        // was registered with.
        NumberGenerateDomainServiceImpl numberGenerateDomainService = new NumberGenerateDomainServiceImpl() {
            @Override
            protected Map<String, Function<String, String>> getMulFunc() {
                return Collections.singletonMap(
                        "",
                        number -> number + "c" + "_mdg"
                );
            }
        };
        Map<String, String> map = numberGenerateDomainService.generateMulBySourceNumber(Collections.singleton(entityNumber)).get(entityNumber);
        return map.get("");
    }

    @Override
    protected String getBizUnitId() {
        // Same fixed value as the multi-line card service, while the single-line card service
        // returns a different one.
        return "3=YOG=DM3I5D";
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
        return "mDialogEntityNumber";
    }

    @Override
    protected String getFilePluginParam() {
        return FILE_PLUGIN;
    }
}
