// Stand-in for the host platform.
package kd.bos.entity;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.list.JoinEntity;
import kd.bos.entity.mulentities.QuerySelectField;
import kd.bos.entity.mulentities.QuerySourceJoinRelation;

/** A query entity: a main entity, the entities joined to it, their join conditions and the selected fields. */
public class QueryEntityType extends MainEntityType {
    private final MainEntityType mainEntityType;
    private final List<JoinEntity> joinEntitys = new ArrayList<>();
    private final List<QuerySourceJoinRelation> joinRelations = new ArrayList<>();
    private final List<QuerySelectField> selectFields = new ArrayList<>();

    public QueryEntityType(String name, LocaleString displayName, String appId, String bizAppNumber, MainEntityType mainEntityType) {
        super(name, displayName, mainEntityType.getAlias(), appId, bizAppNumber, mainEntityType.getDBRouteKey(), null);
        this.mainEntityType = mainEntityType;
    }

    public MainEntityType getMainEntityType() {
        return mainEntityType;
    }

    /** The main entity's number. */
    public String getEntityName() {
        return mainEntityType.getName();
    }

    public List<JoinEntity> getJoinEntitys() {
        return joinEntitys;
    }

    public List<QuerySourceJoinRelation> getJoinRelations() {
        return joinRelations;
    }

    public List<QuerySelectField> getSelectFields() {
        return selectFields;
    }
}
