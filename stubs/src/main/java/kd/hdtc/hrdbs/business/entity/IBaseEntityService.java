// Stand-in for the base module.
package kd.hdtc.hrdbs.business.entity;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

/** Access to the records of one entity (select lists are accepted; whole records come back). */
public interface IBaseEntityService {
    DynamicObject generateEmptyDynamicObject();

    DynamicObject[] query(String selectFields, QFilter[] filters);

    DynamicObject[] query(String selectFields, QFilter[] filters, String orderBy);

    /** The record with this id, or null. */
    DynamicObject query(String selectFields, Object pk);

    /** The records with these ids that exist. */
    DynamicObject[] query(String selectFields, Object[] pks);

    DynamicObject queryOne(String selectFields, QFilter[] filters);

    DynamicObject queryOne(String selectFields, Object pk);

    List<DynamicObject> queryOriginalList(String selectFields, QFilter[] filters);

    DynamicObject queryOriginalOne(String selectFields, QFilter[] filters);

    DynamicObject queryOriginalOne(String selectFields, Object pk);

    /** The matching records by id. */
    Map<Object, DynamicObject> getMapFromCache(String selectFields, QFilter[] filters);

    DynamicObject[] loadDynamicObjectArray(QFilter[] filters);

    boolean isExists(QFilter filter);

    /** Saves the record; returns its id. */
    Object save(DynamicObject record);

    /** Saves the records; returns their ids. */
    Object[] save(DynamicObject[] records);

    void delete(Object pk);

    void delete(Object[] pks);

    void deleteByFilter(QFilter[] filters);
}
