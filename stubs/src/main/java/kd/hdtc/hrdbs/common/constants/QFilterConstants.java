// Stand-in for the base module.
package kd.hdtc.hrdbs.common.constants;

import kd.bos.orm.query.QFilter;

public class QFilterConstants {
    /** Enabled records: enable = "1". */
    public static final QFilter Q_ENABLE = new QFilter("enable", "=", "1");
}
