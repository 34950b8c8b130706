/*
 * Works out which snapshot cadre roster entity number belongs to a business entity, registers it,
 * and turns a report configuration's snapshot entries into a SnapReportEntityInfo.
 * getSnapReportEntityInfo calls getSnapCadreRosterEntityNumber, which reads the roster
 * configuration and may save a new mapping through addRosterEntityToConf. The preset group-name
 * map then gives the prefix for every field name. getPublishCadreFileType is a separate lookup
 * against the page-group registration entity.
 */
package kd.hdtc.hrbm.business.domain.task.impl.sihc;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.common.metadatafield.FieldTypeEnum;
import kd.hdtc.hrbm.business.domain.extcase.entity.sihc.IRosterCnfEntityService;
import kd.hdtc.hrbm.business.domain.task.impl.sihc.bo.SnapReportEntityInfo;
import kd.hdtc.hrbm.business.domain.task.impl.sihc.bo.SnapReportFieldInfo;
import kd.hdtc.hrdbs.business.entity.CommonEntityServiceFactory;
import kd.hdtc.hrdbs.common.util.platform.MetadataUtils;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 干部花名册快照报表辅助类
 *
 */
public class SnapCadreRosterHelper {

    /**
     * 获取干部花名册实体编码
     * 优先使用已配置的实体；否则去掉APP前缀后拼接soebs_rost前缀，
     * 先使用soebs_rost**，若重复了则使用soebs_rost**a、soebs_rost**b、soebs_rost**c、...
     *
     * @param bizEntityNumber 业务实体编码
     * @return 干部花名册实体编码
     */
    public static String getSnapCadreRosterEntityNumber(String bizEntityNumber) {
        // The whole configuration is loaded once, so the lookup by business entity and the
        // containsValue duplicate checks below all run against the same set of existing mappings.
        IRosterCnfEntityService rosterConfService = ServiceFactory.getService(IRosterCnfEntityService.class);
        Map<String, String> rosterConfigMap = rosterConfService.queryAllRosterConfig();
        String rosterEntityNum = rosterConfigMap.get(bizEntityNumber);
        if (HRStringUtils.isNotEmpty(rosterEntityNum)) {
            return rosterEntityNum;
        }
        // Drops everything up to and including the first underscore; with no underscore, indexOf
        // gives -1 and the whole number is kept. For example hrpi_percre becomes percre, and the
        // candidate is soebs_rostpercre, which has 16 characters.
        String noAppEntityNum = bizEntityNumber.substring(bizEntityNumber.indexOf("_") + 1);
        String soebsEntityNum = "soebs_rost" + noAppEntityNum;
        // 确保不超24个字符
        String newRosterEntityNum = soebsEntityNum.length() <= 24 ? soebsEntityNum : soebsEntityNum.substring(0, 24);
        // A candidate is free only if no metadata entity with that number exists and no business
        // entity is already mapped to it. When it is free, the mapping is saved before returning,
        // so later calls take the early return above.
        if (!MetadataUtils.isExist(newRosterEntityNum) && !rosterConfigMap.containsValue(newRosterEntityNum)) {
            addRosterEntityToConf(bizEntityNumber, newRosterEntityNum, rosterConfService);
            return newRosterEntityNum;
        }
        // Tries the suffixes a to z in order, at most 26 candidates. A 24-character base is first
        // cut to 23 so the result stays within 24, e.g. soebs_rostpercre is tried as
        // soebs_rostpercrea, then soebs_rostpercreb.
        for (int i = 'a'; i < 'a' + 26; i++) {
            String appendSuffixRosterEntityNum = (newRosterEntityNum.length() < 24 ? newRosterEntityNum : newRosterEntityNum.substring(0, 23)) + (char)i;
            if (!MetadataUtils.isExist(appendSuffixRosterEntityNum) && !rosterConfigMap.containsValue(appendSuffixRosterEntityNum)) {
                addRosterEntityToConf(bizEntityNumber, appendSuffixRosterEntityNum, rosterConfService);
                return appendSuffixRosterEntityNum;
            }
        }
        // Reached only when the base number and all 26 suffixed forms are taken.
        throw new KDBizException(ResManager.loadKDString("实体编码重复，请修改。", "SnapCadreRosterHelper_10", "hdtc-hrbm-business"));
    }

