/*
 * Generates the metadata parameters for a mass-maintenance page from an existing person-info
 * source by overriding hooks of PersonInfoMetadataServiceImpl. fillAttribute reads the model
 * entity named by the modelEntityNumber run parameter and takes its table name. It moves every
 * source field into the general page container. It then appends only the attachment-panel
 * containers, placed under the flex panel with a rule map pointing at that model entity. The
 * parent page depends on the isSingleLineTable run parameter.
 */
package kd.hdtc.hrbm.business.domain.task.impl;

import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.metadata.form.FormMetadata;
import kd.hdtc.hrbm.business.common.metadatafield.FieldTypeEnum;
import kd.hdtc.hrdbs.common.pojo.metadata.ContainerParam;
import kd.hdtc.hrdbs.common.pojo.metadata.MetadataGenParam;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.common.util.platform.MetadataUtils;

public class PersonMassMaintenanceServiceImpl extends PersonInfoMetadataServiceImpl {

    private static final String PARENT_ENTITY_NUMBER = "hspm_infoclassifyviewmext";

    private static final String SINGLE_PARENT_ENTITY_NUMBER = "hspm_infoclassifyviewsext";

    private static final String HSPM_INFO_CLASSIFY_VIEW_FS_FORM_INFO = "fs_forminfo";

    private static final String HSPM_INFOCLASSIFYVIEW_FLEX_PANEL_FORM_INFO = "flexpanel_forminfo";

    private static final String HSPM_INFO_CLASSIFY_VIEW_BIZ_UNIT_ID = "3AFH/LKOBE6L";

    @Override
    protected String getMetaEntityNumber(String entityNumber) {
        // The entity number is used as the metadata entity number without any mapping.
        return entityNumber;
    }

    @Override
    protected String getBizUnitId() {
        return HSPM_INFO_CLASSIFY_VIEW_BIZ_UNIT_ID;
    }

    @Override
    protected String getPlugins() {
        return null;
    }

    @Override
    protected String getParentFilePage() {
        // 非单行表格时使用多行父页面，否则使用单行父页面
        String isSingleLineTable = getRunParamStrByKey("isSingleLineTable");
        // Only the exact string "false" selects the multi-line parent; a missing parameter (null),
        // "true" or "FALSE" all fall through to the single-line parent page.
        if ("false".equals(isSingleLineTable)) {
            return PARENT_ENTITY_NUMBER;
        }
        return SINGLE_PARENT_ENTITY_NUMBER;
    }

    @Override
    protected void fillAttribute(MetadataGenParam metadataGenParam) {
        String modelEntityNumber = getRunParamStrByKey("modelEntityNumber");
        // The run parameter must name a known entity, because its data entity type is looked up
        // directly to read the alias used as the table name.
        String tableName = EntityMetadataCache.getDataEntityType(modelEntityNumber).getAlias();
        metadataGenParam.getBaseParam().setTableName(tableName);
        // 不区分浏览和管理，常规页数据及平铺列表中的字段
        MetadataGenParam sourceParam = getSourceParam();
        // The source field objects themselves are changed and added, so the source and target
        // parameters share the same instances.
        sourceParam.getFieldParamList().forEach(sourceField -> {
            // 所有字段取常规页的内容，归属的页签及分组不再区分浏览和管理
            sourceField.setContainerNumber(HSPM_INFO_CLASSIFY_VIEW_FS_FORM_INFO);
            metadataGenParam.getFieldParamList().add(sourceField);
        });
        // 只取附件，如果有附件放到常规页中
        List<ContainerParam> apList = sourceParam.getContainerParamList().stream()
                .filter(containerParam -> FieldTypeEnum.ATTACHMENTPANEL.getType().equals(containerParam.getType()))
                .collect(Collectors.toList());
        // With no attachment panels the method stops here, and the form metadata for the rule map
        // is never loaded.
        if (CollectionUtils.isEmpty(apList)) {
            return;
        }
        // A single rule map is built once and shared by every attachment container added below.
        Map<String, Object> containerRuleMap = getContainerRuleMap(modelEntityNumber);
        apList.forEach(sourceContainerParam -> {
            // Attachment panels are re-parented under the flex panel, while plain fields go to the
            // general page container.
            sourceContainerParam.setParentNumber(HSPM_INFOCLASSIFYVIEW_FLEX_PANEL_FORM_INFO);
            sourceContainerParam.setContainerRuleMap(containerRuleMap);
            metadataGenParam.getContainerParamList().add(sourceContainerParam);
        });
    }

    private Map<String, Object> getContainerRuleMap(String modelEntityNumber) {
        FormMetadata formMetadata = MetadataUtils.getFormMetadataByNumber(modelEntityNumber);
        // Sized for three entries although two are put: the model form's entity id and BizBasedata
        // set to false.
        Map<String, Object> map = Maps.newHashMapWithExpectedSize(3);
        map.put("EntityId", formMetadata.getEntityId());
        map.put("BizBasedata", Boolean.FALSE);
        return map;
    }

    @Override
    protected String getAddContextKey() {
        return "massMaintenanceEntityNumber";
    }
}
