/*
 * Wraps metadata lookups and deletion. The two lookups read the app entity's numbers by app id,
 * and the form metadata's number and app id by entity number. deleteMetadata removes a form page
 * by its number and can also drop the database table behind each of the form's entity types. The
 * lookups have no state between them and need no call order.
 */
package kd.hdtc.hrbm.business.domain.task.tools.impl;

import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.devportal.util.DevportalUtil;
import kd.bos.entity.MainEntityType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrbm.business.domain.task.tools.IMetadataDomainService;
import kd.hdtc.hrdbs.business.domain.metadata.impl.util.MetadataUtils;
import kd.hdtc.hrdbs.business.domain.metadata.impl.util.TableUtils;
import kd.hdtc.hrdbs.business.entity.CommonEntityServiceFactory;
import kd.hdtc.hrdbs.business.entity.IBaseEntityService;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * @desc 元数据domain实现类
 *
 */
public class MetadataDomainServiceImpl implements IMetadataDomainService {

    private static final Log logger = LogFactory.getLog(MetadataDomainServiceImpl.class);

    private static final String BOS_BIZAPP_ENTITY = "bos_devportal_bizapp";

    @Override
    public DynamicObject[] getBosFormBizAppNumberByBizAppIds(Set<String> ids) {
        // The query returns only the "number" field of the apps whose id is in the given set.
        IBaseEntityService appEventService = CommonEntityServiceFactory.getEntityService(BOS_BIZAPP_ENTITY);
        QFilter sonFilter = new QFilter("id", "in", ids);
        return appEventService.query("number", sonFilter.toArray());

    }

    @Override
    public DynamicObject[] getBosFormMetaByEntityNumbers(List<String> entityNumbers) {
        HRBaseServiceHelper metaHelper = new HRBaseServiceHelper("bos_formmeta");
        QFilter sonFilter = new QFilter("number", "in", entityNumbers);
        // Each returned object carries the form number and its app id, so callers can map forms to
        // their apps.
        return metaHelper.query("number,bizappid", sonFilter.toArray());
    }

    @Override
    public void deleteMetadata(String number, boolean dropTable) {
        // An unknown form number gives an empty id, and the method then does nothing.
        String id = MetadataDao.getIdByNumber(number, MetaCategory.Form);
        if (StringUtils.isNotEmpty(id)) {
            try {
                List<MainEntityType> entityTypeList =  null;
                if (dropTable) {
                    // The entity types are collected before deletePage, while the form still
                    // exists. Their route keys and aliases later pick which tables to drop. With
                    // dropTable false the list stays null and no table is touched.
                    entityTypeList = MetadataUtils.getEntityTypeList(number);
                }
                DevportalUtil.deletePage(id, null, false, null, "0", "PAGE_TYPE", "bos_formmeta");
                //删除表
                if (CollectionUtils.isNotEmpty(entityTypeList)) {
                    for (MainEntityType mainEntityType : entityTypeList) {
                        // Each table is dropped through the database route of its own entity type,
                        // using the type's alias.
                        TableUtils.dropTable(mainEntityType.getDBRouteKey(), mainEntityType.getAlias());
                    }
                }
            } catch (Exception ex) {
                // Any failure is logged and passed on to the caller. The form may already be
                // deleted while some tables remain.
                logger.error("deleteMetadata error。 ", ex);
                // Unchecked exceptions pass through with their own type. Checked exceptions are
                // wrapped, because this method declares none.
                if (ex instanceof RuntimeException) {
                    throw (RuntimeException) ex;
                }
                throw new RuntimeException(ex);
            }
        }
    }
}
