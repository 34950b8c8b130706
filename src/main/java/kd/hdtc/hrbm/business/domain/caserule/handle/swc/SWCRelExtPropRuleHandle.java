/*
 * Builds run parameters from the hrbm_swcrelextprop mapping rules for a case's business model.
 * generateRunParamStr loads the rule rows, resolves the extension metadata number, and when
 * bdPropMap has that number it has addBasedataRefProp build a request that extends hsas_calperson
 * with a BasedataField whose referenced properties come from the configured props. The map is
 * serialized to JSON with mappingRule set to relExtPropRule when a request was built, otherwise
 * relExtPropRule_notmatch. callback later reloads the case management record, runs the empty
 * endOperate hook and saves it with cusstatus "1".
 */
package kd.hdtc.hrbm.business.domain.caserule.handle.swc;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrbm.business.domain.caserule.handle.ICaseRuleHandle;
import kd.hdtc.hrbm.business.domain.extcase.entity.IExtCaseManageEntityService;
import kd.hdtc.hrbm.common.constant.swc.SWCBaseConstants;
import kd.hdtc.hrbm.common.constant.swc.SWCRelExtPropRuleConstants;
import kd.hdtc.hrdbs.business.common.ServiceFactory;
import kd.hdtc.hrdbs.business.domain.metadata.entity.IBizUnitEntityService;
import kd.hdtc.hrdbs.business.entity.CommonEntityServiceFactory;
import kd.hdtc.hrdbs.business.entity.IBaseEntityService;
import kd.hdtc.hrdbs.common.enums.MetadataGenTypeEnum;
import kd.hdtc.hrdbs.common.enums.NodeHandleTypeEnum;
import kd.hdtc.hrdbs.common.pojo.metadata.BaseParam;
import kd.hdtc.hrdbs.common.pojo.metadata.FieldParam;
import kd.hdtc.hrdbs.common.pojo.metadata.MetadataGenParam;
import kd.hdtc.hrdbs.common.util.JsonUtils;
import kd.hdtc.hrdbs.common.util.platform.MetadataUtils;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 终贴属性和扩展字段的映射规则处理
 */
public class SWCRelExtPropRuleHandle implements ICaseRuleHandle, SWCBaseConstants, SWCRelExtPropRuleConstants {

    public final IBizUnitEntityService bizUnitEntityService =
        (IBizUnitEntityService) ServiceFactory.getService(IBizUnitEntityService.class);
    /**
     * Maps an extension metadata number to the number of the hsas_calperson basedata field that
     * receives the referenced properties; it is filled once in the static block and only read
     * afterwards.
     */
    private static final Map<String, String> bdPropMap = new HashMap<>(10);
    private final IExtCaseManageEntityService iExtCaseManageEntityService = kd.hdtc.hrbm.business.common.ServiceFactory.getService(IExtCaseManageEntityService.class);
    private final IBaseEntityService iRelExtEntityService = CommonEntityServiceFactory.getEntityService("hrbm_swcrelextprop");
    private final IBaseEntityService iPropEntityService = CommonEntityServiceFactory.getEntityService("hrbm_prop");

    static {

        bdPropMap.put("hsas_salaryfile", "salaryfilev");
        bdPropMap.put("hsas_empentrel", "empentrelv");
        bdPropMap.put("hsas_empjobrel", "empjobrelv");
        bdPropMap.put("hsas_empposorgrelhr", "empposorgrelhrv");
        bdPropMap.put("hsas_pernontsprop", "pernontspropv");
        bdPropMap.put("hsas_perserlen", "perserlenv");
        bdPropMap.put("hsas_trialperiod", "trialperiodv");
        bdPropMap.put("hsas_managingscope", "manascoperecordv");
    }

    @Override
    public String generateRunParamStr(DynamicObject caseManageData) {
        String logicEntity = caseManageData.getDynamicObject("bizmodel").getDataEntityType().getName();
        long logicEntityId = caseManageData.getDynamicObject("bizmodel").getLong("id");
        Map<String, Object> paramMap = Maps.newHashMapWithExpectedSize(16);
        paramMap.put("baseDatatype", logicEntity);
        paramMap.put("bizModelId", logicEntityId);
        // Rule rows are matched by the business model id, not by its entity name.
        QFilter bizModelFilter = new QFilter("logicentity", "=", logicEntityId);
        //查询终贴与扩展字段映射表 hrbm_swcrelextprop 数据
        DynamicObject[] confArr = iRelExtEntityService.query(
            "logicentity.number,logicentity.extmetanum,entryentity,entryentity.extappcase,entryentity.prop",
            bizModelFilter.toArray());
        // Without rule rows the JSON holds only baseDatatype and bizModelId, with no mappingRule
        // key at all.
        if (confArr == null || confArr.length == 0) {
            return JsonUtils.toStr(paramMap);
        }
        // Only the first rule row is used, both for the metadata number and as the source of
        // entries in addBasedataRefProp; extmetanum wins, and the model number is the fallback
        // when it is null or empty.
        String extMetaNum = confArr[0].getString("logicentity.extmetanum");
        if (extMetaNum == null || HRStringUtils.isEmpty(extMetaNum)) {
            extMetaNum = confArr[0].getString("logicentity.number");
        }
        String bdPropNumber = bdPropMap.get(extMetaNum);
        if (bdPropNumber != null) {
            //生成基础资料属性
            addBasedataRefProp(paramMap, confArr, bdPropNumber);
        }

        // data is present only when addBasedataRefProp found at least one usable property, so
        // mappingRule tells the runner whether a field request follows.
        if (paramMap.containsKey("data")) {
            paramMap.put("mappingRule", "relExtPropRule");
        } else {
            paramMap.put("mappingRule", "relExtPropRule_notmatch");
        }
        return JsonUtils.toStr(paramMap);
    }

