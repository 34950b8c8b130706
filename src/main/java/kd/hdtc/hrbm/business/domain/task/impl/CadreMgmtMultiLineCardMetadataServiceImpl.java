/*
 * Multi-line card variant of the cadre metadata generation step. It uses the card parent page and
 * card form plugin, builds the target number with a c_dv suffix, copies the source fields and
 * attachments, and adds a content container. The generated number is published under
 * mgmtMultiEntityNumber for later task steps.
 */
package kd.hdtc.hrbm.business.domain.task.impl;

import java.util.Collections;
import java.util.Map;
import java.util.function.Function;

import kd.hdtc.hrbm.business.domain.task.tools.impl.NumberGenerateDomainServiceImpl;

/**
 * @Description 干部信息登记-生成管理多行卡片信息集实体服务
 */
public class CadreMgmtMultiLineCardMetadataServiceImpl extends CadreInfoMetadataServiceImpl {

    /**
     * 表单插件
     */
    private static final String PLUGIN = "kd.sihc.soebs.formplugin.web.cadre.file.ext.template.ManagePCCardDrawEdit";

    private static final String PARENT_ENTITY_NUMBER = "soebs_basecard_dyv_extpl";

    @Override
    protected String getMetaEntityNumber(String entityNumber) {
        // The single registered function appends c_dv to the source number; the generated number
        // is read back from the result under that function's key.
        Map<String, String> map = new NumberGenerateDomainServiceImpl() {
            @Override
            protected Map<String, Function<String, String>> getMulFunc() {
                return Collections
                        .singletonMap("", number -> number + "c" + "_dv");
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
    protected boolean addModelFieldFlag() {
        // Turns on copying of the source general fields and attachment panels into fieldspermflex.
        return true;
    }

    @Override
    protected boolean addCardContainerFlag() {
        // Adds the contentap container named from the model number's last underscore segment.
        return true;
    }

    @Override
    protected String getAddContextKey() {
        return "mgmtMultiEntityNumber";
    }

}
