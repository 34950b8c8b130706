/*
 * Shared behaviour for case rule handlers that turn a logic entity or business model record into
 * metadata generation parameters. buildMetadataGenParam is a template method and runs these steps
 * in order: set number, name and type; resolve model type, app, function group and parent entity
 * from existing metadata or an inherited template; convert each property record into a field
 * parameter through a handler chosen by field type; call a final hook for extra components.
 * Subclasses change single steps by overriding the protected hooks. callback loads the manage
 * record for an id, hands it to endOperate, then sets cusstatus to 1 and saves it.
 */
package kd.hdtc.hrbm.business.domain.caserule.handle;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.MainEntityType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.form.FormMetadata;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.common.metadatafield.FieldTypeEnum;
import kd.hdtc.hrbm.business.common.metadatafield.handle.IMetaDataFieldHandle;
import kd.hdtc.hrbm.business.common.metadatafield.handle.MetaDataFieldHandleFactory;
import kd.hdtc.hrbm.business.domain.extcase.entity.IExtCaseManageEntityService;
import kd.hdtc.hrbm.business.domain.model.IPropDomainService;
import kd.hdtc.hrdbs.business.domain.metadata.entity.IBizUnitEntityService;
import kd.hdtc.hrdbs.common.enums.MetadataGenTypeEnum;
import kd.hdtc.hrdbs.common.exception.HDTCBizException;
import kd.hdtc.hrdbs.common.pojo.metadata.BaseParam;
import kd.hdtc.hrdbs.common.pojo.metadata.FieldParam;
import kd.hdtc.hrdbs.common.pojo.metadata.MetadataGenParam;
import kd.hdtc.hrdbs.common.util.JsonUtils;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hdtc.hrdbs.common.util.platform.MetadataUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;

public abstract class AbstractCaseRuleHandle implements ICaseRuleHandle {

    private static final Log LOG = LogFactory.getLog(AbstractCaseRuleHandle.class);

    private final IExtCaseManageEntityService iExtCaseManageEntityService;

    /**
     * This service comes from the hrdbs ServiceFactory with an explicit cast, while the two
     * private services come from the hrbm ServiceFactory.
     */
    public final IBizUnitEntityService bizUnitEntityService = (IBizUnitEntityService) kd.hdtc.hrdbs.business.common.ServiceFactory.getService(IBizUnitEntityService.class);

    private final IPropDomainService propDomainService;

    {
        // The instance initializer runs on every construction, before any subclass constructor
        // body, so both services are set before subclass code can use them.
        iExtCaseManageEntityService = ServiceFactory.getService(IExtCaseManageEntityService.class);
        propDomainService = ServiceFactory.getService(IPropDomainService.class);
    }


    /**
     * 动态对象元数据生成回调函数。<br>
     *
     * 通过回调函数，将生成的元数据id保存到到源逻辑实体中。<br>
     *
     * @param id              生成元数据的业务id（逻辑实体id）
     * @param runContextMap   执行上下文
     */
    @Override
    public void callback(long id, Map<String, Object> runContextMap) {
        // 通过id获取到业务主体单据对象
        DynamicObject dynamicObject = iExtCaseManageEntityService.queryExtCaseManageById(id);
        // 动态对象回调处理
        endOperate(dynamicObject,runContextMap);
        // The status is set after endOperate, so this single save persists both the status and any
        // changes endOperate made to the same object.
        dynamicObject.set("cusstatus", "1");
        iExtCaseManageEntityService.save(dynamicObject);
    }

    /**
     * 动态实体元数据生成器 构建动态对象元数据生成参数类 **
     *
     * @param caseData 逻辑实体 or 业务模型
     * @return 元数据生成参数类
     */
    protected MetadataGenParam buildMetadataGenParam(DynamicObject caseData) {
        MetadataGenParam metadataGenParam = new MetadataGenParam();
        BaseParam baseParam = new BaseParam();
        // The base param is attached and an empty mutable field list is set first, because later
        // steps write into both. initBaseParam must precede handleBaseParam, and a throw from
        // handleBaseParam stops the build before any property lookup.
        metadataGenParam.setBaseParam(baseParam);
        // 填充基础字段组件
        metadataGenParam.setFieldParamList(new ArrayList<>());
        // 填充基本信息
        initBaseParam(baseParam, caseData);
        // 处理基础信息
        handleBaseParam(baseParam, caseData);
        //获取属性列表
        List<DynamicObject> propInfoList = getPropInfoList(caseData.getLong("id"));
        //转化属性并设置到 metadataGenParam
        fillMetadataGenFieldParam(metadataGenParam, propInfoList);
        //填充元数据生成参数
        fillMetadataGenParam(metadataGenParam);
        return metadataGenParam;
    }

