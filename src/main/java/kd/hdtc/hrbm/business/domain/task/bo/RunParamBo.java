/*
 * Serializable holder of run parameters for metadata generation: the target and source
 * MetadataGenParam, a mapping rule and two menu location values.
 */
package kd.hdtc.hrbm.business.domain.task.bo;

import java.io.Serializable;

import kd.hdtc.hrdbs.common.pojo.metadata.MetadataGenParam;

/**
 * @Description 运行参数BO
 */
public class RunParamBo implements Serializable {

    /**
     * Fixed so that serialized forms stay readable across builds as long as the field layout stays
     * compatible.
     */
    private static final long serialVersionUID = 7036696253727182687L;

    private MetadataGenParam data;

    private MetadataGenParam sourceData;

    private String mappingRule;

    private String menuLocal;

    private String menuLocalNumber;

    public String getMappingRule() {
        return mappingRule;
    }

    public void setMappingRule(String mappingRule) {
        this.mappingRule = mappingRule;
    }

    public String getMenuLocalNumber() {
        return menuLocalNumber;
    }

    public String getMenuLocal() {
        return menuLocal;
    }

    public MetadataGenParam getData() {
        return data;
    }

    public void setData(MetadataGenParam data) {
        this.data = data;
    }

    public MetadataGenParam getSourceData() {
        return sourceData;
    }

    public void setSourceData(MetadataGenParam sourceData) {
        this.sourceData = sourceData;
    }
}
