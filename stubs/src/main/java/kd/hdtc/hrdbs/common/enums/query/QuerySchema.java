// Stand-in for the base module.
package kd.hdtc.hrdbs.common.enums.query;

public enum QuerySchema {
    KSQL
}
