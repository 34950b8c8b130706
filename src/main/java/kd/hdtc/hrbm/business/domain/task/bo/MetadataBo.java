/*
 * Carries the attributes that describe one entity's metadata: naming, inheritance, owning app,
 * data route, version and ISV details, its field items, attachment items and main entity type. It
 * also carries lists of standard permission fields and standard attachment numbers. Every member
 * is a plain field behind a getter and setter with no validation or derived values, so the object
 * holds whatever the caller last assigned.
 */
package kd.hdtc.hrbm.business.domain.task.bo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.MainEntityType;
import kd.bos.metadata.entity.EntityItem;

public class MetadataBo {

    //名称
    private LocaleString name;

    //标识
    private String number;

    //助记码
    private String alias;

    //基类
    private String parentId;

    //继承路径
    private String inheritPath;

    //所属应用
    private String appId;

    //数据源
    private String dbRouteKey;

    //业务服务版本
    private String version;

    //ISV标识
    private String isv;

    //属性
    private List<EntityItem<?>> items;

    //附件属性
    private List<Map<String, Object>> attachmentItems;

    //主实体类型
    private MainEntityType mainType;

    //权限标准字段
    private List<String> standardFields = new ArrayList<>();

    /**
     * Starts empty, like standardFields, so callers can add to it without a null check; items and
     * attachmentItems, in contrast, stay null until set.
     */
    private List<String> standardAttachmentNumbers = new ArrayList<>();

    public List<String> getStandardAttachmentNumbers() {
        return standardAttachmentNumbers;
    }

    /**
     * Stores the caller's list reference, so later changes to that list show up here, and the
     * initial empty list is discarded.
     */
    public void setStandardAttachmentNumbers(List<String> standardAttachmentNumbers) {
        this.standardAttachmentNumbers = standardAttachmentNumbers;
    }

    /**
     * Returns the live list; adding to it changes this object's state directly.
     */
    public List<String> getStandardFields() {
        return standardFields;
    }

    public void setStandardFields(List<String> standardFields) {
        this.standardFields = standardFields;
    }

    public LocaleString getName() {
        return name;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getInheritPath() {
        return inheritPath;
    }

    public void setInheritPath(String inheritPath) {
        this.inheritPath = inheritPath;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getDbRouteKey() {
        return dbRouteKey;
    }

    public void setDbRouteKey(String dbRouteKey) {
        this.dbRouteKey = dbRouteKey;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getIsv() {
        return isv;
    }

    public void setIsv(String isv) {
        this.isv = isv;
    }

    /**
     * Returns null if setItems was never called.
     */
    public List<EntityItem<?>> getItems() {
        return items;
    }

    public void setItems(List<EntityItem<?>> items) {
        this.items = items;
    }

    public MainEntityType getMainType() {
        return mainType;
    }

    public void setMainType(MainEntityType mainType) {
        this.mainType = mainType;
    }

    /**
     * Returns null if setAttachmentItems was never called.
     */
    public List<Map<String, Object>> getAttachmentItems() {
        return attachmentItems;
    }

    public void setAttachmentItems(List<Map<String, Object>> attachmentItems) {
        this.attachmentItems = attachmentItems;
    }
}
