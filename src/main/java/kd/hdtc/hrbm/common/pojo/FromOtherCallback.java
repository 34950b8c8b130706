/*
 * Result returned after properties are imported from another page: where to insert them and which
 * property ids were chosen.
 */
package kd.hdtc.hrbm.common.pojo;

import java.util.List;

/**
 * 从其他页面引入后的回调结果：位置（"1" 之前，"2" 之后，null 不区分）和引入的属性ID
 */
public class FromOtherCallback {

    private final String location;
    /**
     * Stored exactly as passed, so this object shares the caller's list rather than copying it.
     */
    private final List<Long> propIdList;

    public FromOtherCallback(String location, List<Long> propIdList) {
        this.location = location;
        this.propIdList = propIdList;
    }

    public String getLocation() {
        return location;
    }

    public List<Long> getPropIdList() {
        return propIdList;
    }
}
