/*
 * Links a candidate entity number to an onboarding page, the field area on that page and the field
 * groups shown there, and finds the link by candidate entity number.
 */
package kd.hdtc.hrbm.common.enums;

import com.google.common.collect.ImmutableList;

import java.util.Arrays;
import java.util.List;

/**
 * 候选人实体与入职人员信息页面的对应
 */
public enum OnBrdPersonEnum {

    CANDIDATE("hcf_candidate", "hom_onbrdinfo", "baseinfoap", ImmutableList.of("onbrd_baseinfo"));

    private final String hcfNumber;
    private final String onBrdPageNumber;
    private final String fieldArea;
    /**
     * Built as an immutable Guava list, so callers of getGroupNumber cannot add or remove groups.
     */
    private final List<String> groupNumber;

    OnBrdPersonEnum(String hcfNumber, String onBrdPageNumber, String fieldArea, List<String> groupNumber) {
        this.hcfNumber = hcfNumber;
        this.onBrdPageNumber = onBrdPageNumber;
        this.fieldArea = fieldArea;
        this.groupNumber = groupNumber;
    }

    public String getOnBrdPageNumber() {
        return onBrdPageNumber;
    }

    public String getFieldArea() {
        return fieldArea;
    }

    public List<String> getGroupNumber() {
        return groupNumber;
    }

    /**
     * 按候选人实体编码查找，不存在时返回null
     */
    public static OnBrdPersonEnum getEnumByHcfNumber(String hcfNumber) {
        // CANDIDATE is the only constant, so "hcf_candidate" is the one number that resolves; any
        // other value, including null, gives null. hcfNumber has no getter of its own.
        return Arrays.stream(values()).filter(e -> e.hcfNumber.equals(hcfNumber)).findFirst().orElse(null);
    }
}
