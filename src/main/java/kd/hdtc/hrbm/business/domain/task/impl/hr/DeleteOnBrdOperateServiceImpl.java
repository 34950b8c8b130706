/*
 * Tears down a model entity's onboarding configuration. It reads the enabled hom_peronbrdinfoconf
 * record for the modelEntityNumber run parameter and collects the view, edit and show entity
 * numbers it references. It then removes role permission entries, permission relations, disable
 * hints and finally the metadata of those entities. The role permission save and the two filtered
 * deletes each run in their own new transaction. The old edit entity number is then published in
 * TaskRunContext as oldEditEntityNumber for later operations.
 */
package kd.hdtc.hrbm.business.domain.task.impl.hr;

import com.google.common.collect.Sets;

import java.util.Collections;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.task.AbstractOperateService;
import kd.hdtc.hrbm.business.domain.task.context.TaskRunContext;
import kd.hdtc.hrbm.business.domain.task.tools.IMetadataDomainService;
import kd.hdtc.hrdbs.business.entity.CommonEntityServiceFactory;
import kd.hdtc.hrdbs.business.entity.IBaseEntityService;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.common.util.StringUtils;

public class DeleteOnBrdOperateServiceImpl extends AbstractOperateService {

    private final IBaseEntityService peronBrdConfService =
            CommonEntityServiceFactory.getEntityService("hom_peronbrdinfoconf");

    private final IMetadataDomainService iMetadataDomainService =
            ServiceFactory.getService(IMetadataDomainService.class);

    private final IBaseEntityService permRelateService =
            CommonEntityServiceFactory.getEntityService("hrcs_permrelat");

    private final IBaseEntityService entityForbidService =
            CommonEntityServiceFactory.getEntityService("hrcs_entityforbid");

    private final IBaseEntityService rolePermService =
            CommonEntityServiceFactory.getEntityService("perm_roleperm");

    /**
     * ENTITY filters perm_roleperm by its entry's entity, while ENTITY_ID is read on each entry
     * row.
     */
    private static final String ENTITY = "roleperm.entity";
    private static final String ENTITY_ID = "entity.id";
    private static final String ROLE_PERM = "roleperm";

    @Override
    protected void doOperate() {
        String modelEntityNumber = getRunParamStrByKey("modelEntityNumber");

        QFilter qFilter = new QFilter("obj", "=", modelEntityNumber);
        qFilter.and("enable", "=", "1");
        DynamicObject peronBrdConfDy = peronBrdConfService.queryOriginalOne("viewinfo,editinfo,showinfo",
                qFilter.toArray());
        // Without an enabled configuration nothing is deleted and no context value is published.
        if (peronBrdConfDy == null) {
            return;
        }

        // A set, so view, edit and show pointing at the same entity yields one number and one
        // deletion.
        Set<String> entityNumberSet = Sets.newHashSetWithExpectedSize(5);
        // 实体编码
        addEntityNumber(entityNumberSet, "viewinfo", peronBrdConfDy);
        addEntityNumber(entityNumberSet, "editinfo", peronBrdConfDy);
        addEntityNumber(entityNumberSet, "showinfo", peronBrdConfDy);
        if (CollectionUtils.isEmpty(entityNumberSet)) {
            return;
        }

        // 删除用户角色表中的数据
        deleteRolePerm(entityNumberSet);
        // 新事务中执行
        try (TXHandle txHandle = TX.requiresNew()) {
            // 删除权限关联数据
            qFilter = new QFilter("entitytype", "in", entityNumberSet);
            // Permission relations match on entitytype, while disable hints below match on
            // entitytypeid.
            permRelateService.deleteByFilter(qFilter.toArray());
            // 删除禁用提示信息
            qFilter = new QFilter("entitytypeid", "in", entityNumberSet);
            entityForbidService.deleteByFilter(qFilter.toArray());
        }
        // 删除元数据
        entityNumberSet.forEach(entityNumber -> iMetadataDomainService.deleteMetadata(entityNumber, false));

        // 保存oldEditEntityNumber
        String oldEditEntityNumber = peronBrdConfDy.getString("editinfo");
        // Published only when the configuration had an edit entity.
        if (StringUtils.isNotEmpty(oldEditEntityNumber)) {
            TaskRunContext.get()
                    .addContextValue(Collections.singletonMap("oldEditEntityNumber", oldEditEntityNumber));
        }
    }

    /**
     * Loads every role holding an entry for any collected entity. Only the matching entries are
     * removed from each role, other entries stay, and the roles are saved whole.
     */
    private void deleteRolePerm(Set<String> entityNumberSet) {
        QFilter qFilter = new QFilter(ENTITY, "in", entityNumberSet);
        DynamicObject[] roleArray = rolePermService.loadDynamicObjectArray(qFilter.toArray());
        // No matching role means no save and no new transaction.
        if (roleArray == null || roleArray.length == 0) {
            return;
        }

        for (DynamicObject role : roleArray) {
            DynamicObjectCollection rolePermCol = role.getDynamicObjectCollection(ROLE_PERM);
            // Entries are matched by the entry entity's id against the collected entity numbers.
            rolePermCol.removeIf(rolePerm -> entityNumberSet.contains(rolePerm.getString(ENTITY_ID)));
        }
        // 新事务中执行
        try (TXHandle txHandle = TX.requiresNew()) {
            // 保存
            rolePermService.save(roleArray);
        }
    }

    /**
     * Null or empty property values are skipped, so the set holds zero to three numbers.
     */
    private void addEntityNumber(Set<String> entityNumberSet, String propertyName, DynamicObject peronBrdConfDy) {
        String value = peronBrdConfDy.getString(propertyName);
        if (StringUtils.isNotEmpty(value)) {
            entityNumberSet.add(value);
        }
    }

}
