/*
 * Single-line card variant of the cadre metadata generation step. It uses the full-page parent,
 * its own business unit and the full-form plugin, builds the target number with an a_dv suffix,
 * and copies the source fields and attachments but adds no content container. The generated number
 * is published under mgmtSingleEntityNumber.
 */
package kd.hdtc.hrbm.business.domain.task.impl;

import java.util.Collections;
import java.util.Map;
import java.util.function.Function;

import kd.hdtc.hrbm.business.domain.task.tools.impl.NumberGenerateDomainServiceImpl;

/**
 * @Description 干部信息登记-生成管理单行卡片信息集实体服务
 */
public class CadreMgmtSingleLineCardMetadataServiceImpl extends CadreInfoMetadataServiceImpl {

    /**
     * 父页面元数据编码
     */
    private static final String PARENT_ENTITY_NUMBER = "soebs_pagebase_dyv_extpl";

    private static final String PLUGIN =
            "kd.sihc.soebs.formplugin.web.cadre.file.ext.template.ManagePCFullFormDrawEdit";

    @Override
    protected String getMetaEntityNumber(String entityNumber) {
        // The registered function appends a_dv to the source number, and the generated number is
        // read back under the same key.
        Map<String, String> map = new NumberGenerateDomainServiceImpl() {
            @Override
            protected Map<String, Function<String, String>> getMulFunc() {
                return Collections
                        .singletonMap("", number -> number + "a" + "_dv");
            }
        }.generateMulBySourceNumber(Collections.singleton(entityNumber)).get(entityNumber);
        return map.get("");
    }

    @Override
    protected String getBizUnitId() {
        return "3OQ6CUVSDG6A";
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
        // Copies the source fields and attachment panels, while the base default still leaves out
        // the content container.
        return true;
    }

    @Override
    protected String getAddContextKey() {
        return "mgmtSingleEntityNumber";
    }
}
