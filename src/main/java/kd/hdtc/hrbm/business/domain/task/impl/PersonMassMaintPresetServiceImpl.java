/*
 * Creates the tab-setting form used by person mass maintenance for one model entity. It asks
 * MassMaintenanceNumberGenerateDomainServiceImpl for the numbers derived from the model entity,
 * takes the one under "tab", and generates a DynamicFormModel metadata in the hspm app under a
 * fixed parent page and business unit. On success the new entity id and the tab number are added
 * to the operate result, and the tab number is stored in TaskRunContext as
 * massMaintenanceTabNumber.
 */
package kd.hdtc.hrbm.business.domain.task.impl;

import com.google.common.collect.ImmutableSet;

import java.util.Collections;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.exception.ErrorCode;
import kd.bos.metadata.model.plugin.AbstractModelOperater;
import kd.hdtc.hrbm.business.domain.task.AbstractOperateService;
import kd.hdtc.hrbm.business.domain.task.bo.MetadataDataResultBo;
import kd.hdtc.hrbm.business.domain.task.context.TaskRunContext;
import kd.hdtc.hrbm.business.domain.task.tools.INumberGenerateDomainService;
import kd.hdtc.hrbm.business.domain.task.tools.impl.MassMaintenanceNumberGenerateDomainServiceImpl;
import kd.hdtc.hrdbs.business.application.service.metadata.IDynamicMetadataApplicationService;
import kd.hdtc.hrdbs.business.common.ServiceFactory;
import kd.hdtc.hrdbs.common.enums.MetadataGenTypeEnum;
import kd.hdtc.hrdbs.common.exception.HRDBSBizException;
import kd.hdtc.hrdbs.common.pojo.metadata.BaseParam;
import kd.hdtc.hrdbs.common.pojo.metadata.MetadataGenParam;
import kd.hdtc.hrdbs.common.pojo.metadata.MetadataGenResult;

/**
 * 人员批量维护页签预置服务
 */
public class PersonMassMaintPresetServiceImpl extends AbstractOperateService {
    private static final String HSPM_INFO_CLASSIFY_RELATE_PANEL_BIZ_UNIT_ID = "3AFH/LKOBE6L";
    private static final String PARENT_FILE_PAGE = "2=G599BNQBH1";
    private final IDynamicMetadataApplicationService dynamicMetadataApplicationService
            = ServiceFactory.getService(IDynamicMetadataApplicationService.class);

    @Override
    protected void doOperate() {
        String modelEntityNumber = getRunParamStrByKey("modelEntityNumber");
        INumberGenerateDomainService numberGenerateDomainService = new MassMaintenanceNumberGenerateDomainServiceImpl();
        // Generation takes a set of source numbers and returns one inner map per source; with a
        // single source the outer map is read back by the same number, and the inner map is keyed
        // by kind, here "tab".
        Map<String, Map<String, String>> numberMap = numberGenerateDomainService.generateMulBySourceNumber(ImmutableSet.of(modelEntityNumber));
        Map<String, String> currentNumberMap = numberMap.get(modelEntityNumber);
        String tabNumber = currentNumberMap.get("tab");

        MainEntityType mainType = EntityMetadataCache.getDataEntityType(modelEntityNumber);
        // The form is named from the model entity's localized display name, which getEntityName
        // inserts into a tab-name pattern.
        MetadataGenParam relatePanelSetMetadataGenParam = buildMetadataGenParam(tabNumber, mainType.getDisplayName().getLocaleValue());
        //生成信息分类页签设置
        MetadataGenResult result = dynamicMetadataApplicationService.generate(relatePanelSetMetadataGenParam);
        // A failed generation is wrapped and thrown before anything is recorded, so no context
        // value is set either.
        if (!result.isSuccess()) {
            throw new HRDBSBizException(result.getThrowable(), new ErrorCode("hrdbs.metadataGenError", "hrdbs.metadataGenError"), new Object[0]);
        }
        // The result entry pairs the generated entity id with the requested tab number rather than
        // with the result's entity number.
        getOperateResultBo().getDataResultBo().addMetadataDataResultBoList(new MetadataDataResultBo(result.getEntityId(), tabNumber));
        // Later steps can read the tab number from the context under this key.
        TaskRunContext.get().addContextValue(
                Collections.singletonMap("massMaintenanceTabNumber", tabNumber));

    }

    private MetadataGenParam buildMetadataGenParam(String metaDataNumber, String sourceEntityName) {
        MetadataGenParam metadataGenParam = new MetadataGenParam();
        BaseParam baseParam = new BaseParam();
        metadataGenParam.setBaseParam(baseParam);
        baseParam.setMetadataName(getEntityName(sourceEntityName));
        baseParam.setMetadataNumber(metaDataNumber);
        // Parent id and business unit are fixed constants here, while
        // PersonInfoMetadataServiceImpl reads them from the parent page and subclasses.
        baseParam.setParentId(PARENT_FILE_PAGE);
        baseParam.setBizUnitId(HSPM_INFO_CLASSIFY_RELATE_PANEL_BIZ_UNIT_ID);
        baseParam.setModelType(AbstractModelOperater.OBJECT_TYPE.DynamicFormModel.name());
        baseParam.setAppId("hspm");
        baseParam.setType(MetadataGenTypeEnum.NORMAL_METADATA);
        return metadataGenParam;
    }

    private String getEntityName(String sourceEntityName) {
        // The source entity name replaces %s in the localized "%s页签" pattern.
        return ResManager.loadKDString("%s页签", "PersonMassMaintPresetServiceImpl_0", "hdtc-hrbm-business", sourceEntityName);
    }
}
