/*
 * Reads bos_entityobject records by their number field. A single number goes through the inherited
 * queryOne. A list is fetched in one query and its rows are indexed by number.
 */
package kd.hdtc.hrbm.business.domain.tool.impl;

import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrbm.business.domain.tool.IBosEntityObjectEntityService;
import kd.hdtc.hrdbs.business.entity.AbstractBaseEntityService;

public class BosEntityObjectEntityServiceImpl extends AbstractBaseEntityService implements IBosEntityObjectEntityService {

    private final static String BOS_ENTITY_OBJECT = "bos_entityobject";

    public BosEntityObjectEntityServiceImpl() {
        super(BOS_ENTITY_OBJECT);
    }

    /**
     * The select list shared by both lookups, so every record returned here carries only these
     * three fields.
     */
    private static final String SELECT_COMMON_FIELDS = String.join(",", "id", "name", "number");


    @Override
    public DynamicObject queryOneByNumber(final String entityNumber) {
        QFilter intSourceIdFilter = new QFilter("number", "=", entityNumber);
        return this.queryOne(SELECT_COMMON_FIELDS, new QFilter[]{intSourceIdFilter});
    }

    @Override
    public Map<String, DynamicObject> queryOneByNumberList(List<String> entityNumberList) {
        // A single in filter fetches all the listed numbers in one query instead of one query per
        // number.
        QFilter intSourceIdFilter = new QFilter("number", "in", entityNumberList);
        DynamicObject[] dys = this.query(SELECT_COMMON_FIELDS, new QFilter[]{intSourceIdFilter});
        Map<String, DynamicObject> numberDyMap = Maps.newHashMapWithExpectedSize(dys.length);
        for (DynamicObject dy : dys) {
            // Keys come from each row's own number, so listed numbers with no row are missing from
            // the map, and a repeated number keeps only the last row put.
            numberDyMap.put(dy.getString("number"), dy);
        }
        return numberDyMap;
    }
}