    /**
     * 填充元数据生成参数
     *
     * @param metadataGenParam 元数据生成参数
     */
    protected void fillMetadataGenParam(MetadataGenParam metadataGenParam) {
        //默认不做处理
        // 如果需要增加组节点等特殊组件，可以重写该方法
    }

    /**
     * 初始化resultMap<br>
     * 方法是final定义的禁止被重写
     *
     * @param caseDataDynamicObject 收集的动态对象部件以及构建元数据所需的其它数据
     * @return resultMap
     */
    protected final Map<String, Object> initResultMap(DynamicObject caseDataDynamicObject) {
        // Example: a record whose entity type is named T with id 100 gives {baseDatatype=T,
        // bizModelId=100}.
        Map<String, Object> paramMap = Maps.newHashMapWithExpectedSize(16);
        // 将实际的动态模型（逻辑实体、业务模型）的base数据类型传递到paramMap中
        paramMap.put("baseDatatype", caseDataDynamicObject.getDataEntityType().getName());
        //业务实体数据
        paramMap.put("bizModelId", caseDataDynamicObject.getLong("id"));
        return paramMap;
    }

    /**
     * 获取字段列表
     * @param logicEntityId 逻辑实体id
     * @return 字段列表
     */
    protected List<DynamicObject> getPropInfoList(Long logicEntityId) {
        // This is overridable so a subclass can supply another property list.
        // buildMetadataGenParam passes the case record's own id.
        return propDomainService.getPropByEntityIdAndExtends(logicEntityId);
    }


    /**
     * 初始化 BaseParam
     *
     * @param baseParam 原BaseParam
     */
    protected void initBaseParam(BaseParam baseParam, DynamicObject caseData) {
        // Number and name come straight from the case record; handleBaseParam fills in the
        // remaining fields.
        baseParam.setMetadataNumber(caseData.getString("number"));
        baseParam.setMetadataName(caseData.getString("name"));
        baseParam.setType(MetadataGenTypeEnum.NORMAL_METADATA);
    }

    /**
     * 处理BaseParam
     *
     * @param baseParam      基础参数
     * @param logicEntityDy  主逻辑实体
     */
    protected void handleBaseParam(BaseParam baseParam, DynamicObject logicEntityDy) {
        String modelType;
        String appNumber;
        String bizUnitId;
        String parentId;
        FormMetadata formMetadata;

        // Because the number falls back to the record's own number, the existing-metadata branch
        // is taken whenever metadata with that number already exists.
        String metaDataNumber = getExtMetadataNumber(logicEntityDy);
        DynamicObject templateMapping = logicEntityDy.getDynamicObject("template");

        // In the existing branch, the parent entity and app come from that metadata and the
        // function group from the biz unit lookup. Otherwise the template mapping and the main
        // entity supply them.
        if (HRStringUtils.isNotEmpty(metaDataNumber) && MetadataUtils.isExist(metaDataNumber)) {
            formMetadata = MetadataUtils.getFormMetadataByNumber(metaDataNumber);
            parentId = formMetadata.getEntityId();
            Optional<String> metadataBizUnit = bizUnitEntityService.getMetadataBizUnit(formMetadata.getId(), formMetadata.getBizappId());
            bizUnitId = metadataBizUnit.orElse(null);
        } else {
            if (HRObjectUtils.isEmpty(templateMapping)) {
                throw new HDTCBizException(ResManager.loadKDString("未匹配到继承模版。请查看当前逻辑实体是否存在模版映射。", "LogicEntityCaseRuleHandle_0", "hdtc-hrbm-business", new Object[0]));
            }
            // 获取主实体
            DynamicObject mainEntity = logicEntityDy.getDynamicObject("pid");
            // bizunit holds JSON and only its id entry is read. Example: {"id":"abc"} gives abc,
            // while an empty bizunit leaves the id null, so the check below throws.
            bizUnitId = HRStringUtils.isNotEmpty(mainEntity.getString("bizunit")) ?
                    (String) ((Map) JsonUtils.castType(mainEntity.getString("bizunit"), Map.class)).get("id") : null;
            // 获取模版元数据id
            formMetadata = MetadataUtils.getFormMetadataByNumber(templateMapping.getString("template.id"));
            if (formMetadata == null) {
                throw new HDTCBizException(ResManager.loadKDString("未找到继承模版的表单元数据。请查看当前逻辑实体的模版映射。", "BaseDataLogicEntityCaseRuleHandle_0", "hdtc-hrbm-business", new Object[0]));
            }
            parentId = formMetadata.getEntityId();
        }

        // Either branch can end without a function group, so this check covers both.
        if(HRStringUtils.isEmpty(bizUnitId)){
            throw new HDTCBizException(ResManager.loadKDString("未找到功能分组。请查看当前主逻辑实体是否存在功能分组。", "LogicEntityCaseRuleHandle_1", "hdtc-hrbm-business", new Object[0]));
        }
        modelType = formMetadata.getModelType();
        //应用编号
        appNumber = formMetadata.getBizappNumber();

        baseParam.setModelType(modelType);
        // The app field receives the bizapp number read from the form metadata, not an id.
        baseParam.setAppId(appNumber);
        baseParam.setBizUnitId(bizUnitId);
        baseParam.setParentId(parentId);
    }

