/*
 * Reads scene card settings from hrbm_scenecardconfig, always loading the same field list. That
 * list includes the business model entry and the operation entry with its related cards, extension
 * cases and page ids. Every multi-record query adds the shared enabled filter, while the single-id
 * lookup does not and can return a disabled card.
 */
package kd.hdtc.hrbm.business.domain.extcase.entity.impl;

import java.util.Collection;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrbm.business.domain.extcase.entity.ISceneCardConfigEntityService;
import kd.hdtc.hrdbs.business.entity.AbstractBaseEntityService;
import kd.hdtc.hrdbs.common.constants.QFilterConstants;
import kd.hdtc.hrdbs.common.util.CollectionUtils;

/**
 * 卡片设置
 */
public class SceneCardConfigEntityServiceImpl extends AbstractBaseEntityService implements ISceneCardConfigEntityService {

    private static final Log LOG = LogFactory.getLog(SceneCardConfigEntityServiceImpl.class);

    /**
     * Shared by every query here, so a field added to this list becomes available to all callers
     * at once.
     */
    private final String SELECT_PROPERTIES = "name,number,cardclassify,index,containcase,cardtype,needlogicentity,"
            + "cardjumptype,description,bdentryentity.bizmodeltype,bdentryentity.bizmodel,bdentryentity.cardactlevel,"
            + "opentryentity,opentryentity.functionname,opentryentity.functiontype,opentryentity.relcard,"
            + "opentryentity.functionextcase,opentryentity.pageid,opentryentity.paramrule,"
            + "opentryentity.recommenddesc,opentryentity.relmodelcard";

    public SceneCardConfigEntityServiceImpl() {
        super("hrbm_scenecardconfig");
    }

    @Override
    public DynamicObject[] queryByIdList(Collection<Long> sceneCardConfigIdList) {
        // An empty id collection returns an empty array without running a database query.
        if (CollectionUtils.isEmpty(sceneCardConfigIdList)) {
            return new DynamicObject[0];
        }
        QFilter idFilter = new QFilter("id", QCP.in, sceneCardConfigIdList);
        return this.query(SELECT_PROPERTIES, new QFilter[]{QFilterConstants.Q_ENABLE, idFilter});
    }

    @Override
    public DynamicObject queryById(Long sceneCardConfigId) {
        // A null id yields null instead of a query, so callers must handle a null result.
        if (sceneCardConfigId == null) {
            return null;
        }
        return this.queryOne(SELECT_PROPERTIES, sceneCardConfigId);
    }

    @Override
    public DynamicObject[] queryAllEnableData() {
        return this.query(SELECT_PROPERTIES, new QFilter[]{QFilterConstants.Q_ENABLE});
    }

    @Override
    public DynamicObject[] queryAllMulMainCardData() {
        // Both the jump type and the card type must equal 1010, alongside the enabled filter, for
        // a card to be returned.
        QFilter typeFilter = new QFilter("cardjumptype", QCP.equals, "1010");
        QFilter cardTypeFilter = new QFilter("cardtype", QCP.equals, "1010");
        return this.query(SELECT_PROPERTIES, new QFilter[]{QFilterConstants.Q_ENABLE, typeFilter, cardTypeFilter});
    }
}
