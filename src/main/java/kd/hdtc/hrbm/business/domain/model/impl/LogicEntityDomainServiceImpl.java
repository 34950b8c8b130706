/*
 * Reads and writes logic entity records and their metadata relation rows through entity services
 * obtained from ServiceFactory, and builds query filters, numbering prefixes, sort indexes and
 * export headers around them. structLogicEntityAndRel first asks getLogicEntityIndex for the next
 * index, then saves a new logic entity and after it a relation row keyed by the new entity's id.
 * Number allocation goes through getLogicEntityAppId to build the prefix and through
 * applyMaxIndex, which serializes updates to the stored maximum per ISV and app with a distributed
 * lock and a separate transaction. Most queries keep only enabled rows ("enable" = "1"), but the
 * single-id and by-number lookups do not.
 */
package kd.hdtc.hrbm.business.domain.model.impl;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.dlock.DLock;
import kd.bos.entity.MainEntityType;
import kd.bos.id.ID;
import kd.bos.isv.ISVService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.baseconfig.INumberMaxIndexDomainService;
import kd.hdtc.hrbm.business.domain.model.IBizObjDomainService;
import kd.hdtc.hrbm.business.domain.model.ILogicEntityDomainService;
import kd.hdtc.hrbm.business.domain.model.bo.ILogicEntityNumberGenerateBo;
import kd.hdtc.hrbm.business.domain.model.bo.logicentity.NormalLogicEntityNumberGenerateBo;
import kd.hdtc.hrbm.business.domain.model.entity.ICloudEntityService;
import kd.hdtc.hrbm.business.domain.model.entity.ILogicEntityEntityService;
import kd.hdtc.hrbm.business.domain.model.entity.ILogicEntityRelEntityService;
import kd.hdtc.hrbm.business.domain.model.factory.LogicEntityNumberGenerateBoFactory;
import kd.hdtc.hrbm.common.constant.HRBMAppConstants;
import kd.hdtc.hrbm.common.enums.CloudAppMappingEnum;
import kd.hdtc.hrbm.common.exception.HRBMBizException;
import kd.hdtc.hrbm.common.msgEnum.BizModelMsgEnum;
import kd.hdtc.hrbm.common.pojo.LogicEntityPageSourceParam;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.common.util.ConvertUtils;
import kd.hdtc.hrdbs.common.util.ObjectUtils;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hdtc.hrdbs.common.util.platform.MetadataUtils;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hies.business.export.ExportHeaderWriterFormat;

/**
 * @description: 逻辑实体领域服务
 */
public class LogicEntityDomainServiceImpl implements ILogicEntityDomainService {
    private static final Log LOG = LogFactory.getLog(LogicEntityDomainServiceImpl.class);
    /**
     * ext
     */
    private static final String EXT = "ext";

    private static final String HSPM_APP_ID = "1WXBPN7+OHJZ";
    /**
     * Shared column list for getLogicEntityInfoById, getLogicEntityInfoByIdList and
     * getValidLogicEntityInfoById, so all three return rows with the same readable fields.
     */
    private static final String SELECT_COLS = "id,number,name,bizobj,template,bizunit,cusstatus,description,isv,pid,pid.extmetanum,mainentity,"
            + "changetitle,maintitle,location,entryentity,sublogicentity,extmetanum,menulocal,mulline,enable,template,controlentity";

    /**
     * Service instances are fetched once per object when it is constructed and are then reused by
     * every method.
     */
    ILogicEntityEntityService logicEntityEntityService = ServiceFactory.getService(ILogicEntityEntityService.class);
    ILogicEntityRelEntityService logicEntityRelEntityService = ServiceFactory.getService(ILogicEntityRelEntityService.class);
    ICloudEntityService cloudEntityService = ServiceFactory.getService(ICloudEntityService.class);
    IBizObjDomainService bizObjDomainService = ServiceFactory.getService(IBizObjDomainService.class);
    INumberMaxIndexDomainService maxIndexDomainService = ServiceFactory.getService(INumberMaxIndexDomainService.class);

