/*
 * Mutable holder that carries a business object's name and number next to the id, name and number
 * of its application and of its cloud. All of these are flat fields, each set separately.
 */
package kd.hdtc.hrbm.business.domain.model.bean;

/**
 * 业务对象及其所属应用、云的信息
 */
public class BizObjBean {

    private String name;
    private String number;
    /**
     * appId and cloudId are boxed Long, so null means unset rather than zero.
     */
    private Long appId;
    /**
     * The app and cloud names and numbers are separate fields, and nothing in this class keeps
     * them consistent with appId or cloudId.
     */
    private String appName;
    private String appNumber;
    private Long cloudId;
    private String cloudName;
    private String cloudNumber;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public Long getAppId() {
        return appId;
    }

    public void setAppId(Long appId) {
        this.appId = appId;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppNumber() {
        return appNumber;
    }

    public void setAppNumber(String appNumber) {
        this.appNumber = appNumber;
    }

    public Long getCloudId() {
        return cloudId;
    }

    public void setCloudId(Long cloudId) {
        this.cloudId = cloudId;
    }

    public String getCloudName() {
        return cloudName;
    }

    public void setCloudName(String cloudName) {
        this.cloudName = cloudName;
    }

    public String getCloudNumber() {
        return cloudNumber;
    }

    public void setCloudNumber(String cloudNumber) {
        this.cloudNumber = cloudNumber;
    }
}
