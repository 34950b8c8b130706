/*
 * Looks up the person-information form configuration in hrbm_personinfoconfig for a given entity
 * object, reading a fixed set of display, menu and flex-panel fields.
 */
package kd.hdtc.hrbm.business.domain.model.entity.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrbm.business.domain.model.entity.IPersonInfoConfEntityService;
import kd.hdtc.hrdbs.business.entity.AbstractBaseEntityService;

/**
 * 人员信息表单自定义配置
 */
public class PersonInfoConfEntityServiceImpl extends AbstractBaseEntityService implements IPersonInfoConfEntityService {

    private final static String SELECT_PROPERTIES = "entityobj,ismul,ismgfileview,cardflexnum,ispsfileview,isbatchmenu,infoflexnum,infoattflexnum,exttype";

    public PersonInfoConfEntityServiceImpl() {
        super("hrbm_personinfoconfig");
    }

    @Override
    public DynamicObject queryOriginalByEntityObj(String entityObj) {
        QFilter qFilter = new QFilter("entityobj", QCP.equals, entityObj);
        // Only rows whose enable field equals "1" match, and the result is a single DynamicObject
        // for the combined filter.
        qFilter.and("enable", QCP.equals, "1");
        return this.queryOriginalOne(SELECT_PROPERTIES, qFilter.toArray());
    }
}
