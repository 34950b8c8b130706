// Stand-in for the host platform.
package kd.bos.entity.mulentities.expr;

/** An expression of a query condition; its text is the field path or literal. */
public class QSExpr {
    private final String expr;

    public QSExpr(String expr) {
        this.expr = expr;
    }

    @Override
    public String toString() {
        return expr;
    }
}
