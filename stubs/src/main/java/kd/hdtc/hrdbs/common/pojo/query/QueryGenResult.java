// Stand-in for the base module.
package kd.hdtc.hrdbs.common.pojo.query;

public class QueryGenResult {
}