    /**
     * 干部花名册信息维护
     *
     * @param newRosterEntityNum 干部花名册实体编码
     */
    private static void addRosterEntityToConf(String bizEntityNumber, String newRosterEntityNum, IRosterCnfEntityService rosterConfService) {
        // Saves one configuration row pairing the business entity (confentity) with its roster
        // entity (confmappingentity); this write is a side effect of asking for a roster number.
        DynamicObject newRosterConfObj = rosterConfService.generateEmptyDynamicObject();
        newRosterConfObj.set("confentity", bizEntityNumber);
        newRosterConfObj.set("confmappingentity", newRosterEntityNum);
        rosterConfService.save(newRosterConfObj);
    }

    /**
     * 获取快照报表的实体信息
     *
     * @param modCadreReportObj 报表配置
     */
    public static SnapReportEntityInfo getSnapReportEntityInfo(DynamicObject modCadreReportObj) {
        // If there are no snapshot entries, this object is returned with no number, no name and a
        // null field list, which its getter reads as empty. In that case the roster number lookup,
        // and any mapping it would save, is skipped.
        SnapReportEntityInfo snapReportEntityInfo = new SnapReportEntityInfo();
        DynamicObjectCollection coll = modCadreReportObj.getDynamicObjectCollection("entryentity_snap");
        if (coll.isEmpty()) {
            return snapReportEntityInfo;
        }
        String bizEntityName = modCadreReportObj.getString("bizmodel.name");
        snapReportEntityInfo.setName(bizEntityName);

        String bizEntityNumber = modCadreReportObj.getString("bizmodel.number");
        String rosterEntityNumber = getSnapCadreRosterEntityNumber(bizEntityNumber);
        snapReportEntityInfo.setNumber(rosterEntityNumber);

        String fieldGroupName = new String();
        // 若需要给预置字段加分组，可直接在getCadreRosterPresetGroupName()方法实现
        Map<String, String> rosterPresetGroupNameMap = getCadreRosterPresetGroupName();
        // Preset entity numbers get their fixed group label; any other entity, or a preset whose
        // label loads empty, falls back to the business model name.
        if (rosterPresetGroupNameMap.containsKey(bizEntityNumber)) {
            fieldGroupName = rosterPresetGroupNameMap.get(bizEntityNumber);
        }
        if (HRStringUtils.isEmpty(fieldGroupName)) {
            fieldGroupName = bizEntityName;
        }

        List<SnapReportFieldInfo> fieldInfoList = Lists.newArrayListWithExpectedSize(coll.size());

        for (DynamicObject entryObj : coll) {
            SnapReportFieldInfo snapReportFieldInfo = new SnapReportFieldInfo();
            String fieldName = entryObj.getString("snapprop.name");
            // Display names are qualified by the group, e.g. a field of hrpi_percre gets the
            // preset label for that entity, a dot, then the property name.
            snapReportFieldInfo.setName(fieldGroupName + "." + fieldName);
            String fieldNumber = entryObj.getString("snapprop.propkey");
            String fieldType = entryObj.getString("snapprop.fieldtype");
            // Base data properties are referenced through their name sub-property, so propkey x
            // becomes x.name; all other field types use the propkey unchanged.
            if (FieldTypeEnum.BASEDATAFIELD.getType().equals(fieldType)) {
                // 基础资料字段取名称
                snapReportFieldInfo.setNumber(fieldNumber + "." + "name");
            } else {
                snapReportFieldInfo.setNumber(fieldNumber);
            }
            fieldInfoList.add(snapReportFieldInfo);
        }
        snapReportEntityInfo.setSnapReportFieldInfoList(fieldInfoList);
        return snapReportEntityInfo;
    }

