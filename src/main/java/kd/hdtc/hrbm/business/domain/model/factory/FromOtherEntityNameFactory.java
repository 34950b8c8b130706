/*
 * Produces the bo that supplies the localized name shown for importing from another entity, chosen
 * by the page's extension case. The organization case and five person or candidate cases map to
 * fixed resource strings. The generic extension-field case derives the name from the business
 * object on the page's data model, and any other case yields an empty name. Every bo is a lambda,
 * so text is loaded or read only when the bo is called.
 */
package kd.hdtc.hrbm.business.domain.model.factory;

import com.google.common.collect.ImmutableMap;

import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import kd.bos.dataentity.resource.ResManager;
import kd.hdtc.hrbm.business.domain.model.bo.IFromOtherEntityNameBo;
import kd.hdtc.hrbm.common.enums.ExtCaseEnum;
import kd.hdtc.hrbm.common.pojo.LogicEntityPageSourceParam;

/**
 * @description 从其他实体界面引入名称bo工厂
 */
public class FromOtherEntityNameFactory {

    /**
     * Each function receives the page param, but only the EXT_FIELD entry uses it; the other
     * entries ignore it.
     */
    private static final Map<String, Function<LogicEntityPageSourceParam, IFromOtherEntityNameBo>> SERVICE_MAP = ImmutableMap.<String,Function<LogicEntityPageSourceParam, IFromOtherEntityNameBo>>builder()
            .put(ExtCaseEnum.ORG_BILL_EXT_FIELD.getStrId(), (Function<LogicEntityPageSourceParam, IFromOtherEntityNameBo>) logicEntityPageSourceParam -> () -> ResManager.loadKDString("从行政组织引入", "FormOtherEntityNameFactory_1", "hdtc-hrbm-business", new Object[0]))
            .put(ExtCaseEnum.PERSON_BILL_ADD_ENTRY.getStrId(), (Function<LogicEntityPageSourceParam, IFromOtherEntityNameBo>) logicEntityPageSourceParam -> {return getPersonImportName();})
            .put(ExtCaseEnum.PERSON_BILL_EXT_FIELD.getStrId(), (Function<LogicEntityPageSourceParam, IFromOtherEntityNameBo>) logicEntityPageSourceParam -> {return getPersonImportName();})
            .put(ExtCaseEnum.HSAS_EMPLOYEE_EXT_FIELD.getStrId(), (Function<LogicEntityPageSourceParam, IFromOtherEntityNameBo>) logicEntityPageSourceParam -> {return getPersonImportName();})
            .put(ExtCaseEnum.CANDIDATE_EXT_FIELD.getStrId(), (Function<LogicEntityPageSourceParam, IFromOtherEntityNameBo>) logicEntityPageSourceParam -> {return getPersonImportName();})
            .put(ExtCaseEnum.CANDIDATE_EXT_ENTITY.getStrId(), (Function<LogicEntityPageSourceParam, IFromOtherEntityNameBo>) logicEntityPageSourceParam -> {return getPersonImportName();})
            .put(ExtCaseEnum.EXT_FIELD.getStrId(), (Function<LogicEntityPageSourceParam, IFromOtherEntityNameBo>) logicEntityPageSourceParam -> {return getNameBo(logicEntityPageSourceParam);})
            .build();

    private static IFromOtherEntityNameBo getPersonImportName(){
        return () -> ResManager.loadKDString("从人员信息引入", "FormOtherEntityNameFactory_2", "hdtc-hrbm-business", new Object[0]);
    }

    /**
     * Business object numbers that have a dedicated import name; only homs_positionbill is listed.
     */
    private static final Map<String, Supplier<String>> BIZ_OBJ_NAME_MAP = ImmutableMap.<String, Supplier<String>>builder()
            .put("homs_positionbill", () -> ResManager.loadKDString("从岗位引入", "FromOtherEntityNameFactory_101", "hdtc-hrbm-business", new Object[0])).build();

    private static IFromOtherEntityNameBo getNameBo(LogicEntityPageSourceParam logicEntityPageSourceParam){
        return ( ) -> {
            // The bizobj number is read when the bo is called, not when generate runs, so it
            // reflects the data model at that moment. For homs_positionbill the result is the
            // position import text; for any other number it is an empty string.
            String bizObjNumber = logicEntityPageSourceParam.getDataModel().getDataEntity().getString("bizobj.number");
            if (BIZ_OBJ_NAME_MAP.containsKey(bizObjNumber)){
                return BIZ_OBJ_NAME_MAP.get(bizObjNumber).get();
            }
            return "";
        };
    }

    public static IFromOtherEntityNameBo generate(LogicEntityPageSourceParam logicEntityPageSourceParam){
        if (SERVICE_MAP.containsKey(logicEntityPageSourceParam.getExtCaseStrValue())){
            return SERVICE_MAP.get(logicEntityPageSourceParam.getExtCaseStrValue()).apply(logicEntityPageSourceParam);
        }
        // Unlisted cases get a bo that returns an empty string rather than null.
        return () -> "";
    }

}
