/*
 * Stores each business model's upgrade results and turns stored records into download packages or
 * deletions. Each record keeps a JSON "result" that DataResultBo parses into preset-data entries
 * (an entity number with ids and optional entry sub-lists) and metadata entries (entity numbers).
 * saveBizModelRecord merges new results into the stored record for the same model and data type.
 * downloadRecordByIds drives a headless app-packaging form: it fills SQL entries and per-app
 * metadata tree JSON, fires the form's confirm button and opens the URL that comes back.
 * downloadRollbackStrByIds writes per-app rollback SQL files and zips them, and deleteByBizModelId
 * removes the recorded rows or entry rows, then the recorded metadata.
 */
package kd.hdtc.hrbm.business.domain.model.impl;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.devportal.plugin.BizAppDeployTreePlugin;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Button;
import kd.bos.form.control.TreeView;
import kd.bos.isv.ISVService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.cache.PageCache;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.url.UrlService;
import kd.bos.util.CollectionUtils;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.extcase.entity.IExtCaseManageEntityService;
import kd.hdtc.hrbm.business.domain.file.IFilePackageDomainService;
import kd.hdtc.hrbm.business.domain.model.IBizModelRecordDomainService;
import kd.hdtc.hrbm.business.domain.model.IMetaDataPresetDataDomainService;
import kd.hdtc.hrbm.business.domain.model.entity.IAppEntityService;
import kd.hdtc.hrbm.business.domain.model.entity.IBizModelPublishEntityService;
import kd.hdtc.hrbm.business.domain.model.entity.IBizModelRecordEntityService;
import kd.hdtc.hrbm.business.domain.model.entity.ILogicEntityEntityService;
import kd.hdtc.hrbm.business.domain.model.entity.ILogicEntityRelEntityService;
import kd.hdtc.hrbm.business.domain.model.entity.IPropEntityService;
import kd.hdtc.hrbm.business.domain.model.entity.IPropRelPropService;
import kd.hdtc.hrbm.business.domain.task.bo.BizModelRecordBo;
import kd.hdtc.hrbm.business.domain.task.bo.DataResultBo;
import kd.hdtc.hrbm.business.domain.task.bo.MetadataDataResultBo;
import kd.hdtc.hrbm.business.domain.task.bo.PresetDataResultBo;
import kd.hdtc.hrbm.business.domain.task.tools.IMetadataDomainService;
import kd.hdtc.hrbm.common.msgEnum.BizModelMsgEnum;
import kd.hdtc.hrdbs.common.constants.QFilterConstants;
import kd.hdtc.hrdbs.common.util.ConvertUtils;
import kd.hdtc.hrdbs.common.util.ObjectUtils;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hdtc.hrdbs.common.util.platform.MetadataUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * @description: 生成升级记录相关服务
 */
public class BizModelRecordDomainServiceImpl implements IBizModelRecordDomainService {
    /**
     * 业务模型管理升级结果记录实体关联服务
     */
    IBizModelRecordEntityService iBizModelRecordEntityService = ServiceFactory.getService(IBizModelRecordEntityService.class);
    /**
     * 元数据domain服务
     */
    IMetadataDomainService iMetadataDomainService = ServiceFactory.getService(IMetadataDomainService.class);

    /**
     * 元数据动态生成预置数据服务
     */
    IMetaDataPresetDataDomainService metaDataPresetDataDomainService = ServiceFactory.createInstance(IMetaDataPresetDataDomainService.class);

    /**
     * 文件服务
     */
    IFilePackageDomainService iFilePackageDomainService = ServiceFactory.getService(IFilePackageDomainService.class);

    /**
     * 应用实体服务
     */
    IAppEntityService iAppEntityService = ServiceFactory.getService(IAppEntityService.class);

    /**
     * 逻辑实体Domain服务
     */
    ILogicEntityEntityService iLogicEntityEntityService = ServiceFactory.getService(ILogicEntityEntityService.class);

    /**
     * 业务模型发布
     */
    IBizModelPublishEntityService iBizModelPublishEntityService = ServiceFactory.getService(IBizModelPublishEntityService.class);
    /**
     * 表逻辑关联Domain服务
     */
    ILogicEntityRelEntityService logicEntityRelEntityService = ServiceFactory.getService(ILogicEntityRelEntityService.class);
    /**
     * 逻辑实体Domain服务
     */
    ILogicEntityEntityService logicEntityEntityService = ServiceFactory.getService(ILogicEntityEntityService.class);
    /**
     * 属性Domain服务
     */
    IPropEntityService propEntityService = ServiceFactory.getService(IPropEntityService.class);
    /**
     * 属性逻辑关联Domain服务
     */
    IPropRelPropService propRelPropService = ServiceFactory.getService(IPropRelPropService.class);
    /**
     * 扩展表管理domain服务
     */
    IExtCaseManageEntityService extCaseManageEntityService = ServiceFactory.getService(IExtCaseManageEntityService.class);

    /**
     * 表单元数据查询服务
     */
    HRBaseServiceHelper metaHelper = new HRBaseServiceHelper("bos_formmeta");
    /**
     * Shared logger; buildSqlEntryCollection warns here when an entity yields no preset SQL, and
     * the delete helpers log their progress.
     */
    private static final Log LOG = LogFactory.getLog(BizModelRecordDomainServiceImpl.class);
    /**
     * Fields loaded whenever a record is queried here; "result" holds the JSON that DataResultBo
     * parses, and "bizmodel" is read as a reference object by handleBizModelNeedDeleteData.
     */
    private static final String QUERY_FIELD = "bizmodel,result,modifier,modifytime";
    /**
     * Start of the primary-key filter passed to the preset-data service; callers append the ids
     * and the closing parenthesis, giving for example "fid in (1,2,3)".
     */
    private static final String Q_FILTER_STRING = "fid in (";
    /**
     * Joined after an entry primary-key alias by buildEntryFilter to form an entry-row filter.
     */
    private static final String ENTRY_Q_FILTER_STRING = " in (";
    private static final String SUFFIX_SQL = ".sql";
    private static final String SUFFIX_ZIP = ".zip";
    /**
     * The suffix and path pieces below make rollback names such as
     * "t_<number>_metadata_delete.sql" and file paths such as
     * "<app>/metadata/<app>_metadata_delete.sql".
     */
    private static final String META_DATA_SUFFIX = "_metadata";
    private static final String PRE_DATA_SUFFIX = "_preinsdata";
    private static final String ROLLBACK_NAME_SUFFIX = "_delete";
    private static final String PRE_INS_DATA_PATH = "/preinsdata/";
    private static final String META_DATA_PATH = "/metadata/";
    private static final String CANCEL_SCRIPT = "cancel_script";


