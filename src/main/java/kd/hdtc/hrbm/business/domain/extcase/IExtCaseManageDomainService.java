/*
 * Declares operations on extension task records: saving one to obtain its id, updating its service
 * entity and task number, making it effective, and looking one up by case and business model.
 */
package kd.hdtc.hrbm.business.domain.extcase;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 扩展任务领域服务接口
 */
public interface IExtCaseManageDomainService {

    /**
     * 保存扩展任务获取扩展任务id
     */
    Long saveExtCaseManage(DynamicObject runParams, long extCaseId, long taskNumber, Map<String, Object> runLog);

    /**
     * Declared beside effectExtCaseManage, but reports its outcome as a boolean.
     */
    boolean effect(long extCaseManageId);


    /**
     * 更新扩展任务
     * @param extCaseManageId 扩展任务ID
     * @param ServiceId 服务实体ID
     * @param number 任务编号
     */
    void updateExtCaseManageTask(Long extCaseManageId, Long ServiceId, String number);

    /**
     * 生效扩展任务
     */
    void effectExtCaseManage(Long extCaseManageId);

    DynamicObject queryExtCaseManage(Long currentEnvCaseId, String bizModelEntityCodeKey, Long currentEnvBizModelId);
}
