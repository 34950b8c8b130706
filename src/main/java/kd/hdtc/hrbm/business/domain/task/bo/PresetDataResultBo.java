/*
 * Tree of preset data results, where each node carries a number and the IDs generated for it, and
 * child results are attached through addSubData.
 */
package kd.hdtc.hrbm.business.domain.task.bo;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * @Description 预制数据生成返回结果
 */
public class PresetDataResultBo {

    public PresetDataResultBo(String number, List<?> idList) {
        this.number = number;
        // Unchecked cast, so the caller's list object is stored as is and typed as List<Object>.
        this.idList = (List<Object>) idList;
    }

    /**
     * Leaves number and idList null, while subDataList starts empty.
     */
    public PresetDataResultBo() {}

    private List<PresetDataResultBo> subDataList = new ArrayList<>(4);

    public void addSubData(PresetDataResultBo presetDataResultBo) {
        this.subDataList.add(presetDataResultBo);
    }

    private String number;

    private List<Object> idList;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public List<Object> getIdList() {
        return idList;
    }

    public void setIdList(List<Object> idList) {
        this.idList = idList;
    }

    public List<PresetDataResultBo> getSubDataList() {
        return subDataList;
    }

    public void setSubDataList(List<PresetDataResultBo> subDataList) {
        this.subDataList = subDataList;
    }

    /**
     * Merges the given IDs into idList through a HashSet and replaces the list, so order is not
     * kept. For example, [1, 2] plus [2, 3] becomes 1, 2, 3 in hash order. A null argument leaves
     * the list unchanged.
     */
    public void addAndRemoveDuplicateIdToList(List<Object> idList) {
        if (idList == null) {
            return;
        }
        Set<Object> idSet = Sets.newHashSet();
        if (this.idList != null) {
            idSet.addAll(this.idList);
        }
        idSet.addAll(idList);
        this.idList = Lists.newArrayList(idSet);
    }
}
