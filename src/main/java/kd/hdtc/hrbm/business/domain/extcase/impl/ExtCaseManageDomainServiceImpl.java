/*
 * Creates or updates an extension-case management record that links an extension case to a
 * business model, and later turns such a record into a task and runs it. saveExtCaseManage reuses
 * the record found for the case, "hrbm_logicentity" and the model id, or builds a new one. Each
 * save stores the rule map as JSON with the primary key added and resets status and task. effect
 * picks a rule handler from the record, creates a task record from the handler's run parameters,
 * stores the task id on the record and then runs the task.
 */
package kd.hdtc.hrbm.business.domain.extcase.impl;

import com.google.common.collect.Maps;

import java.util.Date;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.caserule.CaseRuleHandleFactory;
import kd.hdtc.hrbm.business.domain.caserule.handle.ICaseRuleHandle;
import kd.hdtc.hrbm.business.domain.extcase.IExtCaseManageDomainService;
import kd.hdtc.hrbm.business.domain.extcase.entity.IExtCaseEntityService;
import kd.hdtc.hrbm.business.domain.extcase.entity.IExtCaseManageEntityService;
import kd.hdtc.hrbm.business.domain.task.ITaskRecordDomainService;
import kd.hdtc.hrdbs.common.exception.HRDBSBizException;
import kd.hdtc.hrdbs.common.util.JsonUtils;
import kd.hr.hbp.common.util.HRObjectUtils;

/**
 * 扩展方案领域服务实现
 *
 */
public class ExtCaseManageDomainServiceImpl implements IExtCaseManageDomainService {

    private static final Log LOG = LogFactory.getLog(ExtCaseManageDomainServiceImpl.class);
    
    /**
     * Each service is created through ServiceFactory when this object is constructed, and is held
     * for its lifetime.
     */
    private final IExtCaseManageEntityService extCaseManageEntityService = ServiceFactory.createInstance(
            IExtCaseManageEntityService.class);
    private final IExtCaseEntityService extCaseEntityService = ServiceFactory.createInstance(IExtCaseEntityService.class);
    private final ITaskRecordDomainService taskRecordDomainService = ServiceFactory.createInstance(ITaskRecordDomainService.class);

    /**
     * Returns 0 without saving when the business model or the extension case is missing; otherwise
     * returns the saved record's id.
     */
    @Override
    public Long saveExtCaseManage(final DynamicObject bizModel, final long extCaseId, final long primaryId, final Map<String, Object> caseRule) {
        if (HRObjectUtils.isEmpty(bizModel)) {
            LOG.info("ExtCaseManageDomainServiceImpl saveExtCaseManage is failure, the reason is: bizModel is empty");
            return 0L;
        }

        // Only number and name are loaded, because they are the only case fields read below.
        DynamicObject extCase = this.extCaseEntityService.query("number, name", Long.valueOf(extCaseId));
        if (HRObjectUtils.isEmpty(extCase)) {
            LOG.info("ExtCaseManageDomainServiceImpl saveExtCaseManage is failure, the reason is: extCase is empty");
            return 0L;
        }
        DynamicObject extCaseManage = this.extCaseManageEntityService.queryExtCaseManage(extCaseId, "hrbm_logicentity",
                bizModel.getLong("id"));

        // These fields are set only when no record exists yet, so a re-save keeps the earlier
        // number, name, creator and create time.
        if (HRObjectUtils.isEmpty(extCaseManage)) {
            extCaseManage = this.extCaseManageEntityService.generateEmptyDynamicObject();
            // Example: case number "EC01" and model number "BM02" give "EC01_BM02".
            String number = this.generateNumberOrName(bizModel.getString("number"), extCase.getString("number"));
            String name = this.generateNumberOrName(bizModel.getString("name"), extCase.getString("name"));
            extCaseManage.set("number", number);
            extCaseManage.set("name", name);
            extCaseManage.set("extcase", extCase);
            extCaseManage.set("basedatatype", "hrbm_logicentity");
            extCaseManage.set("bizmodel", bizModel.getLong("id"));
            extCaseManage.set("enable", "1");
            extCaseManage.set("status", "C");
            extCaseManage.set("creator", RequestContext.get().getCurrUserId());
            extCaseManage.set("createtime", new Date());
        }
        // Every save resets cusstatus to "0" and task to 0, clearing any earlier task link,
        // whether the record is new or existing.
        extCaseManage.set("cusstatus", "0");
        extCaseManage.set("caserule", this.getCaseRule(caseRule, primaryId));
        extCaseManage.set("task", 0L);
        extCaseManage.set("modifier", RequestContext.get().getCurrUserId());
        extCaseManage.set("modifytime", new Date());
        this.extCaseManageEntityService.save(extCaseManage);
        return extCaseManage.getLong("id");
    }

