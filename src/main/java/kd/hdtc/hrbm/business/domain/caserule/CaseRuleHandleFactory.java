/*
 * Builds case rule handlers by reading a class name from an ext case record's serviceclass field
 * and creating an instance of that class through TypesContainer. There are two lookups: one by
 * case id and one through the extcase reference of a manage record. Each throws HRDBSBizException
 * when the record, the reference or the class name is null, and otherwise delegates to the string
 * overload.
 */
package kd.hdtc.hrbm.business.domain.caserule;

import java.util.Optional;

import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.entity.DynamicObject;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.caserule.handle.ICaseRuleHandle;
import kd.hdtc.hrbm.business.domain.extcase.entity.IExtCaseEntityService;
import kd.hdtc.hrdbs.common.exception.HRDBSBizException;

public class CaseRuleHandleFactory {

    private static final IExtCaseEntityService extCaseEntityService;

    static {
        extCaseEntityService = ServiceFactory.getService(IExtCaseEntityService.class);
    }

    public static ICaseRuleHandle getCaseRuleHandleByCaseId(Long caseId) {
        DynamicObject extCase = extCaseEntityService.query("serviceclass", caseId);
        String serviceClass = Optional.ofNullable(extCase)
                .map(it -> it.getString("serviceclass"))
                .orElseThrow(() -> new HRDBSBizException("can not find service class"));
        return getCaseRuleHandle(serviceClass);
    }

    public static ICaseRuleHandle getCaseRuleHandle(DynamicObject extCaseManageDynamicObject) {
        String serviceClass = Optional.ofNullable(extCaseManageDynamicObject)
                .map(it -> it.getDynamicObject("extcase"))
                .map(it -> it.getString("serviceclass"))
                .orElseThrow(() -> new HRDBSBizException("can not find service class"));
        return getCaseRuleHandle(serviceClass);
    }

    public static ICaseRuleHandle getCaseRuleHandle(String serviceClass) {
        // The result is cast to ICaseRuleHandle, so a named class that does not implement it fails
        // here with ClassCastException.
        return (ICaseRuleHandle) TypesContainer.createInstance(serviceClass);

    }

}
