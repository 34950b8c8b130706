/*
 * Configures PersonInfoMetadataServiceImpl to generate the mobile multi-line card logic model. Its
 * hooks return the generated number, a fixed business unit id, the card edit plugin, the parent
 * page hspm_basecard_mdv_extpl and the context key mMultiEntityNumber. Unlike the dialog and
 * single-line services it does not override getFilePluginParam, and it turns on the card container
 * flag.
 */
package kd.hdtc.hrbm.business.domain.task.impl;

import java.util.Collections;
import java.util.Map;
import java.util.function.Function;

import kd.hdtc.hrbm.business.domain.task.tools.impl.NumberGenerateDomainServiceImpl;

/**
 * 生成人员信息移动端中的多行卡片逻辑模型
 *
 */
public class MMultiLineCardMetadataServiceImpl extends PersonInfoMetadataServiceImpl {
    private static final String PLUGIN = "kd.sdk.hr.hspm.formplugin.web.file.ermanfile.ext.template.EmployeeMobileCardEdit";
    private static final String PARENT_ENTITY_NUMBER = "hspm_basecard_mdv_extpl";

    /**
     * 处理逻辑模型的编码，可根据要求自行重写
     *
     * @param entityNumber 源数据编码
     * @return 生成的编码
     */
    @Override
    protected String getMetaEntityNumber(String entityNumber) {
        // The only naming rule appends c_mdv, so a source number abc becomes abcc_mdv, read back
        // under the same key it was registered with.
        NumberGenerateDomainServiceImpl numberGenerateDomainService = new NumberGenerateDomainServiceImpl() {
            @Override
            protected Map<String, Function<String, String>> getMulFunc() {
                return Collections.singletonMap(
                    "",
                    number -> number + "c" + "_mdv"
                );
            }
        };
        Map<String, String> map = numberGenerateDomainService.generateMulBySourceNumber(Collections.singleton(entityNumber)).get(entityNumber);
        return map.get("");
    }

    @Override
    protected String getBizUnitId() {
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


    /**
     * 模板中依赖hspm_cardcontainer，需要导入卡片的时候需要添加此容器
     *
     * @return true 添加此标记，false 不进行此项操作
     */
    @Override
    protected boolean addCardContainerFlag() {
        return true;
    }

    @Override
    protected String getAddContextKey() {
        // Differs from mDialogEntityNumber and mSingleEntityNumber used by the sibling services.
        return "mMultiEntityNumber";
    }


}