    /**
     * Throws HRDBSBizException when no record has this id; the handler is chosen from the record's
     * own contents.
     */
    @Override
    public boolean effect(final long id) {
        DynamicObject extCaseManageDynamicObject = this.extCaseManageEntityService.queryExtCaseManageById(id);
        if (HRObjectUtils.isEmpty(extCaseManageDynamicObject)) {
            throw new HRDBSBizException("ext case manage is empty, id = " + id);
        }
        ICaseRuleHandle caseRuleHandle = CaseRuleHandleFactory.getCaseRuleHandle(extCaseManageDynamicObject);
        String runParamStr = caseRuleHandle.generateRunParamStr(extCaseManageDynamicObject);
        long taskId = this.taskRecordDomainService.generateTaskRecord(extCaseManageDynamicObject.getLong("id"), runParamStr,
                caseRuleHandle.getClass().getName());
        // The task id is saved on the record before the task runs, so the record points at its
        // task even if run throws.
        this.updateTaskIdInTrans(extCaseManageDynamicObject, taskId);
        return this.taskRecordDomainService.run(taskId);
    }

    private void updateTaskIdInTrans(DynamicObject extCaseManageDynamicObject, long taskId) {
        extCaseManageDynamicObject.set("task", taskId);
        this.extCaseManageEntityService.save(extCaseManageDynamicObject);
    }

    /**
     * Overwrites task and cusstatus with the caller's values on the record with this id.
     */
    @Override
    public void updateExtCaseManageTask(final Long extCaseManageId, final Long TaskId, String cusStatus) {
        DynamicObject extCaseManage = this.extCaseManageEntityService.query("task, cusstatus", extCaseManageId);
        extCaseManage.set("task", TaskId);
        extCaseManage.set("cusstatus", cusStatus);
        this.extCaseManageEntityService.save(extCaseManage);
    }

    /**
     * Sets cusstatus to "1", the counterpart of the "0" written by saveExtCaseManage.
     */
    @Override
    public void effectExtCaseManage(final Long extCaseManageId) {
        DynamicObject extCaseManage = this.extCaseManageEntityService.query("cusstatus", extCaseManageId);
        extCaseManage.set("cusstatus", "1");
        this.extCaseManageEntityService.save(extCaseManage);
    }

    @Override
    public DynamicObject queryExtCaseManage(Long extCaseId, String baseDataType, Long bizModelId) {
        return this.extCaseManageEntityService.queryExtCaseManage(extCaseId, baseDataType, bizModelId);
    }

    /**
     * Null parts become empty strings, so a null model number with case number "EC01" gives
     * "EC01_".
     */
    private String generateNumberOrName(String bizModelKey, String extCaseKey) {
        StringBuilder builder = new StringBuilder();
        if (extCaseKey == null) {
            extCaseKey = "";
        }
        if (bizModelKey == null) {
            bizModelKey = "";
        }
        builder.append(extCaseKey).append('_').append(bizModelKey);
        return builder.toString();
    }


    /**
     * A null map is replaced with a new one; otherwise the caller's map itself gains the
     * primaryKey entry. Example: {"mode":"a"} with key 5 serializes with both mode and primaryKey
     * 5.
     */
    private String getCaseRule(Map<String, Object> caseRule, long primaryKey) {
        if (caseRule == null) {
            caseRule = Maps.newHashMapWithExpectedSize(4);
        }
        caseRule.put("primaryKey", primaryKey);
        return JsonUtils.toStr(caseRule);
    }
}
