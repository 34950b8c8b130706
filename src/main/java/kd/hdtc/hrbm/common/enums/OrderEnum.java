/*
 * Single descending sort option that exposes its lowercase keyword through getName.
 */
package kd.hdtc.hrbm.common.enums;

/**
 * 排序方式
 */
public enum OrderEnum {

    DESC("desc");

    private final String name;

    OrderEnum(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
