/*
 * Derives two results from a list of extension case records, both inside the constructor. It first
 * computes a flag telling whether all cases share the same "currentisv" value. It then sorts each
 * case's "entryentity" rows by "basedatatype" into id sets for clouds, apps, business objects and
 * logic entities. The getters return the live sets.
 */
package kd.hdtc.hrbm.business.domain.extcase.bo;

import com.google.common.collect.Sets;

import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.baseconfig.IBaseConfigDomainService;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;

public class ExtCaseUniversalRangeBo {
    /**
     * Field initializers run before the constructor body, so this service is ready when
     * initCurrentIsvFlag reads the ignore list.
     */
    private final IBaseConfigDomainService iBaseConfigDomainService = ServiceFactory.createInstance(IBaseConfigDomainService.class);
    private final List<DynamicObject> extCaseList;

    private final Set<Long> bizCloudIdSet = Sets.newHashSetWithExpectedSize(16);
    private final Set<Long> bizAppIdSet = Sets.newHashSetWithExpectedSize(16);
    private final Set<Long> bizObjIdSet = Sets.newHashSetWithExpectedSize(16);
    private final Set<Long> logicEntityIdSet = Sets.newHashSetWithExpectedSize(16);
    private int currentIsvFlag;

    public ExtCaseUniversalRangeBo(List<DynamicObject> extCaseList) {
        this.extCaseList = extCaseList;
        this.currentIsvFlag = initCurrentIsvFlag();
        initUniversalRange();
    }

    /** 全部同为当前开发商返回1，全部同为非当前开发商返回0，混合、为空或忽略校验时返回2 */
    private int initCurrentIsvFlag(){
        if(CollectionUtils.isEmpty(extCaseList)){
            return 2;
        }
        // Reads the "CHECK_IGNORE_ISV" configuration split on commas; any case whose "casepage" is
        // in this set ends the scan with 2.
        Set<String> notNeedIsvFilterExtCaseNumberSet = iBaseConfigDomainService.getValueSetByKey("CHECK_IGNORE_ISV", ",");
        // The first case's flag is the reference. For example, flags true, true, false return 2 at
        // the third case, while true, true return 1.
        final boolean initCurrentIsv = extCaseList.get(0).getBoolean("currentisv");
        for (final DynamicObject extCase : extCaseList) {
            final String casePage = extCase.getString("casepage");
            if (HRStringUtils.isNotEmpty(casePage) && notNeedIsvFilterExtCaseNumberSet.contains(casePage)) {
                return 2;
            }
            if (initCurrentIsv != extCase.getBoolean("currentisv")) {
                return 2;
            }
        }
        return initCurrentIsv ? 1 : 0;
    }

    private void initUniversalRange() {
        if (CollectionUtils.isEmpty(extCaseList)) {
            return;
        }
        for (DynamicObject extCase : extCaseList) {
            handleUniversalRange(extCase);
        }
    }

    private void handleUniversalRange(DynamicObject extCase) {
        // Each case is expected to carry this collection, since it is used without a null check.
        final DynamicObjectCollection universalRangeCollection = extCase.getDynamicObjectCollection("entryentity");
        universalRangeCollection.forEach(dy -> {
            final String baseDataType = dy.getString("basedatatype");
            final DynamicObject bizModel = dy.getDynamicObject("bizmodel");
            // Switching on a null "basedatatype" throws NullPointerException. Unknown type strings
            // fall to default and are skipped, and a repeated id is kept once in its set.
            switch (baseDataType) {
                case "hrbm_cloud":
                    this.bizCloudIdSet.add(bizModel.getLong("id"));
                    break;
                case "hrbm_app":
                    this.bizAppIdSet.add(bizModel.getLong("id"));
                    break;
                case "hrbm_bizobj":
                    this.bizObjIdSet.add(bizModel.getLong("id"));
                    break;
                case "hrbm_logicentity":
                    this.logicEntityIdSet.add(bizModel.getLong("id"));
                    break;
                default:
            }
        });
    }

    public Set<Long> getBizAppIdSet() {
        return bizAppIdSet;
    }

    public Set<Long> getBizObjIdSet() {
        return bizObjIdSet;
    }

    public Set<Long> getBizCloudIdSet() {
        return bizCloudIdSet;
    }
    public Set<Long> getLogicEntityIdSet() {
        return logicEntityIdSet;
    }

    /**
     * Holds 1, 0 or 2 as described on initCurrentIsvFlag. It is fixed after construction because
     * no setter exists.
     */
    public int getCurrentIsvFlag() {
        return currentIsvFlag;
    }
}