    /**
     * Returns only the QUERY_FIELD columns of the record with the given id.
     */
    @Override
    public DynamicObject getBizModelRecordById(Long id) {
        // queryOne is given only an id filter, so at most one record is expected per id.
        return iBizModelRecordEntityService.queryOne(QUERY_FIELD, new QFilter("id", "=", id).toArray());
    }

    /**
     * Keeps one record per business model and base data type: it looks up the record by that pair,
     * reuses it or creates one, merges any previous results into the new ones and saves the merged
     * JSON, returning what the entity service's save returns.
     */
    @Override
    public Object saveBizModelRecord(BizModelRecordBo bizModelRecordBo) {
        // 查询参数构建
        QFilter basedataTypeQFilter = new QFilter("basedatatype", "=",
                bizModelRecordBo.getBaseDatatype());

        // Combined with the data-type filter, so a model with records of several data types only
        // matches the record of the requested type.
        QFilter biz = new QFilter("bizmodel", "=",
                bizModelRecordBo.getBizModelId());

        // 1、查询记录
        DynamicObject bizModelDy = iBizModelRecordEntityService.queryOne(QUERY_FIELD,
                basedataTypeQFilter.and(biz).toArray());

        // Holds the previous results; it stays empty when there is no stored record or its result
        // is blank, so the merge below then adds nothing.
        DataResultBo dataResultBo = new DataResultBo();
        // Both checks are needed: a record with an empty result string would fail or give nothing
        // to parse.
        if (!ObjectUtils.isEmpty(bizModelDy) && StringUtils.isNotEmpty(bizModelDy.getString("result"))) {
            // 1.1 若存在，则获取其result字段
            List<PresetDataResultBo> dataList = DataResultBo.analysisJsonToData(bizModelDy.getString("result"));
            // The same JSON string is parsed twice, once for preset-data entries and once for
            // metadata entries.
            List<MetadataDataResultBo> metaList = DataResultBo.analysisJsonToMeta(bizModelDy.getString("result"));

            //将数据存入包装类进行管理
            dataList.forEach(data -> dataResultBo.addPresetDataResultBo(data));
            // Each parsed entry is added one by one so the wrapper manages both lists for the
            // later merge.
            metaList.forEach(meta -> dataResultBo.addMetadataDataResultBoList(meta));
        }
        // The caller's new results are the merge target; the stored ones are folded into this
        // object, not the other way round.
        DataResultBo dataResultBoNew = bizModelRecordBo.getDataResultBo();
        DynamicObject dyn;
        // A null lookup means the pair has no record yet, so a fresh hrbm_bizmodelrecord object is
        // created; otherwise the loaded object is updated in place and saved over the old row.
        if (bizModelDy == null) {
            // 2.1 若不存在，则新建记录
            dyn = new DynamicObject(EntityMetadataCache.getDataEntityType("hrbm_bizmodelrecord"));
        } else {
            // 2.2 存在则与之前记录进行合并处理
            dyn = bizModelDy;
        }

        // 3、将升级结果更新入库
        dyn.set("bizmodel", bizModelRecordBo.getBizModelId());
        // The key fields are set on both paths, which fills them on a new object and keeps them on
        // a reused one.
        dyn.set("basedatatype", bizModelRecordBo.getBaseDatatype());
        // Modifier and modify time always reflect the current user and the moment of this save,
        // not the first upgrade.
        dyn.set("modifier", RequestContext.get().getCurrUserId());
        dyn.set("modifytime", new Date());
        // Must run before the result is serialized, or the stored results would be lost from the
        // saved JSON.
        dataResultBoNew.mergeDataResult(dataResultBo);
        dyn.set("result", dataResultBoNew.resultDataBoToJson());

        return iBizModelRecordEntityService.save(dyn);
    }


