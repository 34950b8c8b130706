// Stand-in for the host platform.
package kd.bos.entity.mulentities;

import kd.bos.entity.mulentities.expr.QSExpr;

/** One join condition: left expression, operator, right expression. */
public class QSConditionRow {
    private final QSExpr leftItem;
    private final String compareOp;
    private final QSExpr rightItem;

    public QSConditionRow(QSExpr leftItem, String compareOp, QSExpr rightItem) {
        this.leftItem = leftItem;
        this.compareOp = compareOp;
        this.rightItem = rightItem;
    }

    public QSExpr getLeftItem() {
        return leftItem;
    }

    public String getCompareOp() {
        return compareOp;
    }

    public QSExpr getRightItem() {
        return rightItem;
    }
}