    /**
     * 逻辑实体新增实体集市下拉过滤
     * @param logicEntityId 逻辑实体主键
     * @return
     */
    @Override
    public List<QFilter> getAddEntityMetadataF7QFilter(Long logicEntityId) {
        //1. 获取所有剔除的的实体
        DynamicObject logicEntity = logicEntityEntityService.query("id,bizobj.app.id,bizobj.number", logicEntityId);
        // A missing logic entity gives null rather than an empty filter list, so callers must
        // check for null before using the result.
        if (logicEntity == null){
            return null;
        }
        long appId = logicEntity.getLong("bizobj.app.id");
        String bizObjNumber = logicEntity.getString("bizobj.number");
        //通过业务自带的number 获取业务模型信息
        FormMetadata formMetadata = MetadataUtils.getFormMetadataByNumber(bizObjNumber);
        // The platform app of the business object's form metadata is the only input used to look
        // up the extension apps allowed in the F7 list.
        Set<String> platAppIdSet = Sets.newHashSet(formMetadata.getBizappId());
        //建模应用id获取扩展应用信息
        Set<String> extAppIdSet =  kd.hdtc.hrdbs.business.domain.metadata.impl.util.MetadataUtils.getExtAppInfoByAppIds(platAppIdSet);
        List<QFilter> qFilterList = Lists.newArrayListWithExpectedSize(10);
        qFilterList.add(new QFilter("bizappid", QCP.in, extAppIdSet));
        qFilterList.add(new QFilter("bizappid.isv", QCP.equals, ISVService.getISVInfo().getId()));
        qFilterList.add(new QFilter("modeltype",QCP.equals,"BaseFormModel"));
        // 获取应用下所有的业务对象
        List<DynamicObject> bizObjList = bizObjDomainService.getBizObjInfoByAppId(appId);
        // Only business objects whose type is in BIZOBJ_TYPE_SET count, so relations held by other
        // object types of the same app are not excluded later.
        Set<Long> bizObjIdSet = bizObjList.stream().filter(biz -> HRBMAppConstants.BIZOBJ_TYPE_SET.contains(biz.getString("type"))).map(biz -> biz.getLong("id")).collect(Collectors.toSet());
        // 获取业务对象下所有的逻辑实体
        List<DynamicObject> logicEntityList = this.getLogicEntityByBizObjIdSet(bizObjIdSet);
        Set<Long> logicEntityIdSet = logicEntityList.stream().map(logic->logic.getLong("id")).collect(Collectors.toSet());
        // 获取已经纳入的逻辑实体的元数据名称
        DynamicObject[] logicRelMetaNumArr = logicEntityRelEntityService.query("metadatanum", new QFilter("logicentity",QCP.in,logicEntityIdSet).toArray());
        // When no logic entity of the app has relation rows yet, the three base filters are
        // returned without an exclusion filter.
        if (ObjectUtils.isEmpty(logicRelMetaNumArr) ) {
            //将默认的过滤条件放进去
            return qFilterList;
        }
        Set<String> metaDataNumSet = Arrays.stream(logicRelMetaNumArr).map(logic -> logic.getString("metadatanum")).collect(Collectors.toSet());
        // Entities whose id matches a metadata number already related to a logic entity of this
        // app are removed from the selectable list.
        qFilterList.add(new QFilter("id", QCP.not_in, metaDataNumSet));

        return qFilterList;
    }

