/*
 * Reads operation rows of the hrbm_operate entity and returns them keyed by operation number. One
 * method reads them for a single extension case, reached through its case manage record; the other
 * reads all operations from the cache. When two rows share a number, both keep the first row met
 * and drop the later one.
 */
package kd.hdtc.hrbm.business.domain.task.entity.impl;

import java.util.Arrays;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.extcase.entity.IExtCaseManageEntityService;
import kd.hdtc.hrbm.business.domain.task.entity.IOperateEntityService;
import kd.hdtc.hrdbs.business.entity.AbstractBaseEntityService;
import kd.hr.hbp.common.util.HRObjectUtils;

/**
 * 异数任务操作实体服务提供默认实现
 */
public class OperateEntityServiceImpl extends AbstractBaseEntityService implements IOperateEntityService {

    private static final Log LOG = LogFactory.getLog(OperateEntityServiceImpl.class);

    private final IExtCaseManageEntityService extCaseManageEntityService = ServiceFactory.getService(IExtCaseManageEntityService.class);


    /**
     * Fields loaded for each operation; number is the map key, and runseq drives the execution
     * order in the task contexts.
     */
    private static final String ALL_FIELD = "number,operatetype,serviceclass,param,runseq,mappingrule,scenetype,allowrollback,existrule";


    public OperateEntityServiceImpl() {
        super("hrbm_operate");
    }

    @Override
    public Map<String, DynamicObject> getOpDynamicObjectMap(long sceneManagerId) {
        DynamicObject extCaseManage = extCaseManageEntityService.queryExtCaseManageById(sceneManagerId);
        QFilter extCaseQFilter = null;
        // The query is narrowed to rows whose extcase matches the manage record's extcase id only
        // when a manage record is found.
        if (!HRObjectUtils.isEmpty(extCaseManage)) {
            extCaseQFilter = new QFilter("extcase", "=", extCaseManage.getDynamicObject("extcase").getLong("id"));
        }
        DynamicObject[] taskOperates = query(ALL_FIELD, new QFilter[]{extCaseQFilter});
        return Arrays.stream(taskOperates)
                .collect(Collectors.toMap(dy -> dy.getString("number"), Function.identity(), (o1, o2) -> o1));
    }

    @Override
    public Map<String, DynamicObject> getAllOpDynamicObjectMap() {
        // The cached map's own keys are discarded; its values are re-keyed by number below.
        Map<Object, DynamicObject> operateMap = getMapFromCache(ALL_FIELD, null);
        return operateMap.entrySet().stream()
                .map(Map.Entry::getValue)
                .collect(Collectors.toMap(dy -> dy.getString("number"), Function.identity(), (o1, o2) -> o1));
    }
}
