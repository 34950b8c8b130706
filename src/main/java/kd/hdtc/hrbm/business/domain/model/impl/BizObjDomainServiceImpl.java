/*
 * Reads and maintains business-object records and builds the navigation trees that group them
 * under clouds and applications. The tree methods query clouds, applications, business objects
 * and, for the F7 tree, logic entities through the entity services held in the fields. They then
 * hand the arrays to LeftTreeNodeBo or LogicEntityLeftTreeNodeBo, which assemble the TreeNode, and
 * getSearchTreeResult walks such a tree recursively. The lookup methods filter business objects by
 * id, application or cloud; the cloud lookup first collects application ids through the
 * application domain service. addBizObjByBDLogicEntity updates or inserts by number, using
 * getAppId and getIndex to fill the application and ordering of a new record.
 */
package kd.hdtc.hrbm.business.domain.model.impl;

import static kd.hdtc.hrdbs.common.constants.QFilterConstants.Q_ENABLE;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.tree.TreeNode;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.model.IAppDomainService;
import kd.hdtc.hrbm.business.domain.model.IBizObjDomainService;
import kd.hdtc.hrbm.business.domain.model.bo.LeftTreeNodeBo;
import kd.hdtc.hrbm.business.domain.model.bo.LogicEntityLeftTreeNodeBo;
import kd.hdtc.hrbm.business.domain.model.entity.IAppEntityService;
import kd.hdtc.hrbm.business.domain.model.entity.IBizObjEntityService;
import kd.hdtc.hrbm.business.domain.model.entity.ICloudEntityService;
import kd.hdtc.hrbm.business.domain.model.entity.ILogicEntityEntityService;
import kd.hdtc.hrbm.common.constant.HRBMAppConstants;
import kd.hdtc.hrbm.common.enums.CloudAppMappingEnum;
import kd.hdtc.hrbm.common.exception.HRBMBizException;
import kd.hdtc.hrbm.common.msgEnum.BizModelMsgEnum;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.common.util.ConvertUtils;
import kd.hr.hbp.common.util.HRStringUtils;

public class BizObjDomainServiceImpl implements IBizObjDomainService {

    private static final Log LOG = LogFactory.getLog(BizObjDomainServiceImpl.class);
    private final IAppEntityService appEntityService = ServiceFactory.getService(IAppEntityService.class);
    private final IBizObjEntityService bizObjEntityService = ServiceFactory.getService(IBizObjEntityService.class);
    private final ICloudEntityService cloudEntityService = ServiceFactory.getService(ICloudEntityService.class);
    private final ILogicEntityEntityService logicEntityEntityService = ServiceFactory.getService(ILogicEntityEntityService.class);
    private final IAppDomainService appDomainService = ServiceFactory.getService(IAppDomainService.class);

    /**
     * Column lists for the queries; the cloud, app and bizobj lists carry the parent link (cloud,
     * app) besides number, name and index.
     */
    private static final String CLOUD_SELECT_COLS = "number,name,index";
    private static final String APP_SELECT_COLS = "cloud, number, name,index";
    private static final String BIZ_OBJ_SELECT_COLS = "app, number, name,index";
    /**
     * Used by both id lookups; app.cloud also loads the cloud of the owning application.
     */
    private static final String SELECT_COLS = "name,number,description,index,app,enable,app.cloud";
    private static final String LOGIC_ENTITY_SELECT_COLS = "id,name,number,cusstatus,deleted,bizobj,index";

    @Override
    public TreeNode getLeftTreeNode(boolean isContainApp) {
        // Only enabled clouds are read, whatever isContainApp is.
        DynamicObject[] cloudDys = cloudEntityService.query(CLOUD_SELECT_COLS, new QFilter[]{Q_ENABLE});
        if (isContainApp) {
            DynamicObject[] appDys = appEntityService.query(APP_SELECT_COLS, new QFilter[]{Q_ENABLE});

            // Only business objects whose type is in BIZOBJ_TYPE_SET are placed in the tree, and
            // they must also be enabled.
            QFilter typeFilter = new QFilter("type", QCP.in, HRBMAppConstants.BIZOBJ_TYPE_SET);
            DynamicObject[] bizObjDys = bizObjEntityService.query(BIZ_OBJ_SELECT_COLS, new QFilter[]{Q_ENABLE, typeFilter});
            return new LeftTreeNodeBo(cloudDys, appDys, bizObjDys).buildTreeNode(true);
        }
        // Cloud-only tree: the builder receives just the cloud array, and buildTreeNode is called
        // with false.
        return new LeftTreeNodeBo(cloudDys).buildTreeNode(false);
    }

