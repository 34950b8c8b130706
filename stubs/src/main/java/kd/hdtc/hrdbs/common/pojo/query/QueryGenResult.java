// Stand-in for the base module.
package kd.hdtc.hrdbs.common.pojo.query;

/**
 * The query generator's result: the ids of the query entity and its list under their numbers, and of
 * the extension written when the number already existed (else the same as the query's own).
 */
public class QueryGenResult {
    private final String queryId;
    private final String queryListId;
    private final String extQueryId;
    private final String extQueryNumber;
    private final String extQueryListId;
    private final String extQueryListNumber;

    public QueryGenResult(String queryId, String queryListId, String extQueryId, String extQueryNumber,
            String extQueryListId, String extQueryListNumber) {
        this.queryId = queryId;
        this.queryListId = queryListId;
        this.extQueryId = extQueryId;
        this.extQueryNumber = extQueryNumber;
        this.extQueryListId = extQueryListId;
        this.extQueryListNumber = extQueryListNumber;
    }

    public String getQueryId() { return queryId; }
    public String getQueryListId() { return queryListId; }
    public String getExtQueryId() { return extQueryId; }
    public String getExtQueryNumber() { return extQueryNumber; }
    public String getExtQueryListId() { return extQueryListId; }
    public String getExtQueryListNumber() { return extQueryListNumber; }
}