    /**
     * 构建入库对象
     * @param id
     * @param curMainEntity
     * @param mainEntityType
     * @param curNodeId
     * @return
     */
    @Override
    public DynamicObject structLogicEntityAndRel(String id, String curMainEntity, MainEntityType mainEntityType, String curNodeId) {

        long currUserId = RequestContext.get().getCurrUserId();

        // 逻辑实体
        DynamicObject logicEntity = logicEntityEntityService.generateEmptyDynamicObject();

        // The id is generated up front because the relation row saved afterwards must point to it.
        long logicEntityId = ID.genLongId();
        // ID
        logicEntity.set("id", logicEntityId);
        // 实体名称
        logicEntity.set("name", mainEntityType.getDisplayName());
        // 实体标识
        logicEntity.set("number", mainEntityType.getName());
        // 父级
        logicEntity.set("pid", ConvertUtils.toLong(curMainEntity));
        // 业务对象
        logicEntity.set("bizobj", ConvertUtils.toLong(curNodeId));
        // 类型
        logicEntity.set("type", "10");
        // ISV
        logicEntity.set("isv", ISVService.getISVInfo().getId());
        // 排序号
        logicEntity.set("index", getLogicEntityIndex(ConvertUtils.toLong(curNodeId)));

        // The raw id argument is only used here, to record whether that base data is under
        // control.
        logicEntity.set("controlentity", BaseDataServiceHelper.checkBaseDataCtrl(id));
        // 默认客户来源为用户
        logicEntity.set("cusstatus", "1");
        // 操作节点人
        logicEntity.set("creator", currUserId);
        // 启用
        logicEntity.set("enable", "1");
        // 状态 C提交
        logicEntity.set("status", "C");

        // The entity is saved before the relation row, so a failure while saving the relation
        // leaves the saved entity in place.
        logicEntityEntityService.save(logicEntity);

        // 逻辑关联
        DynamicObject logicEntityRel = logicEntityRelEntityService.generateEmptyDynamicObject();

        logicEntityRel.set("logicentity", logicEntityId);
        logicEntityRel.set("metadatanum", mainEntityType.getName());
        logicEntityRel.set("metadataname", mainEntityType.getDisplayName());
        logicEntityRel.set("table", mainEntityType.getAlias());
        // 操作节点人
        logicEntityRel.set("creator", currUserId);
        logicEntityRelEntityService.save(logicEntityRel);

        return logicEntity;
    }

    /**
     * Only rows that are not deleted, enabled, flagged as root and under the given business object
     * are returned; an empty query result gives a new empty array, so callers can iterate without
     * a null check.
     */
    @Override
    public DynamicObject[] getRootLogicEntityByBizObjId(long id) {
        QFilter deleteQFilter = new QFilter("deleted", QCP.equals, "0");
        QFilter bizObjQFilter = new QFilter("bizobj", QCP.equals, id);
        QFilter rootQFilter = new QFilter("rootentity", QCP.equals, Boolean.TRUE);
        QFilter enableFilter = new QFilter("enable", QCP.equals, "1");
        DynamicObject[] result = logicEntityEntityService.query("id,name,number,type,index,mulline,isv,cusstatus,description,mainentity,pid,cusstatus,bizrule,mainentity",
                deleteQFilter
                        .and(bizObjQFilter)
                        .and(rootQFilter)
                        .and(enableFilter)
                        .toArray());
        if (ObjectUtils.isEmpty(result)) {
            return new DynamicObject[0];
        }
        return result;
    }

    /**
     * The two type alternatives are built into one filter before being joined with "and", so a row
     * qualifies when its type text contains "10" or "30", e.g. "10" or "30", and it also meets the
     * deleted, business object and enable conditions.
     */
    @Override
    public DynamicObject[] getLogicEntityByBizObjId(Set<Long> idSet) {
        QFilter deleteQFilter = new QFilter("deleted", QCP.equals, "0");
        QFilter bizObjQFilter = new QFilter("bizobj", QCP.in, idSet);
        QFilter typeQFilter = new QFilter("type", QCP.like, "%10%")
                .or(new QFilter("type", QCP.like, "%30%"));
        QFilter enableFilter = new QFilter("enable", QCP.equals, "1");
        DynamicObject[] result = logicEntityEntityService.query("id,name,number,type,index,mulline,isv,cusstatus,description,mainentity,pid,cusstatus,bizrule,mainentity,bizobj",
                deleteQFilter
                .and(bizObjQFilter)
                .and(typeQFilter)
                .and(enableFilter)
                .toArray());
        if (HRArrayUtils.isEmpty(result)) {
            return new DynamicObject[0];
        }
        return result;
    }

    /**
     * Loads only the id column, which is all getAddEntityMetadataF7QFilter needs to collect logic
     * entity ids; an empty result becomes an empty list.
     */
    @Override
    public List<DynamicObject> getLogicEntityByBizObjIdSet(Set<Long> idSet) {
        QFilter deleteQFilter = new QFilter("deleted", QCP.equals, "0");
        QFilter bizObjQFilter = new QFilter("bizobj", QCP.in, idSet);
        QFilter enableFilter = new QFilter("enable", QCP.equals, "1");
        DynamicObject[] result = logicEntityEntityService.query("id",
                deleteQFilter
                        .and(bizObjQFilter)
                        .and(enableFilter)
                        .toArray());
        if (ObjectUtils.isEmpty(result)) {
            return new ArrayList<>();
        }
        return ConvertUtils.toList(result);
    }