    @Override
    public TreeNode getLeftF7TreeNode(boolean isContainLogicEntity, QFilter cloudFilter, QFilter appFilter, QFilter bizObjFilter, QFilter logicEntityFilter) {
        // The caller's filter for each level sits in the same array as Q_ENABLE, so both must
        // hold.
        DynamicObject[] cloudDys = cloudEntityService.query(CLOUD_SELECT_COLS, new QFilter[]{cloudFilter, Q_ENABLE});
        DynamicObject[] appDys = appEntityService.query(APP_SELECT_COLS, new QFilter[]{appFilter, Q_ENABLE});

        QFilter bizObjectSelectFilter = new QFilter("type", QCP.in, HRBMAppConstants.BIZOBJ_TYPE_SET);
        // Q_ENABLE is joined onto the type condition only when bizObjFilter is supplied; with a
        // null filter the query rests on the type condition alone.
        if (bizObjFilter != null) {
            bizObjectSelectFilter.and(bizObjFilter).and(Q_ENABLE);
        }
        DynamicObject[] bizObjDys = bizObjEntityService.query(BIZ_OBJ_SELECT_COLS, new QFilter[]{bizObjectSelectFilter});

        if (isContainLogicEntity) {
            // Logic entities must have cusstatus 1 and deleted 0; as with business objects,
            // logicEntityFilter and Q_ENABLE are added only when the filter is non-null.
            QFilter validFilter = new QFilter("cusstatus", QCP.equals, "1");
            validFilter.and(new QFilter("deleted", QCP.equals, "0"));
            if (logicEntityFilter != null) {
                validFilter.and(logicEntityFilter).and(Q_ENABLE);
            }
            DynamicObject[] logicEntityDys = logicEntityEntityService.query(LOGIC_ENTITY_SELECT_COLS, validFilter.toArray());
            return new LogicEntityLeftTreeNodeBo(cloudDys, appDys, bizObjDys, logicEntityDys).buildTreeNode(true);
        }
        // When logic entities are not wanted, null is passed in place of their array.
        return new LogicEntityLeftTreeNodeBo(cloudDys, appDys, bizObjDys, null).buildTreeNode(true);
    }

    @Override
    public List<TreeNode> getSearchTreeResult(TreeNode rootNode, String searchText) {
        List<TreeNode> treeNodeList = Lists.newArrayList();
        // The root itself is never tested; only its descendants can be returned, in depth-first
        // pre-order.
        getMateNode(treeNodeList, rootNode, searchText);
        return treeNodeList;
    }

    @Override
    public DynamicObject getBizObjInfoById(Object id) {
        return bizObjEntityService.query(SELECT_COLS, id);
    }

    @Override
    public DynamicObject getValidBizObjInfoById(Object id) {
        // Like getBizObjInfoById, but the id is combined with enable = 1, so a disabled record is
        // not returned.
        QFilter qFilter = new QFilter("id", QCP.equals, id);
        qFilter.and("enable", QCP.equals, "1");
        return bizObjEntityService.queryOne(SELECT_COLS, new QFilter[]{qFilter});
    }

    @Override
    public List<DynamicObject> getBizObjInfoByAppIds(Collection<Long> appIds) {
        // An empty id collection returns a new list without querying.
        if (CollectionUtils.isEmpty(appIds)) {
            return new ArrayList<>();
        }
        // Two conditions, enabled and app in appIds, are passed as an array and applied together.
        QFilter[] qFilters = new QFilter[2];
        QFilter bizObjBelongLogicEntityBelongMainIdFilter
                = new QFilter("enable", QCP.equals, "1");
        qFilters[0] = bizObjBelongLogicEntityBelongMainIdFilter;
        qFilters[1] = new QFilter("app", QCP.in, appIds);

        // Unlike getBizObjInfoByAppId, this query also returns app and index.
        DynamicObject[] bizObjArr = bizObjEntityService.query("id,name,number,type,app,index", qFilters);
        if (ObjectUtils.isEmpty(bizObjArr)) {
            return new ArrayList<>();
        }

        return ConvertUtils.toList(bizObjArr);
    }

    @Override
    public List<DynamicObject> getBizObjInfoByAppId(Long appId) {
        QFilter[] qFilters = new QFilter[3];
        qFilters[0] = new QFilter("enable", QCP.equals, "1");
        qFilters[1] = new QFilter("app", QCP.equals, appId);

        // Returns the enabled business objects of one application with id, name, number and type
        // only; an empty result gives a new list.
        DynamicObject[] bizObjArr = bizObjEntityService.query("id,name,number,type", qFilters);
        if (ObjectUtils.isEmpty(bizObjArr)) {
            return new ArrayList<>();
        }
        return ConvertUtils.toList(bizObjArr);
    }

    @Override
    public List<DynamicObject> getBizObjInfoByCloudId(Long cloudId) {
        // A null cloud id returns an empty list, and so does a cloud with no applications.
        if (cloudId == null) {
            return new ArrayList<>();
        }
        // 根据云查询应用
        List<DynamicObject> appList = appDomainService.getAppInfoListByCloudId(cloudId);
        if (CollectionUtils.isEmpty(appList)) {
            return new ArrayList<>();
        }
        // Duplicate application ids collapse in the set before the business-object query.
        Set<Long> appIdSet = appList.stream().map(app -> app.getLong("id")).collect(Collectors.toSet());
        // 根据应用查询业务对象
        return this.getBizObjInfoByAppIds(appIdSet);
    }

