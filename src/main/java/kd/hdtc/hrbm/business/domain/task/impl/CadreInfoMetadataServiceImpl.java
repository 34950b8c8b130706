/*
 * Builds and registers a new form metadata entity from a model entity as one task step. doOperate
 * reads the model entity number from the run parameters and asks the subclass for the target
 * number, parent page, business unit and plugins. It assembles a MetadataGenParam and hands it to
 * the dynamic metadata service. The source fields and containers come from the run parameter JSON,
 * which getSourceParam parses once per instance. Subclasses turn optional parts on through
 * addModelFieldFlag and addCardContainerFlag, can adjust the finished parameter in fillAttribute
 * just before generation, and can name a context key under which the generated number is published
 * to TaskRunContext.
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
 * @Description 干部信息登记-生成各元数据实体服务抽象类
 */
public abstract class CadreInfoMetadataServiceImpl extends AbstractOperateService {

    /**
     * Looked up from ServiceFactory once, when the instance is built, and used only by doOperate
     * to run the generation.
     */
    private final IDynamicMetadataApplicationService dynamicMetadataApplicationService =
            (IDynamicMetadataApplicationService) ServiceFactory.getService(IDynamicMetadataApplicationService.class);

    /**
     * 源元数据参数
     */
    private MetadataGenParam sourceParam;

    /**
     * Generation either succeeds, and its result is recorded, or the step fails with
     * HRDBSBizException carrying the service's throwable as the cause.
     */
    @Override
    protected void doOperate() {
        String modelEntityNumber = getRunParamStrByKey("modelEntityNumber");
        // Lower-cases the model number and replaces every "hrpi" with "soebs", so hrpi_perbase
        // becomes soebs_perbase; the subclass derives the final metadata number from this value.
        String entityNumber = modelEntityNumber.toLowerCase().replace("hrpi", "soebs");
        String metaEntityNumber = getMetaEntityNumber(entityNumber);
        // The model entity's localized display name becomes the name of the new metadata.
        String metaEntityName = EntityMetadataCache.getDataEntityType(modelEntityNumber).getDisplayName()
                .getLocaleValue();
        // The unchanged model number is passed as the third argument, because it is used only to
        // name the optional content container.
        MetadataGenParam metadataGenParam = getMetadataGenParam(metaEntityNumber, metaEntityName, modelEntityNumber);
        // Runs after the parameter is fully assembled and before generate, so an override can
        // change any part of it.
        fillAttribute(metadataGenParam);
        MetadataGenResult result = dynamicMetadataApplicationService.generate(metadataGenParam);
        if (result.isSuccess()) {
            // Records the generated entity's number, id and version in this step's operate result.
            getOperateResultBo().getDataResultBo()
                    .addMetadataResultBo(result.getEntityNumber(), result.getEntityId(), result.getVersionNumber());
            // 将生成的实体编码写入任务上下文
            String contextKey = getAddContextKey();
            // A null or empty key, which is the base default, skips publishing, so only subclasses
            // that override getAddContextKey share the generated number with later steps.
            if (!StringUtils.isEmpty(contextKey)) {
                TaskRunContext.get()
                        .addContextValue(Collections.singletonMap(contextKey, result.getEntityNumber()));
            }
        } else {
            throw new HRDBSBizException(result.getThrowable(),
                    new ErrorCode("hrdbs.metadataGenError", "hrdbs.metadataGenError"), new Object[0]);
        }
    }

    /**
     * meta的实体编码
     */
    protected abstract String getMetaEntityNumber(String entityNumber);

    /**
     * 生成元数据的业务单元
     */
    protected abstract String getBizUnitId();

    /**
     * 获取预置插件
     *
     * @return 当前预置插件
     */
    protected abstract String getPlugins();

    /**
     * 获取父页面元数据编码
     *
     * @return 父页面元数据编码
     */
    protected abstract String getParentFilePage();

    /**
     * add任务context填充的key
     *
     * @return key
     */
    protected String getAddContextKey() {
        // The default null means the generated number is not written to the task context.
        return null;
    }

    /**
     * 获取插件参数（允许文件自定义插件）
     */
    protected String getFilePluginParam() {
        // A non-empty value replaces the getPlugins value completely when the plugin list is
        // built.
        return null;
    }

    /**
     * 是否需要添加一般字段标识
     *
     * @return 校验结果
     */
    protected boolean addModelFieldFlag() {
        // When true, the source's general fields and its attachment panels are copied into the new
        // metadata.
        return false;
    }

    /**
     * 是否添加卡片分组
     *
     * @return 校验结果
     */
    protected boolean addCardContainerFlag() {
        // When true, a FlexPanelAp content container is added to the new metadata.
        return false;
    }

    /**
     * 填充属性
     */
    protected void fillAttribute(MetadataGenParam metadataGenParam) {

    }