    /**
     * No enable or deleted filter is applied, so disabled entities are also returned; the id is
     * converted to long before the query.
     */
    @Override
    public DynamicObject getLogicEntityInfoById(Object id) {
        return logicEntityEntityService.query(SELECT_COLS, ConvertUtils.toLong(id));
    }

    @Override
    public DynamicObject[] getLogicEntityInfoByIdList(List<Long> idList) {
        // An empty list returns an empty array without running a query.
        if (CollectionUtils.isEmpty(idList)) {
            return new DynamicObject[0];
        }
        QFilter idFilter = new QFilter("id", QCP.in, idList);
        QFilter enableFilter = new QFilter("enable", QCP.equals, "1");

        return logicEntityEntityService.query(SELECT_COLS, new QFilter[]{idFilter, enableFilter});
    }

    /**
     * 得到有效的逻辑实体信息
     * @param id
     * @return
     */
    @Override
    public DynamicObject getValidLogicEntityInfoById(Object id) {
        // The "and" calls below add their conditions to this same filter and their return values
        // are not kept, so the row must be enabled and have cusstatus "1", which is the user
        // source that structLogicEntityAndRel writes.
        QFilter qFilter = new QFilter("id", QCP.equals, id);
        qFilter.and("enable", QCP.equals, "1");
        qFilter.and("cusstatus", QCP.equals, "1");
        return logicEntityEntityService.queryOne(SELECT_COLS, new QFilter[]{qFilter});
    }

    /**
     * 查询逻辑实体
     *
     * @param mainLogicEntityId 父级
     * @param subLogicEntityId  子逻辑实体
     * @return 逻辑实体
     */
    @Override
    public DynamicObject[] getLogicEntityBySubLogicEntity(Long mainLogicEntityId, Long subLogicEntityId) {
        // All three conditions must hold: the parent, the referenced sub logic entity and an
        // enabled state.
        QFilter mainFilter = new QFilter("pid", QCP.equals, mainLogicEntityId);
        QFilter subFilter = new QFilter("sublogicentity", QCP.equals, subLogicEntityId);

        QFilter enableFilter = new QFilter("enable", QCP.equals, "1");

        return logicEntityEntityService.query("bizobj,template,cusstatus,isv,pid,changetitle,maintitle,location,sublogicentity",
                new QFilter[]{mainFilter, subFilter, enableFilter});
    }

    /**
     * 获取逻辑实体信息 用于校验关联实体  忽略状态和删除标记
     * @param number
     * @return
     */
    @Override
    public DynamicObject[] getLogicEntityInfoByNumber(String number){
        return logicEntityEntityService.query("id,number,name,pid,mainentity,cusstatus",new QFilter("number",QCP.equals,number).toArray());
    }

    /**
     * 保存逻辑实体信息
     *
     * @param dyo
     */
    @Override
    public void saveLogicEntity(DynamicObject dyo){
        // Saves the object as it is passed in, without checks or defaults.
        logicEntityEntityService.save(dyo);
    }

    /**
     * 逻辑实体编码规则
     *
     * @param mainEntityId 上级逻辑实体/云桌面id或名称空间id
     * @param openType     打开类型
     * @param nodeId       行节点
     * @return 逻辑实体编码前缀：ISV_应用ID_
     */
    @Override
    public String getLogicEntityNumber(Long mainEntityId, String openType, Long nodeId) {
        // The prefix is the current ISV id, "_", the app id and "_"; for ISV "abc" and app "xyz"
        // it is "abc_xyz_", and when no app id is found it becomes "abc__".
        StringBuilder sb = new StringBuilder(ISVService.getISVInfo().getId()).append("_");
        String appId = getLogicEntityAppId(mainEntityId,openType,nodeId);
        sb.append(appId).append("_");

        return sb.toString();
    }


