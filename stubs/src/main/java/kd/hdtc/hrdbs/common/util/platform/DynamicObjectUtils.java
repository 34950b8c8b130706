// Stand-in for the base module.
package kd.hdtc.hrdbs.common.util.platform;

import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;

/** Audit fields and big text fields (the text in "field_tag", its start in "field") of records. */
public class DynamicObjectUtils {
    private static final int SHORT_TEXT = 255;

    public static void addAuditInfo(DynamicObject record) {
        record.set("creator", RequestContext.get().getCurrUserId());
        record.set("createtime", new Date());
        addModifyAuditInfo(record);
    }

    public static void addModifyAuditInfo(DynamicObject record) {
        record.set("modifier", RequestContext.get().getCurrUserId());
        record.set("modifytime", new Date());
    }

    public static void setBigText(DynamicObject record, String field, String text) {
        record.set(field + "_tag", text);
        record.set(field, text == null || text.length() <= SHORT_TEXT ? text : text.substring(0, SHORT_TEXT));
    }

    public static void clearBigText(DynamicObject record, String field) {
        setBigText(record, field, "");
    }
}
