/*
 * Records the fields from the run parameter's MetadataGenParam in the roster entity configuration
 * (soebs_rosterentitycnf) for the business entity given by bizEntityNumber. It then reports that
 * configuration's id as preset data. When no config exists for the business entity, a new one is
 * created that links it to rosterEntityNumber. The queryfields column is a comma-separated list
 * that only grows: field numbers already present are not added again.
 */
package kd.hdtc.hrbm.business.domain.task.impl.sihc;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.extcase.entity.sihc.IRosterCnfEntityService;
import kd.hdtc.hrbm.business.domain.task.AbstractOperateService;
import kd.hdtc.hrbm.business.domain.task.bo.PresetDataResultBo;
import kd.hdtc.hrbm.business.domain.task.bo.RunParamBo;
import kd.hdtc.hrdbs.common.pojo.NodeParam;
import kd.hdtc.hrdbs.common.pojo.metadata.FieldParam;
import kd.hdtc.hrdbs.common.pojo.metadata.MetadataGenParam;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;

import org.apache.commons.collections4.CollectionUtils;

public class SnapCadreRosterEntityPresetDataOperateServiceImpl extends AbstractOperateService {
    private static final Log log = LogFactory.getLog(SnapCadreRosterEntityPresetDataOperateServiceImpl.class);
    private final IRosterCnfEntityService rosterConfService = ServiceFactory.getService(IRosterCnfEntityService.class);

    @Override
    protected void doOperate() {
        final RunParamBo bo = SerializationUtils.fromJsonString(getRunParamStr(), RunParamBo.class);
        final MetadataGenParam metadataGenParam = bo.getData();
        List<FieldParam> fieldParamList = metadataGenParam.getFieldParamList();
        // An empty field list ends the operation with no save and no preset data result.
        if (CollectionUtils.isEmpty(fieldParamList)) {
            return;
        }
        DynamicObject rosterConfObj = getRosterConfObj(metadataGenParam);

        final PresetDataResultBo resultBo = new PresetDataResultBo();
        resultBo.setNumber("soebs_rosterentitycnf");
        // The id is read after getRosterConfObj has saved the object.
        resultBo.setIdList(Lists.newArrayList(rosterConfObj.getLong("id")));
        getOperateResultBo().getDataResultBo().addPresetDataResultBo(resultBo);
    }

    private DynamicObject getRosterConfObj(MetadataGenParam metadataGenParam) {
        final String bizEntityNumber = (String) getRunParamMap().get("bizEntityNumber");
        final String rosterEntityNumber = (String) getRunParamMap().get("rosterEntityNumber");
        DynamicObject rosterConfObj = rosterConfService.getRosterConfigByBizNumber(bizEntityNumber);
        // Only a missing config gets confentity and confmappingentity set; an existing config
        // keeps its mapping even if rosterEntityNumber differs.
        if (HRObjectUtils.isEmpty(rosterConfObj)) {
            rosterConfObj = rosterConfService.generateEmptyDynamicObject();
            rosterConfObj.set("confentity", bizEntityNumber);
            rosterConfObj.set("confmappingentity", rosterEntityNumber);
        }
        // Collecting into a set removes duplicate field numbers, but Collectors.toSet keeps no
        // order, so the order of newly appended fields is not defined.
        Set<String> newFieldsSet = metadataGenParam.getFieldParamList().stream().map(NodeParam::getNumber).collect(Collectors.toSet());


        String existFields = rosterConfObj.getString("queryfields");
        if (HRStringUtils.isEmpty(existFields)) {
            rosterConfObj.set("queryfields", String.join(",", newFieldsSet));
        } else {
            // Example: existing "a,b" with new fields {b, c} becomes "a,b,c". When every new field
            // is already listed, queryfields is left unchanged.
            Set<String> existFieldsSet = Arrays.stream(existFields.split(",")).collect(Collectors.toSet());
            String newFieldsStr = newFieldsSet.stream().filter(f -> !existFieldsSet.contains(f)).collect(Collectors.joining(","));
            if (HRStringUtils.isNotEmpty(newFieldsStr)) {
                rosterConfObj.set("queryfields", existFields + "," + newFieldsStr);
            }

        }
        // Saves in both cases, whether the config was newly created or an existing one was
        // updated.
        rosterConfService.save(rosterConfObj);
        return rosterConfObj;
    }
}
