/*
 * Generates a person-information form in the hspm app from a model entity named in the run
 * parameters, acting as a template whose subclasses supply the target number, business unit,
 * parent page and plugins. doOperate derives an hspm entity number, builds a MetadataGenParam,
 * lets subclasses adjust it through fillAttribute and then calls the dynamic metadata service.
 * Optional hooks add the source data's fields and attachment panels, a card content container and
 * form plugins. On success the generated entity is recorded in the operate result and, when a
 * context key is given, published in TaskRunContext for later steps.
 */
package kd.hdtc.hrbm.business.domain.task.impl;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.exception.ErrorCode;
import kd.bos.metadata.entity.commonfield.AttachmentField;
import kd.bos.metadata.form.FormMetadata;
import kd.hdtc.hrbm.business.common.metadatafield.FieldTypeEnum;
import kd.hdtc.hrbm.business.domain.task.AbstractOperateService;
import kd.hdtc.hrbm.business.domain.task.bo.RunParamBo;
import kd.hdtc.hrbm.business.domain.task.context.TaskRunContext;
import kd.hdtc.hrdbs.business.application.service.metadata.IDynamicMetadataApplicationService;
import kd.hdtc.hrdbs.business.common.ServiceFactory;
import kd.hdtc.hrdbs.common.enums.MetadataGenTypeEnum;
import kd.hdtc.hrdbs.common.exception.HRDBSBizException;
import kd.hdtc.hrdbs.common.pojo.metadata.BaseParam;
import kd.hdtc.hrdbs.common.pojo.metadata.ContainerParam;
import kd.hdtc.hrdbs.common.pojo.metadata.FieldParam;
import kd.hdtc.hrdbs.common.pojo.metadata.FormPluginParam;
import kd.hdtc.hrdbs.common.pojo.metadata.MetadataGenParam;
import kd.hdtc.hrdbs.common.pojo.metadata.MetadataGenResult;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hdtc.hrdbs.common.util.platform.MetadataUtils;

/**
 * 人员信息元数据服务实现
 */
public abstract class PersonInfoMetadataServiceImpl extends AbstractOperateService {
    private final IDynamicMetadataApplicationService dynamicMetadataApplicationService =
            ServiceFactory.getService(IDynamicMetadataApplicationService.class);
    /**
     * Cached source data from the run parameters; see getSourceParam, which fills it on first use.
     */
    private MetadataGenParam sourceParam;

    @Override
    protected void doOperate() {
        String modelEntityNumber = getRunParamStrByKey("modelEntityNumber");
        // The name is lowercased first, so any case of the prefix is replaced; for example
        // "HRPI_ABC" becomes "hspm_abc". Every occurrence of "hrpi" is replaced, not only a
        // leading one.
        String entityNumber = modelEntityNumber.toLowerCase().replace("hrpi", "hspm");
        String metaEntityNumber = getMetaEntityNumber(entityNumber);
        // The display name comes from the original model entity, not from the generated one.
        String metaEntityName = EntityMetadataCache.getDataEntityType(modelEntityNumber).getDisplayName().getLocaleValue();
        MetadataGenParam metadataGenParam = getMetadataGenParam(metaEntityNumber, metaEntityName, modelEntityNumber);
        // fillAttribute runs after the base parameters are built and before generation, so
        // overrides can change anything set by getMetadataGenParam.
        fillAttribute(metadataGenParam);
        //开始生成
        MetadataGenResult result = dynamicMetadataApplicationService.generate(metadataGenParam);

        // On failure the service's throwable is wrapped and thrown, so nothing is recorded in the
        // operate result or the context.
        if (!result.isSuccess()) {
            throw new HRDBSBizException(result.getThrowable(),
                    new ErrorCode("hrdbs.metadataGenError", "hrdbs.metadataGenError"), new Object[0]);
        }
        getOperateResultBo().getDataResultBo().addMetadataResultBo(result.getEntityNumber(), result.getEntityId(), result.getVersionNumber());
        // Subclasses that override getAddContextKey publish the generated entity number under that
        // key for steps that read it from TaskRunContext; the default null publishes nothing.
        String contextKey = getAddContextKey();
        if (!StringUtils.isEmpty(contextKey)) {
            TaskRunContext.get().addContextValue(Collections.singletonMap(contextKey, result.getEntityNumber()));
        }
    }

    /**
     * Subclasses supply the target metadata number derived from the hspm name, the business unit
     * id, the plugin list and the parent page number; the hooks below default to no context key,
     * no file plugins, no model fields and no card container.
     */
    protected abstract String getMetaEntityNumber(String entityNumber);

    protected abstract String getBizUnitId();

    protected abstract String getPlugins();

    protected abstract String getParentFilePage();

    protected String getAddContextKey() {
        return null;
    }

    protected String getFilePluginParam() {
        return null;
    }

    protected boolean addModelFieldFlag() {
        return false;
    }

    protected boolean addCardContainerFlag() {
        return false;
    }

    protected void fillAttribute(MetadataGenParam metadataGenParam) {
    }

