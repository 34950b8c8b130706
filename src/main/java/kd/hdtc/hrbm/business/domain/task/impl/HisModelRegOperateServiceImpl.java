/*
 * Builds a hrcs_appdefaultevent configuration that gives the extension app the event entity
 * already configured for a source app. getActionApp loads the extension app by the id kept in the
 * task context, and getSourceEventEntity resolves the source app from the appId run parameter and
 * reads the event entity from that app's stored configuration. existDyMap and dyKey match records
 * by the app id, and when no source event entity is found no record is produced.
 */
package kd.hdtc.hrbm.business.domain.task.impl;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrbm.business.domain.task.context.TaskRunContext;
import kd.hdtc.hrdbs.business.entity.CommonEntityServiceFactory;
import kd.hdtc.hrdbs.business.entity.IBaseEntityService;
import kd.hdtc.hrdbs.common.util.StringUtils;

/**
 * hrcs_appdefaultevent实体动作配置
 *
 */
public class HisModelRegOperateServiceImpl extends PresetDataOperateServiceImpl{
    private static final Log LOG = LogFactory.getLog(HisModelRegOperateServiceImpl.class);
    private static final String ENTITY_NAME = "hrcs_appdefaultevent";
    private static final String ACTION_APP = "actionapp";
    private static final String ACTION_APP_ID = "actionapp.id";
    private static final String EVENT_ENTITY = "evententity";
    private final IBaseEntityService appService = CommonEntityServiceFactory.getEntityService("bos_devportal_bizapp");

    @Override
    protected String entityName() {
        return ENTITY_NAME;
    }

    @Override
    protected List<DynamicObject> getDataEntityList(){
        // Builds one config per run that links the extension app, found by the id in the
        // extAppNumber context value, to the event entity already configured for the source app.
        DynamicObject dy = entityService.generateEmptyDynamicObject();
        //新建业务域
        DynamicObject actionApp = getActionApp();
        dy.set(ACTION_APP, actionApp);
        DynamicObject eventEntity = buildEventEntity();
        dy.set(EVENT_ENTITY, eventEntity);
        // The record is filled before this check, but an empty list is returned when no source
        // event entity exists, so no record is handed back for this run.
        if (eventEntity == null) {
            LOG.info("not find source event entity");
            return Lists.newArrayList();
        }
        return Lists.newArrayList(dy);
    }

    /**
     * 数据库中已经存在的动作配置
     *
     * @param dyList 本次抽离的数据
     * @return key:所属应用id
     */
    @Override
    protected Map<String, DynamicObject> existDyMap(List<DynamicObject> dyList) {
        // Only id, actionapp and evententity are queried; when several stored rows share an app id
        // the merge function keeps the first, so duplicates never raise a key exception.
        QFilter qFilter = new QFilter(ACTION_APP, "in", dyList.stream().map(this::dyKey).collect(Collectors.toSet()));
        DynamicObject[] existArray = entityService.query("id,actionapp,evententity", qFilter.toArray());
        return Arrays.stream(existArray).collect(Collectors.toMap(this::dyKey, dy -> dy, (k1, k2) -> k1));
    }

    /**
     * 所属应用id
     *
     * @param dy
     * @return key:所属应用id
     */
    @Override
    protected String dyKey(DynamicObject dy) {
        // Reads the id through the actionapp reference, which works for generated records because
        // getActionApp selects id.
        return dy.getString(ACTION_APP_ID);
    }

    private DynamicObject buildEventEntity() {
        //查询he、his单据的源业务场景的动作实体
        return getSourceEventEntity();
    }

    /**
     * Goes from the appId run parameter to the app with that number, then to that app's stored
     * configuration and its evententity, returning null as soon as one step finds nothing; the
     * appId value is treated as an app number, not an id.
     */
    private DynamicObject getSourceEventEntity() {
        DynamicObject eventEntity = null;
        String sourceAppNumber = getRunParamStrByKey("appId");
        if (StringUtils.isEmpty(sourceAppNumber)) return eventEntity;
        DynamicObject appDy = getAppDyByNumber(sourceAppNumber);
        if (appDy == null) return eventEntity;
        QFilter qFilter = new QFilter(ACTION_APP, "=", appDy.getString("id"));
        DynamicObject entityDy = entityService.queryOne(EVENT_ENTITY, qFilter.toArray());
        if (entityDy != null) {
            eventEntity = entityDy.getDynamicObject(EVENT_ENTITY);
        }
        return eventEntity;
    }

    private DynamicObject getActionApp() {
        // AppExtOperateServiceImpl stores the extension app's id under "extAppNumber".
        String extAppId = (String) TaskRunContext.get().getContextValue("extAppNumber");
        return appService.queryOne("id,number,bizcloud.id", new QFilter("id", "=", extAppId).toArray());
    }

    private DynamicObject getAppDyByNumber(String number) {
        QFilter qFilter = new QFilter("number", "=", number);
        return appService.queryOne("id,number,bizcloud.id", qFilter.toArray());
    }

}
