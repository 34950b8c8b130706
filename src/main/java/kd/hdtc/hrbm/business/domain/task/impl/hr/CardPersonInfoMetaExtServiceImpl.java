/*
 * Extends person info metadata generation for card-style entities. After the parent fills its
 * attributes, each field from the source parameters is moved into the card container named by the
 * cardContainerNumber run parameter and appended. Each attachment panel container in the source
 * becomes an optional attachment field in that same container.
 */
package kd.hdtc.hrbm.business.domain.task.impl.hr;

import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import kd.bos.metadata.entity.commonfield.AttachmentField;
import kd.hdtc.hrbm.business.common.metadatafield.FieldTypeEnum;
import kd.hdtc.hrdbs.common.pojo.metadata.ContainerParam;
import kd.hdtc.hrdbs.common.pojo.metadata.FieldParam;
import kd.hdtc.hrdbs.common.pojo.metadata.MetadataGenParam;
import kd.hdtc.hrdbs.common.util.CollectionUtils;

/**
 * 生成卡片主数据元数据,有卡片字段
 */
public abstract class CardPersonInfoMetaExtServiceImpl extends PersonInfoMetaExtServiceImpl {

    @Override
    protected void fillAttribute(MetadataGenParam metadataGenParam) {
        // The parent runs first, so its additions come before the card fields in the list.
        super.fillAttribute(metadataGenParam);
        MetadataGenParam sourceParam = getSourceParam();
        List<FieldParam> metadataBoItems = sourceParam.getFieldParamList();
        // 卡片属性信息容器编码
        String containerNumber = getRunParamStrByKey("cardContainerNumber");

        metadataBoItems.forEach(fieldParam -> {
            // The source FieldParam objects are changed in place and shared with the target list,
            // not copied.
            fieldParam.setContainerNumber(containerNumber);
            metadataGenParam.getFieldParamList().add(fieldParam);
        });

        // 添加附件字段
        if (CollectionUtils.isEmpty(sourceParam.getContainerParamList())) {
            return;
        }
        // Containers of any other type are ignored; only attachment panels become fields.
        sourceParam.getContainerParamList()
            .stream()
            // 获取附件面板
            .filter(containerParam -> FieldTypeEnum.ATTACHMENTPANEL.getType().equals(containerParam.getType()))
            // 设置不用必录属性
            .forEach(ap -> metadataGenParam.getFieldParamList().add(getAttachmentFieldParam(ap, containerNumber)));
    }

    /**
     * Converts a panel into an AttachmentField with the panel's name and number, and sets
     * MustInput to 0 so it is not required.
     */
    private FieldParam getAttachmentFieldParam(ContainerParam ap, String containerNumber) {
        FieldParam fieldParam = new FieldParam();
        fieldParam.setName(ap.getName());
        fieldParam.setNumber(ap.getNumber());
        Map<String, Object> fieldRuleMap = Maps.newHashMapWithExpectedSize(1);
        fieldRuleMap.put("MustInput", 0);
        fieldParam.setFieldRuleMap(fieldRuleMap);
        fieldParam.setType(AttachmentField.class.getSimpleName());
        // 放在卡片属性信息容器中
        fieldParam.setContainerNumber(containerNumber);
        return fieldParam;
    }

}
