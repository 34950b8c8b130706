// Stand-in for the host platform.
package kd.bos.entity.mulentities;

import java.util.ArrayList;
import java.util.List;

/** How a joined entity is joined: its number and the condition rows. */
public class QuerySourceJoinRelation {
    private final String relEntityNumber;
    private final List<QSConditionRow> condition = new ArrayList<>();

    public QuerySourceJoinRelation(String relEntityNumber) {
        this.relEntityNumber = relEntityNumber;
    }

    public String getRelEntityNumber() {
        return relEntityNumber;
    }

    public List<QSConditionRow> getCondition() {
        return condition;
    }
}
