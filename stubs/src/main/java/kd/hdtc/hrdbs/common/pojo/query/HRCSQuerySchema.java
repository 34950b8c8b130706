// Stand-in for the base module.
package kd.hdtc.hrdbs.common.pojo.query;

import kd.hdtc.hrdbs.common.enums.query.KsqlQueryWay;
import kd.hdtc.hrdbs.common.enums.query.QuerySchema;

/** How a generated query is run. */
public class HRCSQuerySchema {
    private QuerySchema querySchema;
    private KsqlQueryWay ksqlQueryWay;

    public QuerySchema getQuerySchema() { return querySchema; }
    public void setQuerySchema(QuerySchema querySchema) { this.querySchema = querySchema; }
    public KsqlQueryWay getKsqlQueryWay() { return ksqlQueryWay; }
    public void setKsqlQueryWay(KsqlQueryWay ksqlQueryWay) { this.ksqlQueryWay = ksqlQueryWay; }
}
