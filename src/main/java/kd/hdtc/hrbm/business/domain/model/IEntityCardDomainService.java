package kd.hdtc.hrbm.business.domain.model;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Saving a card together with its link and saving only the link are separate calls; queries and
 * deletes go by parent id and logical entity id.
 */
public interface IEntityCardDomainService {

    /**
     * 保存卡片实体以及实体与卡片的关联关系
     * @param logicEntityId 逻辑实体id
     * @param cardNumber 卡片实体编码
     */
    void saveEntityCardAndRelEntityCard(long logicEntityId,String cardNumber);

    /**
     * 保存卡片与实体的关联关系
     * @param logicEntityId 逻辑实体id
     * @param cardId 卡片实体id
     */
    void saveEntityRelCard(long logicEntityId,long cardId);


    /**
     * 根据父级id查询卡片实体集合
     * @param pid 父级id
     * @return DynamicObject[]
     */
    DynamicObject[] queryEntityCards(long pid);


    /**
     * 根据实体id数组删除卡片实体
     * @param logicEntityIds 实体id数组
     */
    void deleteByLogicEntityIds(Set<Long> logicEntityIds);

}
