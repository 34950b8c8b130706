/*
 * Declares the business object service: building the left-hand object trees, including an F7
 * variant narrowed by four QFilters and a flag about the app model app id, searching a tree by
 * keyword, looking objects up by id, app or cloud, and adding an object from a localized name,
 * number and app model version.
 */
package kd.hdtc.hrbm.business.domain.model;

import java.util.Collection;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.entity.tree.TreeNode;
import kd.bos.orm.query.QFilter;

public interface IBizObjDomainService {
    /**
     * 获取对象树
     *
     * @param isDeployAfterStruct 是否是 部署后结构化 页面左侧树
     */
    TreeNode getLeftTreeNode(boolean isDeployAfterStruct);

    TreeNode getLeftF7TreeNode(boolean isExcludeAppModelAppId, QFilter cloudClassifyFilter, QFilter appTypeFilter, QFilter appIsvFilter, QFilter appNameFilter);

    /**
     * 获取F7 对象页面左侧树中的 搜索结果
     */
    List<TreeNode> getSearchTreeResult(TreeNode rootNode, String keyword);

    DynamicObject getBizObjInfoById(Object bizObjId);

    DynamicObject getValidBizObjInfoById(Object bizObjId);

    List<DynamicObject> getBizObjInfoByAppIds(Collection<Long> appIds);

    List<DynamicObject> getBizObjInfoByAppId(Long appId);

    List<DynamicObject> getBizObjInfoByCloudId(Long cloudId);

    DynamicObject addBizObjByBDLogicEntity(ILocaleString name, String bizObjNumber, Long appModelVersion);
}
