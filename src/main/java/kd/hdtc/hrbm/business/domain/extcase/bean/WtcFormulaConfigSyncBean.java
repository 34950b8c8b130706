/*
 * Mutable holder for one item to be synchronized with a formula configuration: item code,
 * localized name, parent id, scene rule id, field id and fetch source, plus lists of filter and
 * sort beans. Getters return the stored references without copying or defaulting, so both lists
 * stay null until they are set.
 */
package kd.hdtc.hrbm.business.domain.extcase.bean;

import java.util.List;

import kd.bos.dataentity.entity.ILocaleString;

public class WtcFormulaConfigSyncBean {
    /**
     * Primitive long, so an unset bizConfigId reads as 0, while the Long ids below read as null.
     */
    private long bizConfigId;
    private String itemCode;
    private ILocaleString itemName;
    private Long itemParentId;
    private Long sceneRuleId;
    private String fieldId;
    private String fetchSource;
    /**
     * Held by reference; a caller that changes the list after setting it changes what this bean
     * returns.
     */
    private List<WtcFormulaConfigSyncFilterBean> retrievalBusinessModelFilterInfoList;
    /**
     * Each sort entry pairs a field id with a sort type string, as held by
     * WtcFormulaConfigSyncSortBean.
     */
    private List<WtcFormulaConfigSyncSortBean> retrievalBusinessModelSortedInfoList;

    public long getBizConfigId() {
        return bizConfigId;
    }

    public void setBizConfigId(long bizConfigId) {
        this.bizConfigId = bizConfigId;
    }

    public String getItemCode() {
        return itemCode;
    }

    public void setItemCode(String itemCode) {
        this.itemCode = itemCode;
    }

    public ILocaleString getItemName() {
        return itemName;
    }

    public void setItemName(ILocaleString itemName) {
        this.itemName = itemName;
    }

    public Long getItemParentId() {
        return itemParentId;
    }

    public void setItemParentId(Long itemParentId) {
        this.itemParentId = itemParentId;
    }

    public Long getSceneRuleId() {
        return sceneRuleId;
    }

    public void setSceneRuleId(Long sceneRuleId) {
        this.sceneRuleId = sceneRuleId;
    }

    public String getFieldId() {
        return fieldId;
    }

    public void setFieldId(String fieldId) {
        this.fieldId = fieldId;
    }

    public String getFetchSource() {
        return fetchSource;
    }

    public void setFetchSource(String fetchSource) {
        this.fetchSource = fetchSource;
    }

    public List<WtcFormulaConfigSyncFilterBean> getRetrievalBusinessModelFilterInfoList() {
        return retrievalBusinessModelFilterInfoList;
    }

    public void setRetrievalBusinessModelFilterInfoList(List<WtcFormulaConfigSyncFilterBean> retrievalBusinessModelFilterInfoList) {
        this.retrievalBusinessModelFilterInfoList = retrievalBusinessModelFilterInfoList;
    }

    public List<WtcFormulaConfigSyncSortBean> getRetrievalBusinessModelSortedInfoList() {
        return retrievalBusinessModelSortedInfoList;
    }

    public void setRetrievalBusinessModelSortedInfoList(List<WtcFormulaConfigSyncSortBean> retrievalBusinessModelSortedInfoList) {
        this.retrievalBusinessModelSortedInfoList = retrievalBusinessModelSortedInfoList;
    }
}