    /**
     * Builds an app-package download from the chosen records: it gathers their preset-data and
     * metadata entries, resolves the form metadata and business app of each entity, opens the
     * packaging form without a UI, and lets that form's confirm action produce the download URL.
     * It returns true when there is nothing to download or the flow ran, and false when no
     * metadata entity numbers or form metadata are found.
     */
    @Override
    public boolean downloadRecordByIds(List<Object> ids, IFormView view) {
        List<MetadataDataResultBo> metaList = new ArrayList<>(10);
        List<PresetDataResultBo> dataList = new ArrayList<>(10);
        getJsonInfoByRecords(ids, metaList, dataList);
        // Both lists empty means no record had a usable result; the tip is shown, the page cache
        // gets "0" under "datanumber", and true is returned.
        if (CollectionUtils.isEmpty(dataList) && CollectionUtils.isEmpty(metaList)) {
            view.showTipNotification(ResManager.loadKDString("暂无可下载数据。", "BizModelRecordDomainServiceImpl_0",
                    "hdtc-hrbm-business", new Object[0]));
            view.getPageCache().put("datanumber", "0");
            return true;
        }

        // 2、去重处理
        List<MetadataDataResultBo> dealMetaList = distinctMetaData(metaList);
        // 3、组织元数据内容
        List<String> entityNumberList = dealMetaList.stream().map(MetadataDataResultBo::getNumber).distinct().collect(Collectors.toList());
        // Records that carry only preset data reach this point with an empty list and return false
        // without building a package.
        if (CollectionUtils.isEmpty(entityNumberList)) {
            return false;
        }
        // Maps each metadata entity number to its form metadata row to learn which business app
        // owns it.
        DynamicObject[] metaDynamicObjects = metaHelper.query("bizappid,number", new QFilter("number", "in", entityNumberList).toArray());
        // None of the recorded entity numbers has form metadata, so there is nothing to package.
        if (metaDynamicObjects == null || metaDynamicObjects.length == 0) {
            return false;
        }
        // Distinct app ids in query order; the whole list is later stored as the selected apps.
        List<String> bizAppIdList = Arrays.stream(metaDynamicObjects).map(dyc -> dyc.getString("bizappid")).distinct().collect(Collectors.toList());
        // The packaging form is opened for the first app id found; other apps still reach the form
        // through the selected-app list and their own tree entries.
        String bizAppId = bizAppIdList.stream().findFirst().orElse("");
        if (bizAppIdList.size() > 0) {
            bizAppId = bizAppIdList.get(0);
        }
        // Groups the form metadata rows by app id so each app gets its own tree JSON below.
        Map<String, List<DynamicObject>> metaListMap = Arrays.asList(metaDynamicObjects).stream().collect(Collectors.groupingBy(t -> t.getString("bizappid")));
        // Preset-data entity numbers are resolved to app ids separately, because they can differ
        // from the metadata entities.
        List<String> preInsDataNumberList = dataList.stream().map(PresetDataResultBo::getNumber).distinct().collect(Collectors.toList());
        // If several rows share a number, the loop keeps the app id of the last one.
        DynamicObject[] dynamicObjects = metaHelper.query("bizappid,number", new QFilter("number", "in", preInsDataNumberList).toArray());
        Map<String, String> bizAppIdMap = new HashMap<>(16);
        for (DynamicObject object : dynamicObjects) {
            bizAppIdMap.put(object.getString("number"), object.getString("bizappid"));
        }
        // Configures the packaging form for the first app before creating the view.
        FormShowParameter parameter = buildMadeAppPackInfo(bizAppId);

        // The view is created from the parameter and never shown; the page cache must be
        // registered before initialize so the view and its plugin can read and write cache values.
        IFormView newView = parameter.createView();
        newView.addService(IPageCache.class, new PageCache(""));
        newView.initialize(parameter);

        // The model is taken from the new view so the dummy data object below becomes its data.
        IDataModel dataModel = newView.getModel();
        // A detached data object of the packaging entity carries the SQL entries; patchchecked is
        // set to true on it together with the entries.
        DynamicObject dyn = new DynamicObject(MetadataServiceHelper.getDataEntityType("bos_devp_madeapppack_inh1"));
        DynamicObjectCollection sqlEntryCollection = buildSqlEntryCollection(dataList, dyn, bizAppIdMap);
        dyn.set("sqlentryentity", sqlEntryCollection);
        dyn.set("patchchecked", true);
        // 输入一个虚拟主数据
        dataModel.createNewData(dyn);
        // The selected app ids are stored as a JSON array under "selectappids".
        newView.getPageCache().put("selectappids", SerializationUtils.toJsonString(bizAppIdList));
        // Each app id is a cache key whose value is that app's metadata tree JSON.
        metaListMap.entrySet().stream().forEach(entry -> newView.getPageCache().put(entry.getKey(), buildMetaTreeInfo(newView, entry.getKey(), metaListMap)));
        // The click must happen after the data and cache are ready, because the confirm handler
        // reads them.
        click(newView, view);
        // The headless view is closed once the URL has been handed to the caller's view.
        newView.close();
        return true;
    }

    /**
     * Wires a BizAppDeployTreePlugin to the headless view, clicks its "infoconfirm" button, then
     * reads the view's queued actions. The first action whose "a" is "openUrl" has the first
     * element of its "p" list opened as a URL in the caller's view; if none matches, nothing is
     * opened.
     */
    private void click(IFormView newView, IFormView view) {
        BizAppDeployTreePlugin plugin = new BizAppDeployTreePlugin();
        plugin.setView(newView);
        // Registering the listener before the click lets the plugin handle it.
        plugin.addClickListeners(new String[] {"infoconfirm"});
        Button button = newView.getControl("infoconfirm");
        button.click();
        List<Object> objectList = newView.getActionResult();
        for (Object obj : objectList) {
            Map<String, Object> map = (Map<String, Object>) obj;
            // Each action is read as a map with "a" naming the action and "p" holding its
            // parameters.
            if (map.get("a").equals("openUrl")) {
                String url = (String) ((List<Object>) map.get("p")).get(0);
                view.openUrl(url);
                break;
            }
        }

    }

    /**
     * Adds a root node to the form's "treeviewap" tree and returns the app's tree JSON: the app
     * node with parent "rootnode", a menu child "<app>#app_menu##menu", and one
     * "<app>#<formId>_page" child per distinct form metadata id.
     */
    private String buildMetaTreeInfo(IFormView view, String bizAppId, Map<String, List<DynamicObject>> metaListMap) {
        TreeView leftTree = view.getControl("treeviewap");
        TreeNode root = new TreeNode("", "rootnode", "rootnode");

        leftTree.addNode(root);
        JSONArray jsonArray = new JSONArray();

        // The grouping map always contains this app id, because the caller iterates that same
        // map's keys.
        List<String> entityNumberList = metaListMap.get(bizAppId).stream().map(m -> m.getString("number")).collect(Collectors.toList());
        DynamicObject[] bosEntities = iMetadataDomainService.getBosFormMetaByEntityNumbers(entityNumberList);
        // A set, so one form id produces only one page child even if rows repeat.
        Set<String> idList = Arrays.stream(bosEntities).map(it -> it.getString("id")).collect(Collectors.toSet());
        JSONObject appChildren = new JSONObject();
        appChildren.put("id", bizAppId + "#" + "app_menu" + "##menu");
        appChildren.put("parentid", bizAppId);
        jsonArray.add(appChildren);
        for (String id : idList) {
            JSONObject children = new JSONObject();
            // For app "A1" and form id "F9" the child id becomes "A1#F9_page".
            children.put("id", bizAppId + "#" + id + "_page");
            children.put("parentid", bizAppId);
            jsonArray.add(children);
        }

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("children", jsonArray);
        jsonObject.put("id", bizAppId);
        jsonObject.put("parentid", "rootnode");
        return jsonObject.toJSONString();
    }

