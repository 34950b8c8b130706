/*
 * Builds the extra run parameters for a person-file case rule from the person-info configuration
 * of its business model, and loads property rows for the current ISV. getOtherParamMap reloads the
 * model by id, takes its extension meta number (or its number when that is empty), and looks up
 * the configuration with it. It then copies the container numbers, the extension type and a
 * single-line flag into a map. Two configuration flags each add more entries: ismgfileview adds an
 * info-group view number through addGroupInfoValue, and isbatchmenu adds the mass-maintenance
 * form, query and list numbers through addPersonMassMainValue. A missing record stops that step
 * and leaves the map as built so far.
 */
package kd.hdtc.hrbm.business.domain.caserule.handle.hr;

import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.ISVServiceHelper;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.caserule.handle.PersonFileCaseRuleHandle;
import kd.hdtc.hrbm.business.domain.model.entity.ILogicEntityEntityService;
import kd.hdtc.hrbm.business.domain.model.entity.IPersonInfoConfEntityService;
import kd.hdtc.hrdbs.business.entity.CommonEntityServiceFactory;
import kd.hdtc.hrdbs.business.entity.IBaseEntityService;
import kd.hdtc.hrdbs.common.util.StringUtils;

public class PersonFileCaseExtRuleHandle extends PersonFileCaseRuleHandle {

    private static final Log LOG = LogFactory.getLog(PersonFileCaseExtRuleHandle.class);
    /**
     * 人员信息配置服务
     */
    private final IPersonInfoConfEntityService personInfoConfEntityService = ServiceFactory.getService(IPersonInfoConfEntityService.class);

    /**
     * 信息组字段配置服务
     */
    private final IBaseEntityService infoGroupFieldEntityService = CommonEntityServiceFactory.getEntityService("hspm_infogrouppagereg");
    /**
     * 信息归类配置服务
     */
    private final IBaseEntityService infoClassifyCnfEntityService = CommonEntityServiceFactory.getEntityService("hspm_infoclassifycnf");
    /**
     * 逻辑实体服务
     */
    private final ILogicEntityEntityService logicEntityEntityService = ServiceFactory.getService(ILogicEntityEntityService.class);

    @Override
    protected Map<String, Object> getOtherParamMap(DynamicObject bizModelDy) {
        Map<String, Object> otherParamMap = Maps.newHashMapWithExpectedSize(16);
        // The argument is replaced by a fresh query of id, number and extmetanum, so only the id
        // of the passed object is used.
        bizModelDy = logicEntityEntityService.queryOriginalOne("id,number,extmetanum", bizModelDy.getLong("id"));
        if (bizModelDy == null) {
            LOG.error("not find bizmodel");
            // Returns an empty map rather than null, so the caller simply gets no extra
            // parameters.
            return otherParamMap;
        }
        String bizModelNumber = bizModelDy.getString("extmetanum");
        // isEmpty falls back on number when extmetanum is null or empty; for example, extmetanum
        // "" and number "m1" gives "m1", which both helper lookups then use.
        bizModelNumber = StringUtils.isEmpty(bizModelNumber) ? bizModelDy.getString("number") : bizModelNumber;
        DynamicObject confDy = personInfoConfEntityService.queryOriginalByEntityObj(bizModelNumber);
        if (confDy == null) {
            LOG.info("not find personInfoConfig");
            return otherParamMap;
        }
        boolean isMul = confDy.getBoolean("ismul");
        // The flag is inverted: ismul true stores isSingleLineTable false.
        otherParamMap.put("isSingleLineTable", !isMul);
        otherParamMap.put("cardContainerNumber", confDy.getString("cardflexnum"));
        otherParamMap.put("infoContainerNumber", confDy.getString("infoflexnum"));
        otherParamMap.put("containerParentNumber", confDy.getString("infoattflexnum"));
        otherParamMap.put("exttype", confDy.getString("exttype"));
        otherParamMap.put("modelEntityNumber", bizModelNumber);
        if (confDy.getBoolean("ismgfileview")) {
            addGroupInfoValue(bizModelNumber, otherParamMap, isMul);
        }
        // This check is independent of the ismgfileview one, so a configuration may add group
        // info, mass-maintenance info, both or neither.
        if (confDy.getBoolean("isbatchmenu")) {
            addPersonMassMainValue(bizModelNumber, otherParamMap);
        }
        return otherParamMap;
    }

    @Override
    protected List<DynamicObject> getPropInfoList(Long logicEntityId) {
        // Uses the inherited propDomainService and keeps only properties tied to the ISV id of the
        // current environment.
        return propDomainService.getPropByEntityIdAndIsv(logicEntityId, ISVServiceHelper.getISVInfo().getId());
    }

    /**
     * 添加组信息
     *
     * @param bizModelNumber 模型编码
     * @param otherParamMap  其他参数
     * @param isMul          是否多行
     */
    private void addGroupInfoValue(String bizModelNumber, Map<String, Object> otherParamMap, boolean isMul) {
        QFilter qFilter = new QFilter("pageinfo", "=", bizModelNumber);
        qFilter.and("enable", "=", "1");
        qFilter.and("businesstype", "!=", "1");
        // Only dyviewpc is read, from a registration whose pageinfo equals the model number, whose
        // enable is "1" and whose businesstype is not "1".
        DynamicObject groupInfoDy = infoGroupFieldEntityService.queryOriginalOne("dyviewpc", qFilter.toArray());
        if (groupInfoDy == null) {
            LOG.info("not find groupInfo");
            return;
        }
        String key = "mgmtSingleEntityNumber";
        // The key depends on the row mode: isMul true writes mgmtMultiEntityNumber and false
        // writes mgmtSingleEntityNumber, so only one of the two is ever present.
        if (isMul) {
            key = "mgmtMultiEntityNumber";
        }
        otherParamMap.put(key, groupInfoDy.getString("dyviewpc"));
    }

    private void addPersonMassMainValue(String bizModelNumber, Map<String, Object> otherParamMap) {
        QFilter qFilter = new QFilter("sourcekey", "=", bizModelNumber);
        // The classification configuration is matched only on sourcekey equal to the model number,
        // with no enable filter, and only formkey, querykey and listkey are read.
        DynamicObject infoClassifyCnfDy = infoClassifyCnfEntityService.queryOriginalOne("formkey,querykey,listkey", qFilter.toArray());
        if (infoClassifyCnfDy == null) {
            LOG.info("not find infoClassifyCnf");
            return;
        }
        // All three mass-maintenance keys are written together, or none of them when no
        // classification configuration exists.
        otherParamMap.put("massMaintenanceEntityNumber", infoClassifyCnfDy.getString("formkey"));
        otherParamMap.put("massMaintenanceQueryNumber", infoClassifyCnfDy.getString("querykey"));
        otherParamMap.put("massMaintenanceListNumber", infoClassifyCnfDy.getString("listkey"));
    }
}
