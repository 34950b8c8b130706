/*
 * Holds a business model's ID, its base data type and its sync DataResultBo through plain getters
 * and setters with no checks.
 */
package kd.hdtc.hrbm.business.domain.task.bo;

public class BizModelRecordBo {

    private long bizModelId;

    private String baseDatatype;

    /**
     * 业务模型数据结果
     */
    private DataResultBo dataResultBo;

    public long getBizModelId() {
        return bizModelId;
    }

    public void setBizModelId(long bizModelId) {
        this.bizModelId = bizModelId;
    }

    public String getBaseDatatype() {
        return baseDatatype;
    }

    public void setBaseDatatype(String baseDatatype) {
        this.baseDatatype = baseDatatype;
    }

    public DataResultBo getDataResultBo() {
        return dataResultBo;
    }

    public void setDataResultBo(DataResultBo dataResultBo) {
        this.dataResultBo = dataResultBo;
    }
}