    /**
     * 干部花名册预置字段分组名
     *  key：业务实体编码
     *  value：干部花名册预置分组名
     */
    public static Map<String, String> getCadreRosterPresetGroupName() {
        // Builds a new map on every call, so a caller may change the result freely. Several
        // entities share the resource key SnapCadreRosterHelper_0 and therefore the same label.
        Map<String, String> map = Maps.newHashMapWithExpectedSize(14);
        map.put("hrpi_pernontsprop", ResManager.loadKDString("基本信息", "SnapCadreRosterHelper_0", "hdtc-hrbm-business"));
        map.put("hrpi_perregion", ResManager.loadKDString("基本信息", "SnapCadreRosterHelper_0", "hdtc-hrbm-business"));
        map.put("hrpi_percontact", ResManager.loadKDString("基本信息", "SnapCadreRosterHelper_0", "hdtc-hrbm-business"));
        map.put("hrpi_pertsprop", ResManager.loadKDString("基本信息", "SnapCadreRosterHelper_0", "hdtc-hrbm-business"));
        map.put("hrpi_empcadre", ResManager.loadKDString("干部身份信息", "SnapCadreRosterHelper_1", "hdtc-hrbm-business"));
        map.put("hrpi_percre", ResManager.loadKDString("证件信息", "SnapCadreRosterHelper_2", "hdtc-hrbm-business"));
        map.put("hrpi_pereduexp", ResManager.loadKDString("教育经历", "SnapCadreRosterHelper_3", "hdtc-hrbm-business"));
        map.put("hrpi_perprotitle", ResManager.loadKDString("职称信息", "SnapCadreRosterHelper_4", "hdtc-hrbm-business"));
        map.put("hrpi_perocpqual", ResManager.loadKDString("职业资格", "SnapCadreRosterHelper_5", "hdtc-hrbm-business"));
        map.put("hrpi_empentrel", ResManager.loadKDString("职业信息", "SnapCadreRosterHelper_6", "hdtc-hrbm-business"));
        map.put("hrpi_baselocation", ResManager.loadKDString("常驻工作地", "SnapCadreRosterHelper_7", "hdtc-hrbm-business"));
        map.put("hrpi_empposorgrel", ResManager.loadKDString("任职经历", "SnapCadreRosterHelper_8", "hdtc-hrbm-business"));
        map.put("soecs_cafilenontsprop", ResManager.loadKDString("基本信息", "SnapCadreRosterHelper_0", "hdtc-hrbm-business"));

        map.put("hrpi_appointremoverel", ResManager.loadKDString("任免经历", "SnapCadreRosterHelper_9", "hdtc-hrbm-business"));
        return map;
    }

    /**
     * 获取已用于发布的干部档案分组类型
     * @param entityNum 分页表单编码
     */
    @SuppressWarnings("unused")
    public static Object[] getPublishCadreFileType(String entityNum) {
        // The argument is compared with pageinfo.id, and the group id is limited to two fixed
        // values.
        QFilter entityNumFilter = new QFilter("pageinfo.id", "=", entityNum);
        QFilter cadreTypeFilter = new QFilter("group.id", "in", Lists.newArrayList(1777568566262990848L, 1787004807962185728L));
        List<DynamicObject> pageInfoList = CommonEntityServiceFactory.getEntityService("soebs_infogrouppagereg")
            .queryOriginalList("pageinfo.id pageinfo,group.id group", new QFilter[]{entityNumFilter, cadreTypeFilter});
        // Returns the group id of each matching row as a boxed Long in an Object array, which is
        // empty when nothing matches.
        return pageInfoList.stream().map(obj -> obj.getLong("group")).toArray();
    }
}
