/*
 * Generates property unique keys from one page-source parameter and caches its custom map and
 * extension value at construction. generate first asks isSameAsImportProp, which by default
 * returns the flag unchanged. When the answer is true, it returns an empty LinkedList. Otherwise
 * it calls doGenerate, which here also returns an empty LinkedList. Subclasses override one of
 * these hooks or replace generate entirely, and the sourceType argument is not used here.
 */
package kd.hdtc.hrbm.business.domain.model.bo.prop;

import com.google.common.collect.Lists;

import java.util.Map;
import java.util.Queue;

import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.model.IPropDomainService;
import kd.hdtc.hrbm.common.pojo.LogicEntityPageSourceParam;

/**
 * 属性唯一标识生成类 - 抽象类
 */
public class AbstractPropKeyGenerateBo implements IPropKeyGenerateBo {

    protected LogicEntityPageSourceParam logicEntityPageSourceParam;
    protected Map<String, Object> customParamMap;
    protected String extCaseStrValue;
    protected String type;
    /**
     * Fetched from ServiceFactory once per instance, before the constructor body runs, and shared
     * by every subclass's key lookup.
     */
    protected final IPropDomainService iPropDomainService = ServiceFactory.getService(IPropDomainService.class);

    public AbstractPropKeyGenerateBo(LogicEntityPageSourceParam logicEntityPageSourceParam) {
        this.logicEntityPageSourceParam = logicEntityPageSourceParam;
        this.customParamMap = logicEntityPageSourceParam.getCustomParamMap();
        this.type = null;
        this.extCaseStrValue = logicEntityPageSourceParam.getExtCaseStrValue();
    }

    /**
     * 属性唯一标识生成
     *
     * @param expectNum      期望数量
     * @param isSameAsImport 是否和导入字段保持一致
     * @return 属性唯一标识
     */
    @Override
    public Queue<String> generate(int expectNum, String sourceType, boolean isSameAsImport) {
        if (isSameAsImportProp(isSameAsImport)) {
            return Lists.newLinkedList();
        }
        return doGenerate(expectNum);
    }

    protected boolean isSameAsImportProp(boolean isSameAsImport) {
        return isSameAsImport;
    }

    protected Queue<String> doGenerate(int expectNum) {
        return Lists.newLinkedList();
    }

}
