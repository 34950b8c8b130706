/*
 * Declares lookups of entity-object records by entity number, either one record for a single
 * number or a number-keyed map for a list.
 */
package kd.hdtc.hrbm.business.domain.tool;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hdtc.hrdbs.business.entity.IBaseEntityService;

public interface IBosEntityObjectEntityService extends IBaseEntityService {

    /**
     * 根据编码查询
     * @param entityNumber 实体编码
     * @return 实体对象
     */
    DynamicObject queryOneByNumber(final String entityNumber);

    /**
     * Each key is the number of a record that was found, so listed numbers with no matching record
     * get no key.
     */
    Map<String,DynamicObject> queryOneByNumberList(final List<String> entityNumberList);
}
