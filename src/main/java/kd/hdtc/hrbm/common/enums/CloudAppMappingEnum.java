/*
 * Pairs each cloud code with one application code and finds a pair by its cloud code.
 */
package kd.hdtc.hrbm.common.enums;

import java.util.Arrays;

/**
 * 云与应用编码的映射
 */
public enum CloudAppMappingEnum {

    HR("hr", "hrpi"),
    SWC("swc", "hsas"),
    WTC("wtc", "wtbd"),
    SIHC("sihc", "soebs");

    private final String cloud;
    private final String app;

    CloudAppMappingEnum(String cloud, String app) {
        this.cloud = cloud;
        this.app = app;
    }

    public String getCloud() {
        return cloud;
    }

    public String getApp() {
        return app;
    }

    /**
     * 按云编码查找，不存在时返回null
     */
    public static CloudAppMappingEnum getCloudAppMappingByCloud(String cloud) {
        // Calls equals on the constant's own code, so a null argument returns null instead of
        // throwing. Matching is case-sensitive: "swc" finds SWC, but "SWC" gives null.
        return Arrays.stream(values()).filter(e -> e.cloud.equals(cloud)).findFirst().orElse(null);
    }
}