    /**
     * Builds the packaging form's SQL entry rows, one per preset-data entry that produced SQL and
     * has a resolved app. For each entry the ids are cut into chunks of at most 10000, each chunk
     * becomes a "fid in (...)" filter, and the preset-data SQL for all chunks is joined, written
     * to a file and linked by URL.
     */
    private DynamicObjectCollection buildSqlEntryCollection(List<PresetDataResultBo> dataList, DynamicObject dynamicObject, Map<String, String> map) {
        String contextUrl = UrlService.getDomainContextUrl();
        Map<String, EntityType> sqlEntityType = MetadataServiceHelper.getDataEntityType("bos_devp_madeapppack_inh1").getAllEntities();
        EntityType sqlEntryEntityType = sqlEntityType.get("sqlentryentity");
        // The new entries belong to the given parent object, which receives this collection under
        // "sqlentryentity".
        DynamicObjectCollection queryEntityEntryCollection = new DynamicObjectCollection(sqlEntryEntityType, dynamicObject);
        // Per-number counters for getFileName, so repeated numbers in one export get distinct file
        // names.
        Map<String, Integer> indexMap = new HashMap<>(16);

        for (PresetDataResultBo dataBo : dataList) {
            MainEntityType entityType = MetadataUtils.getMainEntityType(dataBo.getNumber());
            StringBuilder metePreInsDataSb = new StringBuilder();
            if (CollectionUtils.isNotEmpty(dataBo.getIdList())) {
                List<Object> allIdList = dataBo.getIdList();
                int total = allIdList.size();
                // Rounds up: 25000 ids give (25000+9999)/10000 = 3 chunks of 10000, 10000 and
                // 5000.
                int size = (allIdList.size() + 9999) / 10000;
                for (int i = 0; i < size; i++) {
                    int startIndex = i * 10000;
                    int nexIndex = i * 10000 + 10000;
                    // The last chunk stops at the list size; for 25000 ids the third chunk is
                    // 20000 to 25000.
                    int endIndex = nexIndex > total ? total : nexIndex;
                    // subList is a view of the id list, used only to build the filter text.
                    List<Object> idList = allIdList.subList(startIndex, endIndex);
                    //设置过滤条件
                    String simpleName = entityType.getPrimaryKey().getPropertyType().getSimpleName();
                    StringBuilder sqlSb = new StringBuilder();
                    // Long primary keys are listed bare, as in "fid in (1,2)"; any other key type
                    // is quoted, as in "fid in ('a','b')".
                    if ("long".equals(simpleName)) {
                        sqlSb.append(Q_FILTER_STRING).append(Joiner.on(',').join(idList)).append(')');
                    } else {
                        sqlSb.append(Q_FILTER_STRING).append("'").append(Joiner.on(',').join(idList).replace(",", "','")).append("'").append(')');
                    }
                    // Each chunk's SQL is appended, so one file holds the SQL for all chunks of
                    // the entity.
                    metePreInsDataSb.append(metaDataPresetDataDomainService.getPresetDataString((dataBo.getNumber()), sqlSb.toString()));
                }
            }
            // An empty builder means no ids or no SQL came back, which is logged instead of
            // producing an entry.
            if (metePreInsDataSb.length() > 0) {
                DynamicObject queryEntityEntry = new DynamicObject(sqlEntryEntityType);
                String fileName = getFileName(dataBo.getNumber(), indexMap) + SUFFIX_SQL;
                queryEntityEntry.set("sqlname", fileName);
                // The app reference is built from the map of entity number to app id; an entry
                // whose app id is empty is not added.
                DynamicObject sqlAppObj = new DynamicObject(MetadataUtils.getMainEntityType("bos_devportal_bizapp"));
                sqlAppObj.set("id", map.get(dataBo.getNumber()));
                if (!ObjectUtils.isEmpty(sqlAppObj.getPkValue())) {
                    queryEntityEntry.set("sqlapp", sqlAppObj);
                    queryEntityEntry.set("dbtype", "KSQL");
                    queryEntityEntry.set("sqlfiletype", "preinsdata");
                    // The SQL text is stored under "<bizAppNumber>/preinsdata/<fileName>", and the
                    // returned path is prefixed with the domain context URL to form the download
                    // link.
                    String presetPath = iFilePackageDomainService.getPresetPath(metePreInsDataSb.toString(), entityType.getBizAppNumber() + PRE_INS_DATA_PATH + fileName);
                    queryEntityEntry.set("urlpath", contextUrl + presetPath);
                    queryEntityEntryCollection.add(queryEntityEntry);
                }
            } else {
                LOG.warn("has no data to export,number:{}", dataBo.getNumber());
            }
        }
        return queryEntityEntryCollection;
    }

    /**
     * Gives unique names for repeated numbers. The first call for a number returns it unchanged
     * and stores a counter; each later call returns the number plus "_" and the stored counter,
     * then raises the counter by one.
     */
    private String getFileName(String number, Map<String, Integer> indexMap) {
        Integer info = indexMap.get(number);
        if (info != null) {
            StringBuilder stringBuilder = new StringBuilder();
            indexMap.put(number, ConvertUtils.toInt(info) + 1);
            return stringBuilder.append(number).append('_').append(info).toString();
        } else {
            indexMap.put(number, ConvertUtils.toInt(info) + 1);
            return number;
        }
    }

