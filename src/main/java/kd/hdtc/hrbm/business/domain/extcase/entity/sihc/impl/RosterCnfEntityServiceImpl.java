/*
 * Data-layer service bound to entity soebs_rosterentitycnf that either loads the configuration row
 * for one confentity id or maps every configured confentity to its confmappingentity.
 */
package kd.hdtc.hrbm.business.domain.extcase.entity.sihc.impl;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrbm.business.domain.extcase.entity.sihc.IRosterCnfEntityService;
import kd.hdtc.hrdbs.business.entity.AbstractBaseEntityService;

/**
 * soebs_rosterentitycnf 数据层实现
 *
 */
public class RosterCnfEntityServiceImpl extends AbstractBaseEntityService implements IRosterCnfEntityService {

    public RosterCnfEntityServiceImpl() {
        super("soebs_rosterentitycnf");
    }

    @Override
    public DynamicObject getRosterConfigByBizNumber(String confEntityNumber) {
        // The argument is compared with confentity.id, so callers must pass that id.
        return super.queryOne("confentity,confmappingentity,queryfields", new QFilter("confentity.id", "=", confEntityNumber).toArray());
    }

    @Override
    public Map<String, String> queryAllRosterConfig() {
        // The is not null filter keeps rows without a confentity out of the list, so no null key
        // reaches the map.
        QFilter confEntityFilter = new QFilter("confentity.id", "is not null", "");
        List<DynamicObject> confEntityList =
            this.queryOriginalList("confentity,confmappingentity,queryfields", new QFilter[]{confEntityFilter});
        // When several rows share a confentity, the merge function keeps the first row read
        // instead of letting toMap throw.
        return confEntityList.stream().collect(Collectors.toMap(obj -> obj.getString("confentity"), obj -> obj.getString("confmappingentity"), (k1, k2) -> k1));
    }

}
