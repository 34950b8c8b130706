// Stand-in for the host platform.
package kd.bos.entity.mulentities.expr;

public class QSExpr {
}
