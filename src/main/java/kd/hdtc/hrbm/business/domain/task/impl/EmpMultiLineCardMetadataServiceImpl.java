/*
 * Supplies the multi-line card settings that the inherited person-information metadata generation
 * uses: a generated entity number ending in "c_pdv", the base-card parent page, the card form
 * plugin, a business unit id, its own context key, and the card container flag turned on.
 */
package kd.hdtc.hrbm.business.domain.task.impl;

import java.util.Collections;
import java.util.Map;
import java.util.function.Function;

import kd.hdtc.hrbm.business.domain.task.tools.impl.NumberGenerateDomainServiceImpl;

/**
 * 人员多行卡片
 *
 */
public class EmpMultiLineCardMetadataServiceImpl extends PersonInfoMetadataServiceImpl {

    /** 插件 */
    private static final String PLUGIN = "kd.sdk.hr.hspm.formplugin.web.file.ermanfile.ext.template.EmployeePCBigElyCardEdit";

    /** 父实体标识 */
    private static final String PARENT_ENTITY_NUMBER = "hspm_basecard_pdyv_extpl";

    /**
     * 获取元数据实体标识
     *
     * @param sourceNumber 源标识
     * @return {@link String} 元数据实体标识
     */
    @Override
    protected String getMetaEntityNumber(String sourceNumber) {

        // Builds a one-off number generator whose single rule appends "c" and "_pdv" to the number
        // it is given, so "abc" becomes "abcc_pdv". It runs the generator for this one source
        // number and takes that number's result map.
        Map<String, String> map = new NumberGenerateDomainServiceImpl() {
            @Override
            protected Map<String, Function<String, String>> getMulFunc() {
                return Collections.singletonMap("", oldNumber -> oldNumber + "c" + "_pdv");
            }
        }.generateMulBySourceNumber(Collections.singleton(sourceNumber)).get(sourceNumber);
        // Reads the generated number back under the same key the rule used.
        return map.get("");

    }

    @Override
    protected String getBizUnitId() {
        return "3=YO0W2I5H4F";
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
    protected boolean addCardContainerFlag() {
        return true;
    }

    @Override
    protected String getAddContextKey(){
        return "empMultiEntityNumber";
    }

}
