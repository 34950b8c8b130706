// Stand-in for the host platform.
package kd.bos.orm.query;

/** Comparison operators of QFilter. */
public class QCP {
    public static final String equals = "=";
    public static final String in = "in";
    public static final String not_in = "not in";
    public static final String like = "like";
}
