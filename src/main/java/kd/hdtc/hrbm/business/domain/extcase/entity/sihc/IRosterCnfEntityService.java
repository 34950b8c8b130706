/*
 * Declares roster configuration lookups, one by business number and one returning all
 * configurations as a string-to-string map.
 */
package kd.hdtc.hrbm.business.domain.extcase.entity.sihc;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hdtc.hrdbs.business.entity.IBaseEntityService;

public interface IRosterCnfEntityService extends IBaseEntityService {
    DynamicObject getRosterConfigByBizNumber(String bizNumber);

    Map<String, String> queryAllRosterConfig();
}
