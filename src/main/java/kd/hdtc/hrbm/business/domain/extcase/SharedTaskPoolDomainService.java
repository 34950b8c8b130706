/*
 * Declares shared task pool operations: reading pools by one id or a set of ids, listing task
 * template numbers, turning a JSON string into a string map, building query-generation parameters
 * for the processing and finishing stages of a pool, syncing a custom pool and deleting one by id.
 */
package kd.hdtc.hrbm.business.domain.extcase;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hdtc.hrdbs.common.pojo.query.QueryGenParam;

public interface SharedTaskPoolDomainService {

    /**
     * 队列查询
     */
    DynamicObject queryTaskPoolById(Object taskPoolId);

    /**
     * 获取所有的任务模板
     */
    List<String> getAllShareTaskNumbers();

    /**
     * 将字符串转换为MAP
     */
    Map<String, String> jsonStr2Map(String finishStr);

    /**
     * 构建完成时执行方法
     */
    QueryGenParam buildGenParamForFinish(DynamicObject taskPool);

    /**
     * 构建执行时执行方法
     */
    QueryGenParam buildGenParamForProcess(DynamicObject taskPool);

    /**
     * 任务中心共享定制服务
     */
    boolean syncCustomTaskPool(DynamicObject dealCusTaskPool);

    void deleteTaskPoolById(Object taskPoolId);

    List<DynamicObject> getTaskPoolByIds(Set<Long> taskPoolIds);

    void generatepermRel(DynamicObject dynamicObj);
}