    private String getMaxNumber(String isv,String appId){
        String suffixNumber = maxIndexDomainService.getMaxIndex(isv, appId);
        if (HRStringUtils.equals(suffixNumber,"0000")){
            suffixNumber = getsuffixNumberInDb(isv,appId);
        }else{
            suffixNumber = String.format("%04d",Integer.parseInt(suffixNumber) + 1);
        }
        return suffixNumber;
    }


    private String getsuffixNumberInDb(String isv,String appId){
        QFilter isvQFilter = new QFilter("isv",QCP.equals,isv);
        if (HRStringUtils.equals(isv,"kingdee")){
            isvQFilter.and(new QFilter("number",QCP.like,appId + "_" + "ext____"));
        }else{
            isvQFilter.and(new QFilter("number",QCP.like,isv + "_" + appId + "_" + "ext" + "%"));
        }
        QFilter enableFilter = new QFilter("enable", QCP.equals, "1");
        DynamicObject[] logicDycArr = logicEntityEntityService.query("number",isvQFilter.and(enableFilter).toArray());
        Optional<Integer> maxNumber = Arrays.stream(logicDycArr).map(dyc -> dyc.getString("number")).map(number -> number.substring(number.lastIndexOf("ext") + 3))
                .map(number -> Integer.parseInt(number)).max(Comparator.comparingInt(a -> a));
        if (maxNumber.isPresent()){
            return String.format("%04d",maxNumber.get()+1);
        }else{
            return "0001";
        }
    }

    /**
     * 获取逻辑实体sortValue
     *
     * @param bizObjId 业务对象
     * @return sortValue
     */
    @Override
    public Integer getLogicEntityIndex(Long bizObjId) {
        // 获取指定业务模型下最大的index
        if (ObjectUtils.isEmpty(bizObjId)) {
            // A missing business object id gives the first index without a query.
            return 1;
        }
        QFilter enableFilter = new QFilter("enable", QCP.equals, "1");
        DynamicObject[] logicEntityArr = logicEntityEntityService.query("index", new QFilter("bizobj", QCP.equals, bizObjId)
                .and(enableFilter)
                .toArray());
        // When the business object has no enabled logic entities yet, the first index is 1.
        if (logicEntityArr.length == 0) {
            return 1;
        }

        // Sorting in descending order and taking the first element yields the largest stored
        // index; with indexes 3, 7 and 5 the result is 8.
        Optional<Integer> maxIndex = Arrays.stream(logicEntityArr)
                .map(prop -> prop.getInt("index"))
                .sorted(Comparator.comparing(Integer::intValue).reversed())
                .findFirst();
        // 获取其最大值
        int index = maxIndex.get();
        // Once the largest index reaches the configured maximum, the maximum is returned
        // unchanged, so several entities can end up with the same index.
        if (index >= HRBMAppConstants.LOGICENTITY_MAX_INDEX.intValue()) {
            return HRBMAppConstants.LOGICENTITY_MAX_INDEX;
        }
        return index + 1;
    }

    /**
     * 处理自定义列
     *
     * @param headerWriterFormat                   导出模板表头
     * @param addFieldAndFieldNameMap              需要放在第一列的自定义字段
     * @param addPostFieldAndFieldNameMap          需要放在最后一列的自定义字段
     */
    @Override
    public void handleCustomColumn(ExportHeaderWriterFormat headerWriterFormat, Map<String, String> addFieldAndFieldNameMap,
                                   Map<String, String> addPostFieldAndFieldNameMap) {
        // The new field order is the leading custom fields, then the template's existing fields,
        // then the trailing custom fields.
        List<String> fields = new LinkedList<>();
        int addCustomColumnCount = 0;
        //字段添加在第一列
        if (CollectionUtils.isNotEmpty(addFieldAndFieldNameMap)) {
            addCustomColumn(headerWriterFormat, addFieldAndFieldNameMap, fields);
            // Both leading and trailing columns add to the count, because the following header
            // blocks start after this block's widened column range.
            addCustomColumnCount += addFieldAndFieldNameMap.size();
        }
        //原有的字段添加进集合
        fields.addAll(headerWriterFormat.getFields());

        //字段添加在最后一列
        if (CollectionUtils.isNotEmpty(addPostFieldAndFieldNameMap)) {
            addCustomColumn(headerWriterFormat, addPostFieldAndFieldNameMap, fields);
            addCustomColumnCount += addPostFieldAndFieldNameMap.size();
        }
        headerWriterFormat.setFields(fields);

        //顺延next
        if (CollectionUtils.isNotEmpty(headerWriterFormat.getNext())) {
            List<ExportHeaderWriterFormat> exportHeaderWriterFormatList = headerWriterFormat.getNext();
            for (ExportHeaderWriterFormat exportHeaderWriterFormat : exportHeaderWriterFormatList) {
                // Each following block moves right by the total number of added columns; with two
                // leading and one trailing field, a block starting at column 5 moves to column 8.
                exportHeaderWriterFormat.setStartColNumber(exportHeaderWriterFormat.getStartColNumber() + addCustomColumnCount);
            }
        }
    }

