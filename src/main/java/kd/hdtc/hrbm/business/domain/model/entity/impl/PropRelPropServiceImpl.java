/*
 * Queries rows of hrbm_proprel, each linking a source property to a target property with a
 * relation type, and selects them by source property id.
 */
package kd.hdtc.hrbm.business.domain.model.entity.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrbm.business.domain.model.entity.IPropRelPropService;
import kd.hdtc.hrdbs.business.entity.AbstractBaseEntityService;
import kd.hdtc.hrdbs.common.util.ConvertUtils;
import kd.hdtc.hrdbs.common.util.ObjectUtils;

public class PropRelPropServiceImpl extends AbstractBaseEntityService implements IPropRelPropService {

    private final static String SELECT_PROPERTIES = "id,sourceprop,targetprop,reltype";


    public PropRelPropServiceImpl() {
        super("hrbm_proprel");
    }


    @Override
    public DynamicObject[] getPropRelByPropIds(List<Long> propIds, String reltype) {
        QFilter qFilter = new QFilter("sourceprop", QCP.in, propIds);
        QFilter reltypeQf = new QFilter("reltype", QCP.equals, reltype);
        // Both filters are passed together, so a returned row has its sourceprop in propIds and a
        // reltype equal to the given value; the array is returned as queried.
        DynamicObject[] propRelDyArr = this.query(SELECT_PROPERTIES, new QFilter[]{qFilter, reltypeQf});
        return propRelDyArr;
    }

    @Override
    public List<DynamicObject> getPropRelBysourceEntityIds(Set<Long> sourceEntityIdSet) {
        // Unlike the method above, the relation type here is fixed to A2, and the id field is not
        // selected.
        DynamicObject result[] = this.query("sourceprop,targetprop,reltype",
                new QFilter("sourceprop", QCP.in, sourceEntityIdSet)
                        .and(new QFilter("reltype", QCP.equals, "A2"))
                        .toArray());
        // An empty result becomes a new ArrayList, so callers get an empty list rather than null.
        if (ObjectUtils.isEmpty(result)){
            return new ArrayList<>();
        }
        return ConvertUtils.toList(result);
    }

}
