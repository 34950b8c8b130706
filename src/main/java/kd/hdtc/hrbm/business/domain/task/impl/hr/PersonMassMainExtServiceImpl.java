/*
 * Fills the extension of the entity named by massMaintenanceEntityNumber with the source data's
 * fields and attachment panels. Fields are moved into the infoContainerNumber container.
 * Attachment panels are reparented and given a rule map that points at the modelEntityNumber form.
 */
package kd.hdtc.hrbm.business.domain.task.impl.hr;

import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.metadata.form.FormMetadata;
import kd.hdtc.hrbm.business.common.metadatafield.FieldTypeEnum;
import kd.hdtc.hrdbs.common.pojo.metadata.ContainerParam;
import kd.hdtc.hrdbs.common.pojo.metadata.MetadataGenParam;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hdtc.hrdbs.common.util.platform.MetadataUtils;

public class PersonMassMainExtServiceImpl extends PersonInfoMetaExtServiceImpl {
    private static final String CONTAINER_PARENT_NUMBER = "conentpanel";

    @Override
    protected String getMetaEntityNumber() {
        return getRunParamStrByKey("massMaintenanceEntityNumber");
    }

    @Override
    protected void fillAttribute(MetadataGenParam metadataGenParam) {
        super.fillAttribute(metadataGenParam);
        // The source objects themselves are changed and added, not copies.
        MetadataGenParam sourceParam = getSourceParam();
        String containerNumber = getRunParamStrByKey("infoContainerNumber");
        // 字段获取
        sourceParam.getFieldParamList().forEach(sourceField -> {
            sourceField.setContainerNumber(containerNumber);
            metadataGenParam.getFieldParamList().add(sourceField);
        });
        // 附件面板
        List<ContainerParam> apList = sourceParam.getContainerParamList().stream().filter(containerParam -> FieldTypeEnum.ATTACHMENTPANEL.getType().equals(containerParam.getType())).collect(Collectors.toList());
        if (CollectionUtils.isEmpty(apList)) {
            return;
        }
        // One map is built, and the same instance is shared by every panel.
        Map<String, Object> containerRuleMap = getContainerRuleMap();
        String parentNumber = getRunParamStrByKey("containerParentNumber");
        // An empty containerParentNumber falls back to conentpanel.
        if (StringUtils.isEmpty(parentNumber)) {
            parentNumber = CONTAINER_PARENT_NUMBER;
        }
        // The value is copied into an effectively final variable so the lambda can use it.
        String finalParentNumber = parentNumber;
        apList.forEach(sourceContainerParam -> {
            sourceContainerParam.setParentNumber(finalParentNumber);
            sourceContainerParam.setContainerRuleMap(containerRuleMap);
            metadataGenParam.getContainerParamList().add(sourceContainerParam);
        });
    }

    /**
     * The rules give the panels the model form's entity id and set BizBasedata to false.
     */
    private Map<String, Object> getContainerRuleMap() {
        String modelEntityNumber = getRunParamStrByKey("modelEntityNumber");
        FormMetadata formMetadata = MetadataUtils.getFormMetadataByNumber(modelEntityNumber);
        Map<String, Object> map = Maps.newHashMapWithExpectedSize(3);
        map.put("EntityId", formMetadata.getEntityId());
        map.put("BizBasedata", Boolean.FALSE);
        return map;
    }

}