    /**
     * Sets the packaging form, the devportal app and the bizappid custom parameter, and loads the
     * form config from the metadata cache, which the view needs before createView.
     */
    private FormShowParameter buildMadeAppPackInfo(String bizAppId) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("bos_devp_madeapppack_inh1");
        parameter.setAppId("devportal");
        parameter.setCustomParam("bizappid", bizAppId);
        FormConfig config = FormMetadataCache.getFormConfig(parameter.getFormId());
        parameter.setFormConfig(config);
        return parameter;
    }

    /**
     * 根据编码去重
     *
     * @param metaList
     * @return
     */
    private List<MetadataDataResultBo> distinctMetaData(List<MetadataDataResultBo> metaList) {
        if (CollectionUtils.isNotEmpty(metaList)) {
            // Keeps one entry per number; on a duplicate the later entry wins, and the result
            // order follows the map, not the input.
            Map<String, MetadataDataResultBo> map = metaList.stream().collect(Collectors.toMap(MetadataDataResultBo::getNumber, kk -> kk, (v1, v2) -> v2));
            return new ArrayList<>(map.values());
        }
        // A null or empty list is returned as it is.
        return metaList;
    }

    /**
     * 根据记录ID组织元数据包装类以及预置数据包装类
     *
     * @param ids:记录id
     * @param metaList
     * @param dataList
     */
    private void getJsonInfoByRecords(List<Object> ids, List<MetadataDataResultBo> metaList, List<PresetDataResultBo> dataList) {
        // 根据id查询所有记录
        DynamicObject[] records = iBizModelRecordEntityService.query(QUERY_FIELD, new QFilter("id", "in", ids).toArray());
        // Appends to the caller's lists; records with an empty result are skipped, and duplicates
        // across records are kept.
        for (DynamicObject record : records) {
            String result = record.getString("result");
            if (!HRStringUtils.isEmpty(result)) {
                // 解析为元数据信息包装类
                dataList.addAll(DataResultBo.analysisJsonToData(result));
                metaList.addAll(DataResultBo.analysisJsonToMeta(result));
            }
        }

    }

    /**
     * Resolves business model publish ids to upgrade record ids. Each publish row names a cloud or
     * app, those give enabled apps, the apps give logic entities, and records whose bizmodel is
     * one of those entities are returned with duplicates removed. An empty step at any stage
     * returns an empty list.
     */
    @Override
    public List<Object> getBizModelRecordIdsByIds(List<Object> ids) {
        List<Object> bizModelRecordIdList = new ArrayList<>(10);
        // 业务模型发布数据
        DynamicObject[] modelPublishObjects = iBizModelPublishEntityService.query("itemclasstype,itemclass", new QFilter[] {new QFilter("id", "in", ids)});
        if (ArrayUtils.isEmpty(modelPublishObjects)) {
            return bizModelRecordIdList;
        }
        Set<String> cloudNumberList = new HashSet<>(10);
        Set<String> appNumberList = new HashSet<>(10);
        for (DynamicObject bizModelPublishDyn : modelPublishObjects) {
            DynamicObject itemClassDynObj = bizModelPublishDyn.getDynamicObject("itemclass");
            // Publish rows without an item class are ignored.
            if (itemClassDynObj == null) {
                continue;
            }
            // Only "hrbm_cloud" and "hrbm_app" item class types are used; other types add nothing.
            if ("hrbm_cloud".equals(bizModelPublishDyn.getString("itemclasstype"))) {
                cloudNumberList.add(itemClassDynObj.getString("number"));
            } else if ("hrbm_app".equals(bizModelPublishDyn.getString("itemclasstype"))) {
                appNumberList.add(itemClassDynObj.getString("number"));
            }
        }
        // 应用信息
        QFilter cloudNumberQFilter = new QFilter("cloud.number", "in", cloudNumberList);
        // Apps are matched either by their cloud's number or by their own number, and the enabled
        // filter is then added.
        cloudNumberQFilter.or(new QFilter("number", "in", appNumberList));
        DynamicObject[] appObjects = iAppEntityService.query("id,number", new QFilter[] {cloudNumberQFilter.and(QFilterConstants.Q_ENABLE)});
        if (ArrayUtils.isEmpty(appObjects)) {
            return bizModelRecordIdList;
        }
        // App ids are read as longs and deduplicated before the logic-entity query.
        List<Object> appIdList = Arrays.stream(appObjects).map(dyc -> dyc.getLong("id")).distinct().collect(Collectors.toList());

        // 业务模型
        DynamicObject[] logicEntityObjects = iLogicEntityEntityService.query("id", new QFilter[] {new QFilter("bizobj.app", "in", appIdList)});
        if (ArrayUtils.isEmpty(logicEntityObjects)) {
            return bizModelRecordIdList;
        }
        List<Object> logicEntityIdList = Arrays.stream(logicEntityObjects).map(dyc -> dyc.get("id")).distinct()
                .collect(Collectors.toList());

        QFilter bizModelIdFilter = new QFilter("bizmodel", "in", logicEntityIdList);
        DynamicObject[] bizModelRecordObjects = iBizModelRecordEntityService.query("id", new QFilter[] {bizModelIdFilter});
        if (ArrayUtils.isEmpty(bizModelRecordObjects)) {
            return bizModelRecordIdList;
        }
        return Arrays.stream(bizModelRecordObjects).map(dyc -> dyc.get("id")).distinct().collect(Collectors.toList());
    }

    /**
     * Builds a zip of rollback SQL for the chosen records and returns the result of compress.
     * Metadata rollback SQL is grouped per business app number into
     * "<app>/metadata/<app>_metadata_delete.sql", preset-data rollback into
     * "<app>/preinsdata/<app>_preinsdata_delete.sql", and every file path is then compressed into
     * one archive.
     */
    @Override
    public boolean downloadRollbackStrByIds(List<Object> ids, IFormView view) {
        List<MetadataDataResultBo> metaList = new ArrayList<>(10);
        List<PresetDataResultBo> dataList = new ArrayList<>(10);
        getJsonInfoByRecords(ids, metaList, dataList);

        // 添加基础数据-升级记录数据
        dataList.add(new PresetDataResultBo("hrbm_bizmodelrecord", ids));

        // 处理需要删除的预置数据-属性、逻辑实体
        handleBizModelNeedDeleteData(ids, dataList);


        if (CollectionUtils.isEmpty(dataList) && CollectionUtils.isEmpty(metaList)) {
            view.showTipNotification(BizModelMsgEnum.NO_FILE_DOWNLOAD.get());
            return true;
        }
        // 组织好回滚内容
        List<MetadataDataResultBo> dealMetaList = distinctMetaData(metaList);
        List<String> entityNumberList = dealMetaList.stream().map(MetadataDataResultBo::getNumber).distinct().collect(Collectors.toList());
        // Form metadata rows for the distinct metadata entity numbers; each row supplies number,
        // id and bizappid.
        DynamicObject[] metas = iMetadataDomainService.getBosFormMetaByEntityNumbers(entityNumberList.stream().collect(Collectors.toList()));
        Set<String> metaDataIds = Arrays.stream(metas).map(it -> it.getString("bizappid")).collect(Collectors.toSet());
        DynamicObject[] bizApps = iMetadataDomainService.getBosFormBizAppNumberByBizAppIds(metaDataIds);
        // Maps app id to app number so the SQL can be grouped by app number.
        Map<String, String> bizAppMap = Arrays.stream(bizApps).collect(Collectors.toMap(it -> it.getString("id"), it -> it.getString("number")));
        List<String> rollbackPathList = new ArrayList<>(10);
        Map<String, List<String>> bizAppAndSqlResultMap = Maps.newHashMapWithExpectedSize(metaDataIds.size());
        Arrays.stream(metas).forEach(it -> {
            String metaRollbackContentString = metaDataPresetDataDomainService.getMetaRollbackContentString(it.getString("number"), it.getString("id"));
            // For entity number "abc" the section header names "t_abc_metadata_delete.sql".
            String tableStr = new StringBuilder().append("t_").append(it.getString("number")).append(META_DATA_SUFFIX).append(ROLLBACK_NAME_SUFFIX).append(SUFFIX_SQL).toString();
            // Sections of entities in the same app collect in one list, which becomes one file.
            List<String> sqlResultList = bizAppAndSqlResultMap.computeIfAbsent(bizAppMap.get(it.getString("bizappid")), k -> new ArrayList<>());
            sqlResultList.add(sqlResultStr(tableStr, metaRollbackContentString));
        });
        for (Map.Entry<String, List<String>> rollbackSqlMap : bizAppAndSqlResultMap.entrySet()) {
            List<String> sqlList = rollbackSqlMap.getValue();
            // Sections are joined in list order and written once per app.
            rollbackPathList.add(iFilePackageDomainService.createFileByString(sqlResultStr(sqlList), new StringBuilder().append(rollbackSqlMap.getKey()).append(META_DATA_PATH).append(rollbackSqlMap.getKey()).append(META_DATA_SUFFIX).append(ROLLBACK_NAME_SUFFIX).append(SUFFIX_SQL).toString()));
        }
        // A fresh counter map, so section names repeat the numbering scheme of getFileName for
        // this export only.
        Map<String, Integer> indexMap = new HashMap<>(16);
        Map<String, List<String>> bizAppAndDataResultMap = Maps.newHashMapWithExpectedSize(dataList.size());
        dataList.forEach(it -> {
            MainEntityType entityType = MetadataServiceHelper.getDataEntityType(it.getNumber());
            //设置过滤条件
            StringBuilder sb = new StringBuilder();
            // Entries without ids produce no section.
            if (CollectionUtils.isEmpty(it.getIdList())) {
                return;
            }
            // The rollback filter does not chunk ids. Ids are quoted unless the primary key is a long.
            if ("long".equals(entityType.getPrimaryKey().getPropertyType().getSimpleName())) {
                sb.append(Q_FILTER_STRING).append(Joiner.on(',').join(it.getIdList())).append(')');
            } else {
                sb.append(Q_FILTER_STRING).append("'").append(Joiner.on("','").join(it.getIdList())).append("'").append(')');
            }
            String metePreInsDataString = "";
            List<PresetDataResultBo> subDataList = it.getSubDataList();
            // With sub-lists only the named entry rows are rolled back, using per-entry filters;
            // otherwise whole rows matching the id filter are.
            if (CollectionUtils.isNotEmpty(it.getSubDataList())) {
                // 获取分录位置
                Map<String, String> entryQFilter = buildEntryFilter(entityType, subDataList);
                metePreInsDataString = metaDataPresetDataDomainService.getPresetDataRollbackStringOnlyEntry(it.getNumber(), sb.toString(), entryQFilter);
            } else {
                metePreInsDataString = metaDataPresetDataDomainService.getPresetDataRollbackString(it.getNumber(), sb.toString());
            }
            // The second entry for number "abc" gets a header naming
            // "t_abc_<counter>_preinsdata_delete.sql", keeping section names distinct.
            String tableStr = new StringBuilder().append("t_").append(getFileName(it.getNumber(), indexMap)).append(PRE_DATA_SUFFIX).append(ROLLBACK_NAME_SUFFIX).append(SUFFIX_SQL).toString();
            // Preset data is grouped by the entity's own app number, not by the app of the
            // metadata.
            List<String> sqlResultList = bizAppAndDataResultMap.computeIfAbsent(entityType.getBizAppNumber(), k -> new ArrayList<>());
            sqlResultList.add(sqlResultStr(tableStr, metePreInsDataString));
        });
        for (Map.Entry<String, List<String>> rollbackDataMap : bizAppAndDataResultMap.entrySet()) {
            List<String> sqlList = rollbackDataMap.getValue();
            rollbackPathList.add(iFilePackageDomainService.createFileByString(sqlResultStr(sqlList), new StringBuilder().append(rollbackDataMap.getKey()).append(PRE_INS_DATA_PATH).append(rollbackDataMap.getKey()).append(PRE_DATA_SUFFIX).append(ROLLBACK_NAME_SUFFIX).append(SUFFIX_SQL).toString()));
        }

        // Name is "cancel_script" plus a yyyyMMddHHmmss timestamp plus ".zip", so exports made in
        // different seconds get different names.
        String fileName = CANCEL_SCRIPT + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + SUFFIX_ZIP;
        return iFilePackageDomainService.compress(rollbackPathList, fileName, view);
    }

    @Override
    public void deleteByBizModelId(Long bizModelId) {
        // Only records of type "hrbm_logicentity" for the model are considered, and only the first
        // one found is used.
        QFilter qFilter = new QFilter("basedatatype", "=", "hrbm_logicentity");
        qFilter.and("bizmodel", "=", bizModelId);
        List<DynamicObject> list = iBizModelRecordEntityService.queryOriginalList("result", qFilter.toArray());
        if (CollectionUtils.isEmpty(list)) {
            return;
        }
        String result = list.get(0).getString("result");
        List<PresetDataResultBo> dataList = DataResultBo.analysisJsonToData(result);
        List<MetadataDataResultBo> metaList = DataResultBo.analysisJsonToMeta(result);

        // Preset data is deleted before metadata; both lists come from the same stored JSON.
        deletePresetData(dataList);
        deleteMetadataData(metaList);
    }

    /**
     * Deletes each recorded metadata entity by number, in list order, passing false as the second
     * argument.
     */
    private void deleteMetadataData(List<MetadataDataResultBo> metaList) {
        if (CollectionUtils.isEmpty(metaList)) {
            return;
        }
        LOG.info("deleteMetadataData start");
        // 处理元数据
        for (MetadataDataResultBo data : metaList) {
            iMetadataDomainService.deleteMetadata(data.getNumber(), false);
            LOG.info("deleteMetadataData delete DynamicObject:{} end", data.getNumber());
        }
    }

    /**
     * Deletes recorded preset data. An entry with no sub-lists deletes its rows by id; an entry
     * with sub-lists keeps the rows and removes only the listed entry rows, then saves. Entries
     * with no number or no ids are skipped.
     */
    private void deletePresetData(List<PresetDataResultBo> dataList) {
        if (CollectionUtils.isEmpty(dataList)) {
            return;
        }
        LOG.info("deletePresetData start");

        // 处理基础数据
        for (PresetDataResultBo data : dataList) {
            String number = data.getNumber();
            List<Object> ids = data.getIdList();
            if (HRStringUtils.isEmpty(number) || CollectionUtils.isEmpty(ids)) {
                continue;
            }

            HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(number);
            List<PresetDataResultBo> subDataList = data.getSubDataList();
            if (CollectionUtils.isEmpty(subDataList)) {
                hrBaseServiceHelper.delete(ids.toArray(new Object[0]));
                continue;
            }

            // Sub-list numbers that are not entry properties of the entity are ignored; if none
            // remain, the rows are left untouched.
            DynamicObjectType type = EntityMetadataCache.getDataEntityType(number);
            DataEntityPropertyCollection props = type.getProperties();
            // 获取需要变更属性
            Set<String> finalProp = new HashSet<>(subDataList.size());
            Set<String> propSelect = subDataList.stream()
                    .map(PresetDataResultBo::getNumber).collect(Collectors.toSet());
            for (IDataEntityProperty property : props) {
                if (propSelect.contains(property.getName()) && property instanceof EntryProp) {
                    finalProp.add(property.getName());
                }
            }
            if (CollectionUtils.isEmpty(finalProp)) {
                continue;
            }

            DynamicObject[] dynList = hrBaseServiceHelper.loadDynamicObjectArray(ids.toArray(new Object[0]));
            // Sub-lists sharing one entry name are grouped so their ids are combined per entry.
            Map<String, List<PresetDataResultBo>> subDataMap = subDataList.stream().collect(Collectors.groupingBy(PresetDataResultBo::getNumber));
            for (DynamicObject dyn : dynList) {
                finalProp.forEach(prop -> removeEntryPropData(prop, subDataMap, dyn));
            }
            // One save per entity, after all loaded rows have had their entry rows removed.
            hrBaseServiceHelper.save(dynList);
        }

    }

    /**
     * Removes from the row's entry collection every entry row whose id is in the sub-lists for
     * that entry. Ids are compared as strings, so a recorded 123 matches an entry row id "123".
     * Nothing happens when no ids are recorded or the collection is empty.
     */
    private void removeEntryPropData(String prop, Map<String, List<PresetDataResultBo>> subDataMap, DynamicObject dyn) {
        List<PresetDataResultBo> subList = subDataMap.get(prop);
        if (CollectionUtils.isEmpty(subList)) {
            return;
        }
        List<Object> subData = Lists.newArrayListWithCapacity(10);
        subList.forEach(sub -> {
            if (!CollectionUtils.isEmpty(sub.getIdList())) {
                subData.addAll(sub.getIdList());
            }
        });

        DynamicObjectCollection collectionData = dyn.getDynamicObjectCollection(prop);
        if (CollectionUtils.isEmpty(subData) || CollectionUtils.isEmpty(collectionData)) {
            return;
        }
        Set<String> subDataVal = subData.stream().map(String::valueOf).collect(Collectors.toSet());
        collectionData.removeIf(dy -> subDataVal.contains(dy.getString("id")));
    }

    private void handleBizModelNeedDeleteData(List<Object> ids, List<PresetDataResultBo> dataList) {
        // 根据id查询所有记录
        DynamicObject[] recordsArr = iBizModelRecordEntityService.query(QUERY_FIELD, new QFilter("id", "in", ids).toArray());
        
        // 逻辑实体
        List<Object> logicEntityIdList = Arrays.stream(recordsArr).map(record -> record.getDynamicObject("bizmodel"))
                .filter(Objects::nonNull)
                .map(bizmodel -> bizmodel.get("id")).collect(Collectors.toList());
        DynamicObject[] logicEntityArr = logicEntityEntityService.query("id,isv", new QFilter("id", "in", logicEntityIdList).toArray());
        List<Object> isvList = Lists.newArrayListWithCapacity(10);
        List<Object> notCurIsvList = Lists.newArrayListWithCapacity(10);
        // Logic entities of the current ISV are rolled back fully; those of other ISVs only lose
        // the properties owned by the current ISV.
        String curIsv = ISVService.getISVInfo().getId();
        Arrays.stream(logicEntityArr).forEach(logic -> {
            Object id = logic.get("id");
            if (HRStringUtils.equals(logic.getString("isv"), curIsv)) {
                isvList.add(id);
            } else {
                notCurIsvList.add(id);
            }
        });
        //处理本isv逻辑实体数据
        handlePropNeedDeleteData(dataList, isvList, true);
        //处理非本isv逻辑实体数据
        handlePropNeedDeleteData(dataList, notCurIsvList, false);

        // 逻辑实体的扩展表
        DynamicObject[] result = extCaseManageEntityService.query("id", new QFilter("bizmodel", "in", logicEntityIdList).toArray());
        List<Object> extCaseManageEntityIdList = Arrays.stream(result).map(rel -> rel.get("id")).collect(Collectors.toList());
        if (CollectionUtils.isNotEmpty(extCaseManageEntityIdList)) {
            dataList.add(new PresetDataResultBo("hrbm_extcasemanage", extCaseManageEntityIdList));
        }
    }

    /**
     * Adds the data to roll back for one group of logic entities. For the current ISV it adds the
     * entities and their table relations; for others it narrows the property query to properties
     * of the current ISV. In both cases enabled properties and relations whose source is one of
     * those properties are added.
     */
    private void handlePropNeedDeleteData(List<PresetDataResultBo> dataList, List<Object> logicEntityIdList, boolean isCurIsv) {
        // Built before the branch because the other-ISV branch adds the ISV condition to this same
        // filter.
        QFilter logicEntityIdFilter = new QFilter("logicentity", "in", logicEntityIdList);
        if (isCurIsv) {
            if (CollectionUtils.isNotEmpty(logicEntityIdList)) {
                dataList.add(new PresetDataResultBo("hrbm_logicentity", logicEntityIdList));
            }
            // 表逻辑关联
            DynamicObject[] logicEntityRelArr = logicEntityRelEntityService.query("id",
                    new QFilter("logicentity", "in", logicEntityIdList).toArray());
            List<Object> logicEntityRelIdList = Arrays.stream(logicEntityRelArr).map(rel -> rel.get("id")).collect(Collectors.toList());
            if (CollectionUtils.isNotEmpty(logicEntityRelIdList)) {
                dataList.add(new PresetDataResultBo("hrbm_logicentityrel", logicEntityRelIdList));
            }
        } else {
            // 非本isv的逻辑实体只处理本isv的属性
            logicEntityIdFilter.and(new QFilter("isv", "=", ISVService.getISVInfo().getId()));
        }
        // 属性
        DynamicObject[] propIdArr = propEntityService.query("id", logicEntityIdFilter.and(QFilterConstants.Q_ENABLE).toArray());
        List<Object> propIdList = Arrays.stream(propIdArr).map(rel -> rel.get("id")).collect(Collectors.toList());
        if (CollectionUtils.isNotEmpty(propIdList)) {
            dataList.add(new PresetDataResultBo("hrbm_prop", propIdList));
        }
        // 属性逻辑关联
        DynamicObject[] propRelIdArr = propRelPropService.query("id", new QFilter("sourceprop", "in", propIdList).toArray());
        List<Object> propRelIdList = Arrays.stream(propRelIdArr).map(rel -> rel.get("id")).collect(Collectors.toList());
        if (CollectionUtils.isNotEmpty(propRelIdList)) {
            dataList.add(new PresetDataResultBo("hrbm_proprel", propRelIdList));
        }
    }

    /**
     * Wraps content in a section: a dashed line naming the file, a newline, then the rollback
     * text, as in "---- t_abc_metadata_delete.sql ----" followed by the SQL.
     */
    private String sqlResultStr(String tableStr, String RollbackContentString) {
        StringBuilder stringBuilder = new StringBuilder("--------------------------------------------- ");
        stringBuilder.append(tableStr);
        stringBuilder.append(" ---------------------------------------------").append("\n");
        stringBuilder.append(RollbackContentString);
        return stringBuilder.toString();
    }

    /**
     * Joins sections in list order with nothing between them, since each section starts with its
     * own header.
     */
    private String sqlResultStr(List<String> sqlList) {
        StringBuilder stringBuilder = new StringBuilder();
        for (String sqlResult : sqlList) {
            stringBuilder.append(sqlResult);
        }
        return stringBuilder.toString();
    }

    /**
     * Builds one filter per entry property, keyed by entry name, in the form "<entry key alias> in
     * (<ids>)", so ids 5 and 6 give "<alias> in (5,6)". Sub-list names that are not entry
     * properties are skipped, and ids are never quoted.
     */
    private Map<String, String> buildEntryFilter(MainEntityType entityType, List<PresetDataResultBo> subDataList) {
        Map<String, String> filters = new HashMap<>(subDataList.size());
        for (PresetDataResultBo bo : subDataList) {
            String entryNumber = bo.getNumber();
            DynamicProperty type = entityType.getProperty(entryNumber);
            if (type == null || !(type instanceof EntryProp)) {
                continue;
            }
            EntryProp entryType = (EntryProp) type;
            String entryId = entryType.getDynamicCollectionItemPropertyType().getPrimaryKey().getAlias();
            StringBuilder sb = new StringBuilder();
            sb.append(entryId).append(ENTRY_Q_FILTER_STRING).append(Joiner.on(',').join(bo.getIdList())).append(')');
            filters.put(entryNumber, sb.toString());
        }

        return filters;
    }

}
