/*
 * Immutable holder of an entity type ID, app, permission item and forbid type, all set once in the
 * constructor and only read afterwards.
 */
package kd.hdtc.hrbm.business.domain.task.bo;

public class EntityForbidBo {
    private final String entityTypeId;
    private final String app;
    private final String permItem;
    private final String forbidType;

    public  EntityForbidBo(String entityTypeId,String app ,String permItem,String forbidType){
        this.entityTypeId=entityTypeId;
        this.app=app;
        this.permItem=permItem;
        this.forbidType=forbidType;
    }

    public String getEntityTypeId() {
        return entityTypeId;
    }

    public String getApp() {
        return app;
    }

    public String getPermItem() {
        return permItem;
    }

    public String getForbidType() {
        return forbidType;
    }
}
