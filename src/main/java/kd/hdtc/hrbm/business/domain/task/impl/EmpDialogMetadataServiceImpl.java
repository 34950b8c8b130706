/*
 * Supplies the dialog settings that the inherited person-information metadata generation uses: a
 * generated entity number ending in "c_pdg", the dialog parent page, the dialog form plugin, a
 * business unit id and its own context key.
 */
package kd.hdtc.hrbm.business.domain.task.impl;

import java.util.Collections;
import java.util.Map;
import java.util.function.Function;

import kd.hdtc.hrbm.business.domain.task.tools.impl.NumberGenerateDomainServiceImpl;

/**
 * 弹窗（弹框）字段
 *
 */
public class EmpDialogMetadataServiceImpl extends PersonInfoMetadataServiceImpl {

    /** 父实体标识 */
    private static final String PARENT_ENTITY_NUMBER = "hspm_dialog_pdyv_extpl";

    /** 插件 */
    private static final String PLUGIN = "kd.sdk.hr.hspm.formplugin.web.file.ermanfile.ext.template.EmployeePCDialogFormDrawEdit";

    /**
     * 获取元数据实体标识
     *
     * @param sourceNumber 源标识
     * @return {@link String} 元数据实体标识
     */
    @Override
    protected String getMetaEntityNumber(String sourceNumber) {

        // Builds a one-off number generator whose single rule appends "c" and "_pdg" to the number
        // it is given, so "abc" becomes "abcc_pdg". It runs the generator for this one source
        // number and takes that number's result map.
        Map<String, String> map = new NumberGenerateDomainServiceImpl() {
            @Override
            protected Map<String, Function<String, String>> getMulFunc() {
                return Collections.singletonMap("", oldNumber -> oldNumber + "c" + "_pdg");
            }
        }.generateMulBySourceNumber(Collections.singleton(sourceNumber)).get(sourceNumber);
        // The generated number is read back under the same key the rule was registered with in
        // getMulFunc.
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
    protected String getAddContextKey(){
        return "empDialogEntityNumber";
    }

}
