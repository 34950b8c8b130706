// Stand-in for the base module.
package kd.hdtc.hrdbs.business.application.service.metadata;

import kd.hdtc.hrdbs.common.pojo.query.QueryGenParam;
import kd.hdtc.hrdbs.common.pojo.query.QueryGenResult;

public interface IDynamicQueryApplicationService {
    /** Generates (registers) the query entity and its list the param describes. */
    QueryGenResult generatePlatformQuery(QueryGenParam param);
}
