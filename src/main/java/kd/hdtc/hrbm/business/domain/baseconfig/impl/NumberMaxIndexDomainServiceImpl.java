/*
 * Keeps one running maximum index string for each isv and app number pair. getMaxIndex reads it
 * and falls back to "0000". saveAndUpdateMaxIndex creates the record on the first save; after that
 * it only ever raises the stored value, never lowers it. Both methods find the record through
 * queryNumberMaxIndexDy.
 */
package kd.hdtc.hrbm.business.domain.baseconfig.impl;

import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.baseconfig.INumberMaxIndexDomainService;
import kd.hdtc.hrbm.business.domain.baseconfig.entity.INumberMaxIndexEntityService;
import kd.hr.hbp.common.util.HRObjectUtils;

public class NumberMaxIndexDomainServiceImpl implements INumberMaxIndexDomainService {

    public static INumberMaxIndexEntityService numberMaxIndexEntityService = ServiceFactory.getService(INumberMaxIndexEntityService.class);
    public static String selectProps = String.join(",",
            "isv",
            "appnumber",
            "maxindex",
            "modifier",
            "modifytime",
            "creator",
            "createtime"
    );

    @Override
    public DynamicObject queryNumberMaxIndexDy(String isv, String appNumber) {

        QFilter isvFilter = new QFilter("isv", "=", isv);
        QFilter appFilter = new QFilter("appnumber", "=", appNumber);
        // Both filters apply together, so the record is matched on the isv and app number pair.
        return numberMaxIndexEntityService.queryOne(selectProps, new QFilter[]{isvFilter, appFilter});
    }

    @Override
    public String getMaxIndex(String isv, String appNumber) {
        DynamicObject numberMaxIndexDy = queryNumberMaxIndexDy(isv, appNumber);
        if (HRObjectUtils.isEmpty(numberMaxIndexDy)) {
            // This default is used when no record exists yet, in the same four-digit form that
            // updates write.
            return "0000";
        } else {
            return numberMaxIndexDy.getString("maxindex");
        }
    }

    @Override
    public void saveAndUpdateMaxIndex(String isv, String appNumber, String maxIndex) {
        DynamicObject numberMaxIndexDy = queryNumberMaxIndexDy(isv, appNumber);
        if (HRObjectUtils.isEmpty(numberMaxIndexDy)) {
            numberMaxIndexDy = numberMaxIndexEntityService.generateEmptyDynamicObject();
            numberMaxIndexDy.set("isv", isv);
            numberMaxIndexDy.set("appnumber", appNumber);
            numberMaxIndexDy.set("creator", RequestContext.get().getCurrUserId());
            numberMaxIndexDy.set("createtime", new Date());
            // A new record stores maxIndex exactly as passed, without the zero padding applied in
            // the update branch.
            numberMaxIndexDy.set("maxindex", maxIndex);
        } else {
            // The comparison is numeric, so both strings must parse as integers or
            // NumberFormatException is thrown. Example: stored "0012" with "0009" passed gives
            // "0012"; with "0015" passed it gives "0015".
            int newMaxIndex = Math.max(Integer.parseInt(maxIndex), Integer.parseInt(numberMaxIndexDy.getString("maxindex")));
            numberMaxIndexDy.set("maxindex", String.format("%04d", newMaxIndex));
        }
        numberMaxIndexDy.set("modifier", RequestContext.get().getCurrUserId());
        numberMaxIndexDy.set("modifytime", new Date());
        numberMaxIndexEntityService.save(numberMaxIndexDy);
    }
}
