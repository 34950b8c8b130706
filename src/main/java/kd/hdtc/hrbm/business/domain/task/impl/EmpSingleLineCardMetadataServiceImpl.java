/*
 * Supplies the single-line card settings that the inherited person-information metadata generation
 * uses: a generated entity number ending in "a_pdv", the page-base parent page, the form plugin, a
 * business unit id and its own context key.
 */
package kd.hdtc.hrbm.business.domain.task.impl;

import java.util.Collections;
import java.util.Map;
import java.util.function.Function;

import kd.hdtc.hrbm.business.domain.task.tools.impl.NumberGenerateDomainServiceImpl;

/**
 * 人员单行卡片
 *
 */
public class EmpSingleLineCardMetadataServiceImpl extends PersonInfoMetadataServiceImpl {

    /** 父实体标识 */
    private static final String PARENT_ENTITY_NUMBER = "hspm_pagebase_pdyv_extpl";

    /** 插件 */
    private static final String PLUGIN = "kd.sdk.hr.hspm.formplugin.web.file.ermanfile.ext.template.EmployeePCFormDrawEdit";

    /**
     * 获取元数据实体标识
     *
     * @param sourceNumber 源标识
     * @return {@link String} 元数据实体标识
     */
    @Override
    protected String getMetaEntityNumber(String sourceNumber) {

        // Builds a one-off number generator whose single rule appends "a" and "_pdv" to the number
        // it is given, so "abc" becomes "abca_pdv". The "a" keeps it apart from the multi-line
        // card's "c_pdv".
        Map<String, String> map = new NumberGenerateDomainServiceImpl() {
            @Override
            protected Map<String, Function<String, String>> getMulFunc() {
                return Collections.singletonMap("", oldNumber -> oldNumber + "a" + "_pdv");
            }
        }.generateMulBySourceNumber(Collections.singleton(sourceNumber)).get(sourceNumber);
        // Reads the generated number back under the same key the rule used.
        return map.get("");

    }

    @Override
    protected String getBizUnitId() {
        return "3=YD2WEBN0X4";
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
    protected String getAddContextKey(){
        return "empSingleEntityNumber";
    }

}
