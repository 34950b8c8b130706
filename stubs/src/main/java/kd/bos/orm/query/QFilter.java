// Stand-in for the host platform.
package kd.bos.orm.query;

public class QFilter {
}