    /**
     * 获取外部元数据number
     *
     * @param mainlogicEntityDynamicObject 主业务实体
     * @return 外部元数据number
     */
    protected String getExtMetadataNumber(DynamicObject mainlogicEntityDynamicObject) {
        String extMetaNumber = mainlogicEntityDynamicObject.getString("extmetanum");

        // isBlank treats a whitespace-only extmetanum as missing, so the record's number is used
        // instead.
        if (StringUtils.isBlank(extMetaNumber)) {
            extMetaNumber = mainlogicEntityDynamicObject.getString("number");
        }
        return extMetaNumber;
    }

    protected void updateTechPropInfo(List<DynamicObject> propInfoList, MainEntityType mainEntityType) {
        // allFields is keyed by property key, so each record's propkey selects its field, and that
        // field's alias becomes the column name.
        Map<String, IDataEntityProperty> allFields = mainEntityType.getAllFields();
        for (DynamicObject dynamicObject : propInfoList) {

            String number = dynamicObject.getString("propkey");
            IDataEntityProperty iDataEntityProperty = allFields.get(number);
            if (iDataEntityProperty != null) {
                dynamicObject.set("tablefield", iDataEntityProperty.getAlias());
            }
            // The id property is flagged as a core property and takes the primary key's alias,
            // replacing any alias set just above.
            if ("id".equals(number)) {
                dynamicObject.set("coreprop", Boolean.TRUE);
                dynamicObject.set("tablefield", mainEntityType.getPrimaryKey().getAlias());
            }
            // Every record gets the entity's table alias and cusstatus 1, whether or not a field
            // matched.
            dynamicObject.set("table", mainEntityType.getAlias());
            dynamicObject.set("cusstatus", "1");
            String fieldType = dynamicObject.getString("fieldtype");
            // multilang is set both ways, so only the multi-language text type ends up true.
            if (fieldType.equals(FieldTypeEnum.MULILANGTEXTFIELD.getType())) {
                dynamicObject.set("multilang", Boolean.TRUE);
            } else {
                dynamicObject.set("multilang", Boolean.FALSE);
            }
        }
    }

    /**
     * 填充元数据生成字段参数
     *
     * @param metadataGenParam 元数据生成参数
     * @param propDyList       属性动态对象列表
     */
    public void fillMetadataGenFieldParam(MetadataGenParam metadataGenParam, List<DynamicObject> propDyList) {
        for (DynamicObject field : propDyList) {
            // A handler is picked for each field type, and getContainNumber's value is passed into
            // its initBaseParam.
            IMetaDataFieldHandle metaDataFieldHandle = MetaDataFieldHandleFactory
                    .getMetaDataFieldHandle(field.getString("fieldtype"));
            FieldParam fieldParam = metaDataFieldHandle.initBaseParam(field, getContainNumber());
            // A null param means the handler contributes no field: the property stays out of the
            // list but still reaches initBasePanel below.
            if (fieldParam != null) {
                // 填充属性基本信息
                fillFieldParam(fieldParam, field);
                // 操作：自定义原型标准字段处理参数
                metadataGenParam.getFieldParamList().add(fieldParam);
            }
            // 自定义原型面板处理
            metaDataFieldHandle.initBasePanel(field, metadataGenParam);
        }
    }

    /**
     * 填充各种元数据生成参数的不同处理
     *
     * @param fieldParam 字段元数据生成参数
     * @param field      属性动态对象
     */
    protected void fillFieldParam(FieldParam fieldParam, DynamicObject field) {
        // 逻辑实体生成元数据时候，不处理
    }

    /**
     * 用户容器标识
     *
     * @return 标识
     */
    protected String getContainNumber() {
        // This is the default container key handed to every field handler; subclasses can override
        // it.
        return "fs_baseinfo";
    }


}