    /**
     * 校验父级下的子逻辑实体是否存在重名
     *
     * @param pid
     * @param name
     * @param logicEntityId
     * @param bizObjId
     * @return
     */
    @Override
    public boolean existsLogicEntityByPidAndName(Long pid, String name, Long logicEntityId, Long bizObjId) {
        // The match requires the same parent, name and business object, and the matching entity
        // must be enabled.
        QFilter pidQf = new QFilter("pid", "=", pid);
        pidQf.and(new QFilter("name", "=", name));
        pidQf.and(new QFilter("bizobj", "=", bizObjId));
        // Zero means the entity is not saved yet, so no row is excluded; an id that is not zero
        // excludes the entity itself, so renaming it to its own name is not counted as a
        // duplicate. The id is unboxed here, so a null id throws a NullPointerException.
        if (logicEntityId != 0) {
            //过滤本逻辑实体id
            pidQf.and(new QFilter("id", "!=", logicEntityId));
        }

        QFilter enableFilter = new QFilter("enable", QCP.equals, "1");
        pidQf.and(enableFilter);

        return logicEntityEntityService.isExists(pidQf);
    }

    /**
     * 获取逻辑实体对应的应用ID
     */
    @Override
    public String getLogicEntityAppId(Long mainEntityId, String openType, Long nodeId) {
        String appId = "";
        // For "bizmode" the app comes from the metadata of the parent logic entity; any other open
        // type takes it from the cloud node mapped through CloudAppMappingEnum.
        if (HRStringUtils.equals(openType,"bizmode")) {

            DynamicObject logicEntityInfo = getLogicEntityInfoById(mainEntityId);
            if (logicEntityInfo != null){
                String extMetaNum = getExtMetadataNumber(logicEntityInfo);
                // The app id is read only when that metadata exists; otherwise the empty default
                // is kept, as it is when the entity, the cloud node or the enum mapping is
                // missing.
                boolean exist = MetadataUtils.isExist(extMetaNum);
                if (exist){
                    appId = kd.hdtc.hrdbs.business.domain.metadata.impl.util.MetadataUtils.getMainEntityType(extMetaNum).getAppId();
                }
            }

        } else {
            DynamicObject cloud = cloudEntityService.query("id,number",nodeId);
            if (cloud != null){
                CloudAppMappingEnum cloudAppMappingByCloud = CloudAppMappingEnum.getCloudAppMappingByCloud(cloud.getString("number"));
                if (cloudAppMappingByCloud != null){
                    appId = cloudAppMappingByCloud.getApp();
                }
            }

        }

        return appId;
    }

