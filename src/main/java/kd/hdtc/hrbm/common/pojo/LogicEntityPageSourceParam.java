/*
 * Input for resolving the source of a logic entity page. The extension case code is fixed at
 * construction, while the data model, custom parameters, main entity id, open type and node id are
 * set afterwards and stay null until then.
 */
package kd.hdtc.hrbm.common.pojo;

import java.util.Map;

import kd.bos.entity.datamodel.IDataModel;

/**
 * 逻辑实体页面来源入参：扩展场景编码及页面的数据模型、打开方式、节点等
 */
public class LogicEntityPageSourceParam {

    /**
     * The only final field; every other field is optional and may read as null.
     */
    private final String extCaseStrValue;
    private IDataModel dataModel;
    /**
     * The map is kept by reference, so changes the caller makes after setting it show up here.
     */
    private Map<String, Object> customParamMap;
    private Long mainEntityId;
    private String openType;
    private Long nodeId;

    public LogicEntityPageSourceParam(String extCaseStrValue) {
        this.extCaseStrValue = extCaseStrValue;
    }

    public String getExtCaseStrValue() {
        return extCaseStrValue;
    }

    public IDataModel getDataModel() {
        return dataModel;
    }

    public void setDataModel(IDataModel dataModel) {
        this.dataModel = dataModel;
    }

    public Map<String, Object> getCustomParamMap() {
        return customParamMap;
    }

    public void setCustomParamMap(Map<String, Object> customParamMap) {
        this.customParamMap = customParamMap;
    }

    public Long getMainEntityId() {
        return mainEntityId;
    }

    public void setMainEntityId(Long mainEntityId) {
        this.mainEntityId = mainEntityId;
    }

    public String getOpenType() {
        return openType;
    }

    public void setOpenType(String openType) {
        this.openType = openType;
    }

    public Long getNodeId() {
        return nodeId;
    }

    public void setNodeId(Long nodeId) {
        this.nodeId = nodeId;
    }
}