    /**
     * 获取元数据生成参数
     */
    private MetadataGenParam getMetadataGenParam(String metaDataNumber, String metaDataName, String entityNumber) {
        // 元数据参数
        MetadataGenParam metadataGenParam = new MetadataGenParam();
        // 元数据基础参数
        BaseParam baseParam = new BaseParam();
        // The base parameter is attached before it is filled; because it is the same object, the
        // setters below still reach metadataGenParam.
        metadataGenParam.setBaseParam(baseParam);
        // 设置基本信息
        baseParam.setMetadataName(metaDataName);
        baseParam.setMetadataNumber(metaDataNumber);
        // 设置基本信息
        FormMetadata parentFormMetadata = MetadataUtils.getFormMetadataByNumber(getParentFilePage());
        baseParam.setModelType(parentFormMetadata.getModelType());
        baseParam.setParentId(parentFormMetadata.getEntityId());
        baseParam.setBizUnitId(getBizUnitId());
        baseParam.setAppId("soebs");
        baseParam.setType(MetadataGenTypeEnum.NORMAL_METADATA);
        // 获取源元数据信息
        MetadataGenParam sourceParam = getSourceParam();
        // 附件字段列表
        List<ContainerParam> containerList = Lists.newArrayListWithCapacity(10);
        // Keeps only the source containers whose type equals the attachment panel type; if the
        // source has no containers, the list stays empty.
        if (CollectionUtils.isNotEmpty(sourceParam.getContainerParamList())) {
            // 筛选出附件字段
            containerList = sourceParam.getContainerParamList().stream().filter(
                    containerParam -> FieldTypeEnum.ATTACHMENTPANEL.getType().equals(containerParam.getType()))
                    .collect(Collectors.toList());
        }
        // 若需要添加同步字段，则获取同步字段列表
        if (addModelFieldFlag()) {
            // 信息登记一般字段信息
            List<FieldParam> metadataBoItems = sourceParam.getFieldParamList();
            // 将一般字段放入字段容器
            metadataBoItems.forEach(fieldParam -> {
                // Every copied field is put into the fieldspermflex container, whatever container
                // it had in the source.
                fieldParam.setContainerNumber("fieldspermflex");
                metadataGenParam.getFieldParamList().add(fieldParam);
            });
            // 将信息登记的附件字段放入mgmt应用元数据中
            if (CollectionUtils.isNotEmpty(containerList)) {
                // Each source attachment panel becomes an AttachmentField in the same container,
                // so attachments travel with the copied fields.
                containerList.forEach(ap -> {
                    FieldParam fieldParam = getAttachmentFieldParam(ap);
                    metadataGenParam.getFieldParamList().add(fieldParam);
                });
            }
        }
        // 默认插件
        String pluginParam = getPlugins();
        String filePluginParam = getFilePluginParam();
        // 添加内容区容器
        if (addCardContainerFlag()) {
            // Appends the text after the last underscore of the model number, so hrpi_perbase
            // gives contentapperbase; with no underscore, lastIndexOf returns -1 and the whole
            // number is appended.
            String containerNumber = "contentap" + entityNumber.substring(entityNumber.lastIndexOf('_') + 1);
            ContainerParam containerParam = getContainerParam(containerNumber);
            metadataGenParam.getContainerParamList().add(containerParam);
        }

        // A non-empty per-file plugin value takes precedence over the default from getPlugins.
        if (StringUtils.isNotEmpty(filePluginParam)) {
            pluginParam = filePluginParam;
        }
        // 若插件参数非空，则添加至参数
        if (StringUtils.isNotEmpty(pluginParam)) {
            // The value is a semicolon-separated list: "a.X;b.Y" yields two plugin entries, and
            // String.split drops trailing empty pieces.
            String[] plugins = pluginParam.split(";");
            // 生成插件参数
            List<FormPluginParam> formPluginParamList = Lists.newArrayListWithExpectedSize(plugins.length);
            for (String plugin : plugins) {
                FormPluginParam formPluginParam = new FormPluginParam();
                formPluginParam.setClassName(plugin);
                // The class name also serves as the description, and every plugin is enabled.
                formPluginParam.setDescription(plugin);
                formPluginParam.setEnable(Boolean.TRUE);
                formPluginParamList.add(formPluginParam);
            }
            // When both plugin sources are empty, no plugin list is set at all.
            metadataGenParam.setFormPluginParamList(formPluginParamList);
        }
        return metadataGenParam;
    }

    /**
     * 获取附件字段参数
     */
    private FieldParam getAttachmentFieldParam(ContainerParam ap) {
        // Turns a source attachment panel into a field definition that keeps the panel's own name
        // and number.
        FieldParam fieldParam = new FieldParam();
        fieldParam.setName(ap.getName());
        fieldParam.setNumber(ap.getNumber());
        Map<String, Object> fieldRuleMap = Maps.newHashMapWithExpectedSize(1);
        // The rule map holds one MustInput entry with the value 0.
        fieldRuleMap.put("MustInput", 0);
        fieldParam.setFieldRuleMap(fieldRuleMap);
        // The field type is the simple name of the platform's AttachmentField class.
        fieldParam.setType(AttachmentField.class.getSimpleName());
        fieldParam.setContainerNumber("fieldspermflex");
        return fieldParam;
    }

    /**
     * 获取内容容器参数
     *
     * @param containerNumber 编码名
     * @return 内容容器参数
     */
    private ContainerParam getContainerParam(String containerNumber) {
        // The display name is read from the resource bundle under the given key.
        String containerName = ResManager.loadKDString("内容区", "AbstractMetadataServiceImpl_0", "hdtc-hrbm-business",
                new Object[0]);
        ContainerParam containerParam1 = new ContainerParam();
        containerParam1.setName(containerName);
        containerParam1.setNumber(containerNumber);
        containerParam1.setType("FlexPanelAp");
        // Every content container built here is at index 3 and not collapsible; containers differ
        // only in their number.
        containerParam1.setIndex(3);
        containerParam1.setCollapsible(false);
        return containerParam1;
    }

    /**
     * 获取源元数据
     */
    protected final MetadataGenParam getSourceParam() {
        // Parsed from the run parameter JSON on the first call and cached, so later calls on this
        // instance get the same object and see any changes made to it.
        if (sourceParam == null) {
            RunParamBo bo = SerializationUtils.fromJsonString(getRunParamStr(), RunParamBo.class);
            // If the JSON has no source data, the cache stays null and the next call parses the
            // JSON again.
            sourceParam = bo.getSourceData();
        }
        return sourceParam;
    }
}
