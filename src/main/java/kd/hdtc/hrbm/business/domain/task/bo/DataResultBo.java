/*
 * Gathers sync results for one sub-task as two lists: preset-data entries and metadata entries.
 * resultDataBoToJson writes each list wrapped in a one-element array under dataList and dynList.
 * The two static readers take the first element of those arrays, so they depend on that wrapping.
 * mergeDataResult folds another result into this one: metadata by set union, and preset entries by
 * number with their ID lists combined.
 */
package kd.hdtc.hrbm.business.domain.task.bo;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.hdtc.hrbm.common.enums.MetadataTypeEnum;

public class DataResultBo {

    private long subTaskId;

    public long getSubTaskId() {
        return subTaskId;
    }

    public void setSubTaskId(long subTaskId) {
        this.subTaskId = subTaskId;
    }

    //同步结果数据：预置数据的相关字段
    private List<PresetDataResultBo> presetDataResultBoList = new ArrayList<>(4);

    //同步结果数据：动态实体的相关字段
    private List<MetadataDataResultBo> metadataDataResultBoList = new ArrayList<>(4);

    public List<PresetDataResultBo> getPresetDataResultBoList() {
        return presetDataResultBoList;
    }

    public void addPresetDataResultBoList(PresetDataResultBo presetDataResultBo) {
        this.presetDataResultBoList.add(presetDataResultBo);
    }

    public List<MetadataDataResultBo> getMetadataDataResultBoList() {
        return metadataDataResultBoList;
    }

    public void addMetadataDataResultBoList(MetadataDataResultBo metadataDataResultBo) {
        this.metadataDataResultBoList.add(metadataDataResultBo);
    }

    /**
     * Expects dataList to hold an array whose first element is the entry array, as written by
     * resultDataBoToJson; {"dataList":[[{…},{…}]]} yields two entries.
     */
    public static List<PresetDataResultBo> analysisJsonToData(String jsonString){
        //String-->JSONObject
        JSONObject json = JSONObject.parseObject(jsonString);

        //获取json对象中的dataList
        JSONArray presetDataResultJSONArray = JSONArray.parseArray(json.getString("dataList"));

        return JSONArray.parseArray(((JSONArray) presetDataResultJSONArray.get(0)).toJSONString(), PresetDataResultBo.class);

    }

    /**
     * Mirrors analysisJsonToData for the dynList key, producing metadata entries.
     */
    public static List<MetadataDataResultBo> analysisJsonToMeta(String jsonString){
        //String-->JSONObject
        JSONObject json = JSONObject.parseObject(jsonString);

        //获取json对象中的dynList
        JSONArray metadataDataResultJSONArray = JSONArray.parseArray(json.getString("dynList"));

        return JSONArray.parseArray(((JSONArray) metadataDataResultJSONArray.get(0)).toJSONString(), MetadataDataResultBo.class);
    }

    public String resultDataBoToJson() {
        // singletonList adds the extra nesting level, giving {"dataList":[[…]],"dynList":[[…]]}.
        JSONArray dataArray = new JSONArray(Collections.singletonList(this.presetDataResultBoList));
        JSONArray dynArray = new JSONArray(Collections.singletonList(this.metadataDataResultBoList));
        JSONObject json = new JSONObject();
        json.put("dataList", dataArray);
        json.put("dynList", dynArray);
        return json.toJSONString();
    }

    public void addMetadataResultBo(String metadataNumber, String metadataId, String versionNumber) {
        MetadataDataResultBo metadataDataResultBo = new MetadataDataResultBo();
        metadataDataResultBo.setNumber(metadataNumber);
        metadataDataResultBo.setId(metadataId);
        metadataDataResultBo.setVersionNumber(versionNumber);
        metadataDataResultBoList.add(metadataDataResultBo);
    }

    /**
     * Unlike the three-argument overload, this one also records the metadata type through the
     * constructor.
     */
    public void addMetadataResultBo(String metadataNumber, String metadataId, String versionNumber, MetadataTypeEnum metadataTypeEnum) {
        MetadataDataResultBo metadataDataResultBo = new MetadataDataResultBo(metadataId, metadataNumber, metadataTypeEnum);
        metadataDataResultBo.setVersionNumber(versionNumber);
        metadataDataResultBoList.add(metadataDataResultBo);
    }

    public void addPresetDataResultBo(PresetDataResultBo presetDataResultBo) {
        presetDataResultBoList.add(presetDataResultBo);
    }

    public void mergeDataResult(DataResultBo dataResultBo) {
        this.mergeMetadataDataResult(dataResultBo.getMetadataDataResultBoList());
        this.mergePresetDataResult(dataResultBo.getPresetDataResultBoList());
    }

    private void mergePresetDataResult(List<PresetDataResultBo> presetDataResultBoList) {
        if(presetDataResultBoList == null){
            return;
        }
        //1. 找出原有结果中没有的数据
        Map<String, PresetDataResultBo> presetDataResultBoMap = this.presetDataResultBoList.stream().collect(Collectors.toMap(it -> it.getNumber(), it -> it));
        presetDataResultBoList.forEach(bo -> {
            // Entries with numbers not present before are appended as the same objects, not
            // copies.
            if(!presetDataResultBoMap.containsKey(bo.getNumber())){
                this.presetDataResultBoList.add(bo);
            }
        });
        //2. 剩余的数据都是原结果中已存在的，找出ID不同的部分，整合ID列表，以方便之后替换ID
        Map<String, PresetDataResultBo> presetDataResultBoParamMap = presetDataResultBoList.stream().collect(Collectors.toMap(it -> it.getNumber(), it -> it));
        this.presetDataResultBoList.forEach(bo -> {
            PresetDataResultBo presetDataResultBo = presetDataResultBoParamMap.get(bo.getNumber());
            if(presetDataResultBo != null){
                // Entries appended in step 1 are the very objects in this map, so they compare
                // equal and are skipped. Existing entries that differ take the incoming IDs via
                // addAndRemoveDuplicateIdToList.
                if(!bo.equals(presetDataResultBoParamMap.get(bo.getNumber()))){
                    bo.addAndRemoveDuplicateIdToList(presetDataResultBo.getIdList());
                }
            }
        });
    }

    private void mergeMetadataDataResult(List<MetadataDataResultBo> metadataDataResultBoList) {
        if(metadataDataResultBoList == null){
            return;
        }
        // The union relies on MetadataDataResultBo's equals and hashCode. Incoming entries are
        // added first, and HashSet keeps an element already present, so for equal entries the
        // incoming one survives. The resulting list follows hash order rather than insertion
        // order.
        Set<MetadataDataResultBo> metadataSet = Sets.newHashSet();
        metadataSet.addAll(metadataDataResultBoList);
        if(this.getMetadataDataResultBoList() != null){
            metadataSet.addAll(this.getMetadataDataResultBoList());
        }
        this.metadataDataResultBoList = Lists.newArrayList(metadataSet);
    }
}
