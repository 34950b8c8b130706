/*
 * Adds the source parameter's fields and attachment panels to a generated card entity, all placed
 * in one container. fillAttribute runs the parent's filling first, then moves every source field
 * into the container named by the cardContainerNumber run parameter and appends it, and finally
 * turns each attachment-panel container of the source into an attachment field in that same
 * container.
 */
package kd.hdtc.hrbm.business.domain.task.impl.sihc;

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
 * 生成卡片干部信息表实体
 */
public abstract class CardCadreInfoMetaExtServiceImpl extends CadreInfoMetaExtServiceImpl {

    /**
     * 属性值塞入
     *
     * @param metadataGenParam 实体生成入参
     */
    @Override
    protected void fillAttribute(MetadataGenParam metadataGenParam) {
        super.fillAttribute(metadataGenParam);
        // 几个卡片都是复用父类属性
        MetadataGenParam sourceParam = getSourceParam();
        List<FieldParam> metadataBoItems = sourceParam.getFieldParamList();

        String containerNumber = getRunParamStrByKey("cardContainerNumber");
        // The source's own FieldParam objects are changed and then shared with the target list,
        // not copied.
        metadataBoItems.forEach(fieldParam ->{
            fieldParam.setContainerNumber(containerNumber);
            metadataGenParam.getFieldParamList().add(fieldParam);
        });

        // Without containers, only the fields are added.
        if (CollectionUtils.isEmpty(sourceParam.getContainerParamList())) {
            return;
        }
        // 附件面板
        sourceParam.getContainerParamList().stream()
            .filter(containerParam -> FieldTypeEnum.ATTACHMENTPANEL.getType().equals(containerParam.getType()))
            .forEach(ap -> metadataGenParam.getFieldParamList().add(getAttachmentFieldParam(ap,containerNumber)));
    }

    /**
     * Panel name and number carry over; the field is not mandatory (MustInput 0) and its type is
     * the simple name AttachmentField.
     */
    private FieldParam getAttachmentFieldParam(ContainerParam ap,String containerNumber) {
        FieldParam fieldParam = new FieldParam();
        fieldParam.setName(ap.getName());
        fieldParam.setNumber(ap.getNumber());
        Map<String, Object> fieldRuleMap = Maps.newHashMapWithExpectedSize(1);
        fieldRuleMap.put("MustInput", 0);
        fieldParam.setFieldRuleMap(fieldRuleMap);
        fieldParam.setType(AttachmentField.class.getSimpleName());
        fieldParam.setContainerNumber(containerNumber);
        return fieldParam;
    }
}
