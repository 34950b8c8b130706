/*
 * Configures PersonInfoMetadataServiceImpl to generate the mobile single-line card logic model.
 * Its hooks return the generated number, a fixed business unit id, the form and file plugins also
 * used by the dialog service, the parent page hspm_basevform_mdv_siext and the context key
 * mSingleEntityNumber.
 */
package kd.hdtc.hrbm.business.domain.task.impl;

import java.util.Collections;
import java.util.Map;
import java.util.function.Function;

import kd.hdtc.hrbm.business.domain.task.tools.impl.NumberGenerateDomainServiceImpl;

/**
 * 生成人员信息移动端中的单行行卡片逻辑模型
 *
 */
public class MSingleLineCardMetadataServiceImpl extends PersonInfoMetadataServiceImpl {

    private static final String PARENT_ENTITY_NUMBER = "hspm_basevform_mdv_siext";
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
        // Here the rule appends a_mdv instead of c_mdv, so a source number abc becomes abca_mdv,
        // unlike the multi-line card's abcc_mdv; the result is read back under the same key the
        // rule was registered with.
        NumberGenerateDomainServiceImpl numberGenerateDomainService = new NumberGenerateDomainServiceImpl() {
            @Override
            protected Map<String, Function<String, String>> getMulFunc() {
                return Collections.singletonMap(
                    "",
                    number -> number + "a" + "_mdv"
                );
            }
        };
        Map<String, String> map = numberGenerateDomainService.generateMulBySourceNumber(Collections.singleton(entityNumber)).get(entityNumber);
        return map.get("");
    }

    @Override
    protected String getBizUnitId() {
        // Differs from the value used by the dialog and multi-line card services.
        return "3=YD6JY+L7W5";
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
    protected String getFilePluginParam() {
       return FILE_PLUGIN;
    }

    @Override
    protected String getAddContextKey() {
        return "mSingleEntityNumber";
    }
}