    @Override
    public DynamicObject addBizObjByBDLogicEntity(ILocaleString name, String number, Long cloudId) {
        // Business objects are matched by number alone; an existing one only has its name replaced
        // and saved, so cloudId and every other field are left unchanged.
        DynamicObject dbBizObj = bizObjEntityService.queryOne("id,name,number", new QFilter("number", QCP.equals, number).toArray());
        if (!ObjectUtils.isEmpty(dbBizObj)) {
            dbBizObj.set("name", name);
            bizObjEntityService.save(dbBizObj);
            return dbBizObj;
        }

        // 不存在则新增
        DynamicObject bizObj = bizObjEntityService.generateEmptyDynamicObject();
        // A new record gets a generated id, the application chosen by getAppId for the cloud, the
        // next ordering index and fixed values for type, isaddlogic, classify, enable and status.
        long id = ID.genLongId();
        bizObj.set("id", id);
        bizObj.set("app", this.getAppId(cloudId));
        bizObj.set("number", number);
        bizObj.set("name", name);
        bizObj.set("type", "40");
        bizObj.set("isaddlogic", "0");
        bizObj.set("index", this.getIndex());
        bizObj.set("classify", "20");
        bizObj.set("enable", "1");
        bizObj.set("status", "C");
        bizObjEntityService.save(bizObj);
        return bizObj;
    }

    /**
     * Next ordering index: one above the highest index among enabled business objects, or 999 when
     * none are enabled. E.g. enabled indexes 3, 7, 7 become distinct {3, 7}; sorted descending,
     * the first is 7, so the result is 8.
     */
    private Integer getIndex() {
        DynamicObject[] bizObjArr = bizObjEntityService.query("id,index", new QFilter[]{Q_ENABLE});
        Integer index = Arrays.stream(bizObjArr).map(biz -> biz.getInt("index"))
                .distinct().sorted(Comparator.reverseOrder())
                .findFirst().orElse(null);
        if (index != null) {
            return index + 1;
        }
        return 999;
    }

    /**
     * Picks the application a new business object belongs to. The cloud's number is mapped through
     * CloudAppMappingEnum to an application number, then the cloud's enabled applications are
     * scanned in order. The first whose appnumber entries contain that number wins. If the cloud
     * has no enabled application, an HRBMBizException is thrown.
     */
    private long getAppId(Long cloudId) {
        DynamicObject cloud = cloudEntityService.query("id,number", cloudId);
        CloudAppMappingEnum cloudAppMappingByCloud = CloudAppMappingEnum.getCloudAppMappingByCloud(cloud.getString("number"));
        String app = cloudAppMappingByCloud.getApp();
        QFilter cloudFilter = new QFilter("cloud", QCP.equals, cloudId);
        DynamicObject[] appArr = appEntityService.query("id,appnumber", new QFilter[]{cloudFilter, Q_ENABLE});
        if (ObjectUtils.isEmpty(appArr)) {
            throw new HRBMBizException(BizModelMsgEnum.CURRENT_CLOUD_NOT_APP.get());
        }
        // Falls back to the first enabled application; e.g. apps [A, B] where only B lists the
        // mapped number gives B, and if neither does, A is returned.
        long appId = appArr[0].getLong("id");
        // 找到一个跟映射字典相同的应用
        for (int i = 0; i < appArr.length; i++) {
            // Each appnumber row holds its referenced record in fbasedataid; rows with no
            // reference are dropped before the numbers are compared.
            DynamicObjectCollection appCol = appArr[i].getDynamicObjectCollection("appnumber");
            long count = appCol.stream()
                    .map(ap -> ap.getDynamicObject("fbasedataid"))
                    .filter(Objects::nonNull)
                    .map(ap -> ap.getString("number"))
                    .filter(ap -> HRStringUtils.equals(ap, app)).count();
            if (count > 0) {
                appId = appArr[i].getLong("id");
                break;
            }
        }
        return appId;
    }


    /**
     * 递归遍历树节点
     *
     * @param treeNodeList 符合条件的节点
     * @param currNode     当前节点
     * @param searchText   搜索文字
     */
    private void getMateNode(List<TreeNode> treeNodeList, TreeNode currNode, String searchText) {
        List<TreeNode> nodeList = currNode.getChildren();
        if (CollectionUtils.isEmpty(nodeList)) {
            return;
        }

        nodeList.forEach(node -> {
            String nodeName = node.getText();
            // Matching is a case-sensitive substring test on the node text, and an empty
            // searchText matches every node. A match is added before its children are searched, so
            // a parent and its matching child both appear, parent first.
            if (nodeName.contains(searchText)) {
                treeNodeList.add(node);
            }

            getMateNode(treeNodeList, node, searchText);
        });
    }
}