    private MetadataGenParam getMetadataGenParam(String metaDataNumber, String metaDataName, String entityNumber) {
        MetadataGenParam metadataGenParam = new MetadataGenParam();
        BaseParam baseParam = new BaseParam();
        metadataGenParam.setBaseParam(baseParam);
        baseParam.setMetadataName(metaDataName);
        baseParam.setMetadataNumber(metaDataNumber);
        // The parent page's form metadata supplies the model type and parent id, so the generated
        // form is placed under that page.
        FormMetadata parentFormMetadata = MetadataUtils.getFormMetadataByNumber(getParentFilePage());
        baseParam.setModelType(parentFormMetadata.getModelType());
        baseParam.setParentId(parentFormMetadata.getEntityId());
        baseParam.setBizUnitId(getBizUnitId());
        baseParam.setAppId("hspm");
        baseParam.setType(MetadataGenTypeEnum.NORMAL_METADATA);
        MetadataGenParam sourceParam = getSourceParam();
        List<ContainerParam> containerList = Lists.newArrayListWithCapacity(10);
        // Only containers of the attachment panel type are kept; without source containers the
        // list stays empty.
        if (CollectionUtils.isNotEmpty(sourceParam.getContainerParamList())) {
            containerList = sourceParam.getContainerParamList().stream()
                    .filter(containerParam -> FieldTypeEnum.ATTACHMENTPANEL.getType().equals(containerParam.getType()))
                    .collect(Collectors.toList());
        }
        //添加模型自定义字段
        if (addModelFieldFlag()) {
            // The source FieldParam objects themselves are changed and added, so the cached source
            // data also shows the new container number afterwards.
            List<FieldParam> metadataBoItems = sourceParam.getFieldParamList();
            metadataBoItems.forEach(fieldParam -> {
                fieldParam.setContainerNumber("fieldspermflex");
                metadataGenParam.getFieldParamList().add(fieldParam);
            });
            //添加附件字段
            if (CollectionUtils.isNotEmpty(containerList)) {
                containerList.forEach(ap -> {
                    FieldParam fieldParam = getAttachmentFieldParam(ap);
                    metadataGenParam.getFieldParamList().add(fieldParam);
                });
            }
        }
        //添加插件
        String pluginParam = getPlugins();
        String filePluginParam = getFilePluginParam();
        //添加卡片区域
        if (addCardContainerFlag()) {
            // The suffix after the last underscore names the container; for example "hrpi_abc"
            // gives "contentapabc". Without an underscore, lastIndexOf returns -1, so the whole
            // number is used.
            String containerNumber = "contentap" + entityNumber.substring(entityNumber.lastIndexOf('_') + 1);
            ContainerParam containerParam1 = getContainerParam(containerNumber);
            metadataGenParam.getContainerParamList().add(containerParam1);
        }
        // A non-empty file plugin value replaces the getPlugins value entirely instead of being
        // merged with it.
        if (StringUtils.isNotEmpty(filePluginParam)) {
            pluginParam = filePluginParam;
        }
        if (StringUtils.isNotEmpty(pluginParam)) {
            // For example "a.B;c.D" yields two enabled plugins whose description equals the class
            // name; String.split drops trailing empty segments, so a trailing ";" adds no plugin.
            String[] plugins = pluginParam.split(";");
            List<FormPluginParam> formPluginParamList = Lists.newArrayListWithExpectedSize(plugins.length);
            for (String plugin : plugins) {
                FormPluginParam formPluginParam = new FormPluginParam();
                formPluginParam.setClassName(plugin);
                formPluginParam.setDescription(plugin);
                formPluginParam.setEnable(Boolean.TRUE);
                formPluginParamList.add(formPluginParam);
            }
            metadataGenParam.setFormPluginParamList(formPluginParamList);
        }
        return metadataGenParam;
    }

    /**
     * Each attachment panel becomes an AttachmentField with the panel's name and number, the
     * MustInput rule set to 0, and placement in the "fieldspermflex" container, the same one used
     * for model fields.
     */
    private FieldParam getAttachmentFieldParam(ContainerParam ap) {
        FieldParam fieldParam = new FieldParam();
        fieldParam.setName(ap.getName());
        fieldParam.setNumber(ap.getNumber());
        Map<String, Object> fieldRuleMap = Maps.newHashMapWithExpectedSize(1);
        fieldRuleMap.put("MustInput", 0);
        fieldParam.setFieldRuleMap(fieldRuleMap);
        fieldParam.setType(AttachmentField.class.getSimpleName());
        fieldParam.setContainerNumber("fieldspermflex");
        return fieldParam;
    }

    /**
     * Builds a non-collapsible FlexPanelAp at index 3 whose name is the localized "内容区" text.
     */
    private ContainerParam getContainerParam(String containerNumber) {
        String containerName = ResManager.loadKDString("内容区", "AbstractMetadataServiceImpl_0", "hdtc-hrbm-business");
        ContainerParam containerParam1 = new ContainerParam();
        containerParam1.setName(containerName);
        containerParam1.setNumber(containerNumber);
        containerParam1.setType("FlexPanelAp");
        containerParam1.setIndex(3);
        containerParam1.setCollapsible(false);
        return containerParam1;
    }

    /**
     * The run parameter JSON is parsed only on the first call; later calls return the same cached
     * object for the life of this instance.
     */
    protected final MetadataGenParam getSourceParam() {
        if (sourceParam == null) {
            RunParamBo bo = SerializationUtils.fromJsonString(getRunParamStr(), RunParamBo.class);
            sourceParam = bo.getSourceData();
        }
        return sourceParam;
    }

}