    /**
     * 获取最大序号 最大的固定序号
     * @param isv
     * @param appId
     * @param suffix
     * @return
     */
    @Override
    public String applyMaxIndex(String isv, String appId, String suffix) {
        // The lock key is built from the ISV and the app, so callers for the same pair wait on one
        // another while other pairs proceed; if the lock is not acquired, the method fails at once
        // instead of waiting.
        try (DLock dLock = DLock.create(generateLockKey(isv, appId))) {
            if (!dLock.tryLock()) {
                throw new HRBMBizException(BizModelMsgEnum.CUR_NUMBER_OCCUPATION_TIP.get());
            }
            // The update runs in its own new transaction, separate from any transaction the caller
            // has open.
            TXHandle required = TX.requiresNew();
            try {
                String maxIndexStr = maxIndexDomainService.getMaxIndex(isv, appId);
                // The stored maximum is increased by one and zero-padded to four digits, e.g.
                // "0007" becomes "0008".
                String maxIndex = String.format("%04d",
                        Integer.parseInt(maxIndexStr) + 1);
                // A requested suffix above that value wins and is stored and returned as given;
                // with a stored "0007", suffix "0005" yields "0008" and suffix "0012" yields
                // "0012".
                if (Integer.parseInt(suffix) > Integer.parseInt(maxIndex)) {
                    maxIndex = suffix;
                }
                maxIndexDomainService.saveAndUpdateMaxIndex(isv, appId, maxIndex);
                return maxIndex;
            } catch (Exception exception) {
                // Any failure, including a suffix that is not numeric, rolls back the new
                // transaction, is logged and is rethrown as a save-failure business exception.
                required.markRollback();
                dLock.unlock();
                LOG.error(exception);
                throw new HRBMBizException(BizModelMsgEnum.SAVE_FAIL_TIP.get());
            } finally {
                required.close();
            }
        }
    }

    /**
     * 生成分布式锁Key
     *
     * @param isv
     * @param appId
     * @return
     */
    private String generateLockKey(String isv, String appId) {
        // Gives keys of the form "hrbm_logicentity_number_<isv>_<appId>", which are shared by all
        // number allocations for the same pair.
        StringBuilder stringBuilder = new StringBuilder("hrbm_logicentity_number_");
        stringBuilder.append(isv).append("_").append(appId);
        return stringBuilder.toString();
    }

    /**
     * 获取扩展实体标识，非空为使用扩展实体字段，空为使用标识字段
     * @param logicEntityDynamicObject 逻辑实体动态对象
     * @return 扩展实体标识，非空为使用扩展实体字段，空为使用标识字段
     */
    private String getExtMetadataNumber(DynamicObject logicEntityDynamicObject){
        String extMetaNumber = logicEntityDynamicObject.getString("extmetanum");
        if (StringUtils.isBlank(extMetaNumber)){
            extMetaNumber = logicEntityDynamicObject.getString("number");
        }

        return extMetaNumber;
    }

    /**
     * 增加自定义列
     *
     * @param headerWriterFormat
     * @param addFieldAndFieldNameMap
     * @param fields
     */
    private void addCustomColumn(ExportHeaderWriterFormat headerWriterFormat, Map<String, String> addFieldAndFieldNameMap,
                                 List<String> fields) {
        // Columns are added in the map's iteration order, and a property already stored under the
        // same field key is replaced.
        addFieldAndFieldNameMap.forEach((field, fieldName) -> {
            fields.add(field);
            Map<String, Object> cloudProperty = generateProperty(fieldName, "varchar");
            headerWriterFormat.getProperties().put(field, cloudProperty);
        });
    }

    /**
     * 生成头部信息
     */
    private Map<String, Object> generateProperty(String columnName, String inputType) {
        // Every added column is described as a varchar whose display name and input description
        // are both the given column name.
        Map<String, Object> property = new HashMap<>(16);
        property.put("DisplayName", columnName);
        property.put("InputType", inputType);
        property.put("PropType", null);
        property.put("InputDesc", columnName);
        return property;
    }

    /**
     * 逻辑新增时，检测number是否可以编辑
     *
     * @param extCase
     * @param isvType
     * @return
     */
    @Override
    public boolean checkNumberIsEnable(String extCase, String isvType) {
        // An empty extension case always disables number editing.
        if (StringUtils.isEmpty(extCase)) {
            return Boolean.FALSE;
        }
        LogicEntityPageSourceParam param = new LogicEntityPageSourceParam(extCase);
        ILogicEntityNumberGenerateBo logicEntityNumberGenerateBo = LogicEntityNumberGenerateBoFactory.generate(param);
        // 普通逻辑实体入口新建，且非系统来源=生成规则
        if (logicEntityNumberGenerateBo instanceof NormalLogicEntityNumberGenerateBo && !StringUtils.equals("10", isvType)) {
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }

}
