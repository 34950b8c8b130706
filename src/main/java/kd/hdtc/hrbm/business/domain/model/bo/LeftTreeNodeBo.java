/*
 * Builds a navigation tree with an "ALL" root whose id is "-1". Cloud nodes sit under the root;
 * when requested, app nodes sit under each cloud and business-object nodes under each app. The
 * constructor groups apps by their cloud's number and business objects by their app's number, and
 * the build walks those maps, sorting each level by its "index" field. Each node id is the dotted
 * path of its ancestors' ids, so the id encodes the node's position. Subclasses can add a fourth
 * level by overriding isRenderLogicEntityData and addLogicEntityNode.
 */
package kd.hdtc.hrbm.business.domain.model.bo;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.tree.TreeNode;
import kd.hdtc.hrdbs.common.util.CollectionUtils;

public class LeftTreeNodeBo {

    private Set<DynamicObject> cloudSet;

    private Map<String, List<DynamicObject>> cloudAppMap;

    private Map<String, List<DynamicObject>> appBizMap;

    /**
     * The filters drop records whose cloud or app reference is null, so those records never appear
     * in the tree. The grouping keys are the referenced record's number, which is what the add
     * methods look up by.
     */
    public LeftTreeNodeBo(DynamicObject[] cloudDyList, DynamicObject[] appDyList, DynamicObject[] bizObjDyList) {
        this.cloudSet = Arrays.stream(cloudDyList).collect(Collectors.toSet());
        this.cloudAppMap = Arrays.stream(appDyList)
                .filter(app -> app.getDynamicObject("cloud") != null)
                .collect(Collectors.groupingBy(app -> app.getDynamicObject("cloud").getString("number")));
        this.appBizMap = Arrays.stream(bizObjDyList)
                .filter(biz -> biz.getDynamicObject("app") != null)
                .collect(Collectors.groupingBy(bizObj -> bizObj.getDynamicObject("app").getString("number")));
    }

    /**
     * Only the cloud set is filled here and both maps stay null. Call buildTreeNode with
     * isContainApp false after this constructor, because addAppNode reads cloudAppMap.
     */
    public LeftTreeNodeBo(DynamicObject[] cloudDyList) {
        this.cloudSet = Arrays.stream(cloudDyList).collect(Collectors.toSet());
    }

    public TreeNode buildTreeNode(boolean isContainApp) {
        // The root has an empty parent id and id "-1". A cloud with id 100 becomes "-1.100", and
        // an app with id 200 under it becomes "-1.100.200".
        TreeNode rootNode = new TreeNode("", "-1", "ALL");
        rootNode.setIsOpened(true);
        this.cloudSet.stream().sorted(Comparator.comparing(dyn -> dyn.getInt("index")))
                .forEach(cloud -> addCloudNode(cloud, rootNode, isContainApp));

        return rootNode;
    }

    private void addCloudNode(DynamicObject cloud, TreeNode rootNode, boolean isContainApp) {
        TreeNode cloudNode = new TreeNode(rootNode.getId(), joinNodeId(rootNode.getId(), cloud.getString("id")),
                cloud.getLocaleString("name").getLocaleValue());
        rootNode.addChild(cloudNode);

        if (isContainApp) {
            this.addAppNode(cloudNode, cloud.getString("number"));
        }
    }

    private void addAppNode(TreeNode cloudNode, String cloudNumber) {
        List<DynamicObject> appList = this.cloudAppMap.get(cloudNumber);
        if (CollectionUtils.isEmpty(appList)) {
            return;
        }
        appList.stream().sorted(Comparator.comparing(dyn -> dyn.getInt("index")))
                .forEach(app -> {
                    TreeNode appNode = new TreeNode(cloudNode.getId(), joinNodeId(cloudNode.getId(), app.getString("id")),
                            app.getLocaleString("name").getLocaleValue());
                    this.addBizObjNode(appNode, app.getString("number"));
                    cloudNode.addChild(appNode);
                });
    }

    private void addBizObjNode(TreeNode appNode, String appNumber) {
        List<DynamicObject> bizObjList = this.appBizMap.get(appNumber);
        if (CollectionUtils.isEmpty(bizObjList)) {
            return;
        }
        bizObjList.stream().sorted(Comparator.comparing(dyn -> dyn.getInt("index")))
                .forEach(bizObj -> {
                    TreeNode bizObjNode = new TreeNode(appNode.getId(), joinNodeId(appNode.getId(), bizObj.getString("id")),
                            bizObj.getLocaleString("name").getLocaleValue());
                    // This is false in this class, so the base tree stops at business objects
                    // unless a subclass enables the logic-entity level.
                    if (isRenderLogicEntityData()) {
                        addLogicEntityNode(bizObjNode, bizObj.getString("number"));
                    }
                    appNode.addChild(bizObjNode);
                });
    }


    protected void addLogicEntityNode(TreeNode bizObjNode, String bizObjNumber) {

    }

    protected boolean isRenderLogicEntityData() {

        return false;
    }

    protected static String joinNodeId(String parentId, String id) {
        return parentId + "." + id;
    }
}