    /**
     * Leaves paramMap untouched when no entry is linked to CALPERSON_CASEID or when every linked
     * prop is deleted or a BasedataPropField.
     */
    private void addBasedataRefProp(Map<String, Object> paramMap, DynamicObject[] confArr, String bdPropNumber) {
        DynamicObject[] propArr = getPropArr(confArr[0], CALPERSON_CASEID);
        if (propArr == null || propArr.length == 0) {
            return;
        }
        MetadataGenParam metadataGenParam = new MetadataGenParam();
        BaseParam baseParam = new BaseParam();
        baseParam.setMetadataNumber("hsas_calperson");
        baseParam.setType(MetadataGenTypeEnum.EXTEND_METADATA);

        // The base parameters copy the entity id, model type, app, name and business unit of the
        // hsas_calperson form, so the request is built as an extension of that form.
        FormMetadata formMetadata = MetadataUtils.getFormMetadataByNumber(baseParam.getMetadataNumber());
        baseParam.setParentId(formMetadata.getEntityId());
        baseParam.setModelType(formMetadata.getModelType());
        baseParam.setAppId(formMetadata.getBizappNumber());
        baseParam.setMetadataName(formMetadata.getName().getLocaleValue());
        Optional<String> metadataBizUnit = bizUnitEntityService.getMetadataBizUnit(formMetadata.getId(), formMetadata.getBizappId());
        String bizUnit = metadataBizUnit.get();
        baseParam.setBizUnitId(bizUnit);
        metadataGenParam.setBaseParam(baseParam);
        FieldParam fieldParam = new FieldParam();

        // The name defaults to a single space and takes the localized name of the last item whose
        // key equals bdPropNumber, since the loop does not stop at the first match.
        String propName = " ";
        List<ControlAp<?>> items = formMetadata.getItems();
        for (ControlAp item : items) {
            if (bdPropNumber.equals(item.getKey())) {
                propName = item.getName().getLocaleValue();
            }
        }
        fieldParam.setName(propName);
        fieldParam.setNumber(bdPropNumber);
        fieldParam.setType("BasedataField");
        fieldParam.setNodeHandleTypeEnum(NodeHandleTypeEnum.UPDATE);
        List<String> basedataRefProp = Lists.newArrayListWithExpectedSize(10);
        // The list is attached before it is filled, so the adds in the loop below reach fieldParam
        // directly.
        fieldParam.setBasedataRefProp(basedataRefProp);
        for (DynamicObject prop : propArr) {
            String fieldType = prop.getString("fieldtype");
            // Deleted props and props of type BasedataPropField are skipped; only the propkey of
            // each remaining prop is referenced.
            Boolean isDelete = (Boolean)prop.get("deleted");
            if (isDelete || "BasedataPropField".equals(fieldType)) {
                continue;
            }
            basedataRefProp.add(prop.getString("propkey"));
        }
        if (basedataRefProp.size() == 0) {
            return;
        }
        List<FieldParam> fieldParamList = Lists.newArrayListWithExpectedSize(10);
        fieldParamList.add(fieldParam);
        metadataGenParam.setFieldParamList(fieldParamList);
        paramMap.put("data", metadataGenParam);
    }

    /**
     * Collects prop ids from every entry whose extappcase list contains matchCaseId, deduplicated
     * through a set, and loads them in one query; for example entries A (cases 5, 7; props 1, 2)
     * and B (case 9; prop 2) with matchCaseId 7 give ids {1, 2}. It returns null rather than an
     * empty array when nothing matches.
     */
    private DynamicObject[] getPropArr(DynamicObject conf, Long matchCaseId) {
        Set<Long> ids = new HashSet<>(16);
        DynamicObjectCollection entryentitys = conf.getDynamicObjectCollection("entryentity");
        for (DynamicObject entry : entryentitys) {
            DynamicObjectCollection extappcases = entry.getDynamicObjectCollection("extappcase");
            boolean isContain = false;
            for (DynamicObject extappcase : extappcases) {
                Long caseId = extappcase.getLong("fbasedataid_id");
                // compareTo compares the numeric values, so boxed Long ids match by value rather
                // than by identity.
                if (matchCaseId.compareTo(caseId) == 0) {
                    isContain = true;
                    break;
                }
            }
            if (isContain) {
                DynamicObjectCollection props = entry.getDynamicObjectCollection("prop");
                for (DynamicObject prop : props) {
                    ids.add(prop.getLong("fbasedataid_id"));
                }
            }
        }
        if (ids.size() == 0) {
            return null;
        }
        QFilter idFilter = new QFilter("id", "in", ids);
        DynamicObject[] propArr = iPropEntityService.query("number,name,propkey,fieldtype,deleted",
            idFilter.toArray());
        return propArr;
    }


    /**
     * Does no work here; callback still calls it before the status is saved.
     */
    @Override
    public void endOperate(DynamicObject extCaseManageDynamicObject, Map<String, Object> runContextMap) {

    }

    /**
     * runContextMap is passed only to endOperate; the record is saved after cusstatus is set to
     * "1".
     */
    @Override
    public void callback(long id, Map<String, Object> runContextMap) {
        DynamicObject dynamicObject = iExtCaseManageEntityService.queryExtCaseManageById(id);
        endOperate(dynamicObject, runContextMap);
        dynamicObject.set("cusstatus", "1");
        iExtCaseManageEntityService.save(dynamicObject);
    }
}
