// Stand-in for the base module.
package kd.hdtc.hrdbs.business.entity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/** The entity services' common part: the store's records of the entity named in the constructor. */
public abstract class AbstractBaseEntityService implements IBaseEntityService {
    private final HRBaseServiceHelper helper;

    protected AbstractBaseEntityService(String entityNumber) {
        this.helper = new HRBaseServiceHelper(entityNumber);
    }

    @Override
    public DynamicObject generateEmptyDynamicObject() {
        return helper.generateEmptyDynamicObject();
    }

    @Override
    public DynamicObject[] query(String selectFields, QFilter[] filters) {
        return helper.query(selectFields, filters);
    }

    @Override
    public DynamicObject[] query(String selectFields, QFilter[] filters, String orderBy) {
        return helper.query(selectFields, filters, orderBy);
    }

    @Override
    public DynamicObject query(String selectFields, Object pk) {
        return helper.queryOne(pk);
    }

    @Override
    public DynamicObject[] query(String selectFields, Object[] pks) {
        return helper.loadDynamicObjectArray(pks);
    }

    @Override
    public DynamicObject queryOne(String selectFields, QFilter[] filters) {
        return helper.queryOne(selectFields, filters);
    }

    @Override
    public DynamicObject queryOne(String selectFields, Object pk) {
        return helper.queryOne(pk);
    }

    @Override
    public List<DynamicObject> queryOriginalList(String selectFields, QFilter[] filters) {
        return new ArrayList<>(Arrays.asList(helper.query(selectFields, filters)));
    }

    @Override
    public DynamicObject queryOriginalOne(String selectFields, QFilter[] filters) {
        return helper.queryOne(selectFields, filters);
    }

    @Override
    public DynamicObject queryOriginalOne(String selectFields, Object pk) {
        return helper.queryOne(pk);
    }

    @Override
    public Map<Object, DynamicObject> getMapFromCache(String selectFields, QFilter[] filters) {
        Map<Object, DynamicObject> byId = new LinkedHashMap<>();
        for (DynamicObject record : helper.query(selectFields, filters)) {
            byId.put(record.getPkValue(), record);
        }
        return byId;
    }

    @Override
    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return helper.loadDynamicObjectArray(filters);
    }

    @Override
    public boolean isExists(QFilter filter) {
        return helper.queryOne("id", new QFilter[] {filter}) != null;
    }

    @Override
    public Object save(DynamicObject record) {
        return helper.save(new DynamicObject[] {record})[0];
    }

    @Override
    public Object[] save(DynamicObject[] records) {
        // the saved records, ids set (callers read them back as DynamicObject)
        helper.save(records);
        return records;
    }

    @Override
    public void delete(Object pk) {
        helper.delete(new Object[] {pk});
    }

    @Override
    public void delete(Object[] pks) {
        helper.delete(pks);
    }

    @Override
    public void deleteByFilter(QFilter[] filters) {
        DynamicObject[] found = helper.query("id", filters);
        helper.delete(Arrays.stream(found).map(DynamicObject::getPkValue).toArray());
    }
}
