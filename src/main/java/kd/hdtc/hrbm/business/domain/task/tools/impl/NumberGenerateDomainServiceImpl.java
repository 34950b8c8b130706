/*
 * Builds production numbers from source numbers, keyed by the source number, and returns one map
 * per source. Each map holds the main number under CURRENT_ENTITY_NUMBER_FUNC_COIN and any derived
 * numbers under their function keys. Each call first loads the current ISV id and flag into
 * instance fields, which setISVNumber then reads. The main number then passes through getMainFunc,
 * the ISV prefix and dealLargeNumber in that order. Derived numbers come from getMulFunc applied
 * to that final main number. Subclasses change the result only through the protected hooks.
 */
package kd.hdtc.hrbm.business.domain.task.tools.impl;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import kd.bos.servicehelper.ISVServiceHelper;
import kd.hdtc.hrbm.business.common.util.SplitNumberUtil;
import kd.hdtc.hrbm.business.domain.task.tools.INumberGenerateDomainService;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.common.util.StringUtils;

/**
 * @desc 默认的实现方式，根据原编码生成生产环境用的编码。如果长度超过了最大长度 自动截取
 *
 */
public class NumberGenerateDomainServiceImpl implements INumberGenerateDomainService {

    /**
     * 默认最长的长度
     */
    private static final int LARGEST_LENGTH = 20;

    /**
     * 是否金蝶开发商.
     */
    private boolean isKingdeeISV = true;
    /**
     * 全局参数 当前isv号.
     */
    private String currentIsv;

    @Override
    public Map<String, Map<String, String>> generateMulBySourceNumber(Set<String> sourceNumbers) {
        // Null or empty input returns null, not an empty map.
        if (CollectionUtils.isEmpty(sourceNumbers)) {
            return null;
        }
        Map<String, Map<String, String>> result = new HashMap<>(sourceNumbers.size());
        // The ISV state is refreshed on each call before the loop, because setISVNumber reads
        // these fields for every number.
        currentIsv = ISVServiceHelper.getISVInfo().getId();
        isKingdeeISV = ISVServiceHelper.isKingdeeISV();
        for (String sourceNumber : sourceNumbers) {
            Map<String, String> numberMap = new HashMap<>(4);
            /* 主实体编码获取 */
            String number = sourceNumber;
            // The default hook returns null, so the source number is kept as the main number.
            Function<String, String> mainFunc = getMainFunc();
            if (mainFunc != null) {
                number = mainFunc.apply(number);
            }
            /* 第三方开发商 处理 */
            number = setISVNumber(number);
            /* 超出规则 截取 */
            number = dealLargeNumber(number);
            /* 主实体编码 */
            numberMap.put(CURRENT_ENTITY_NUMBER_FUNC_COIN, number);

            /* 获取其它联动函数 */
            Map<String, Function<String, String>> mulFunc = getMulFunc();
            // Derived functions get the prefixed and truncated main number, not the source number.
            // Entries whose function is null are skipped.
            if (CollectionUtils.isNotEmpty(mulFunc)) {
                for (Map.Entry<String, Function<String, String>> mFunc : mulFunc.entrySet()) {
                    if (mFunc.getValue() != null) {
                        numberMap.put(mFunc.getKey(), mFunc.getValue().apply(number));
                    }
                }
            }
            // With ISV "abc" (not Kingdee), the mass subclass and source "hrpi_x", the result is
            // "hspm_x", then "abc_hspm_x". That is ten characters, so the number is kept under
            // "hrpi_x".
            result.put(sourceNumber, numberMap);
        }
        return result;
    }

    /**
     * This overload is the same except that derived functions come from getMulFunc(params). A
     * subclass that overrides only the no-argument hook, as the mass-maintenance one does, gets
     * only the main number here.
     */
    @Override
    public Map<String, Map<String, String>> generateMulBySourceNumber(Set<String> sourceNumbers,
        Map<String, Object> params) {
        if (CollectionUtils.isEmpty(sourceNumbers)) {
            return null;
        }
        Map<String, Map<String, String>> result = new HashMap<>(sourceNumbers.size());
        currentIsv = ISVServiceHelper.getISVInfo().getId();
        isKingdeeISV = ISVServiceHelper.isKingdeeISV();
        for (String sourceNumber : sourceNumbers) {
            String number = sourceNumber;
            Map<String, String> numberMap = new HashMap<>(4);
            /* 主实体编码 */
            Function<String, String> mainFunc = getMainFunc();
            if (mainFunc != null) {
                number = mainFunc.apply(sourceNumber);
            }
            number = setISVNumber(number);
            /* 大于定制长度 截取 */
            number = dealLargeNumber(number);
            /* 主实体编码 */
            numberMap.put(CURRENT_ENTITY_NUMBER_FUNC_COIN, number);
            /* 获取其它联动函数 */
            Map<String, Function<String, String>> mulFunc = getMulFunc(params);
            if (CollectionUtils.isNotEmpty(mulFunc)) {
                for (Map.Entry<String, Function<String, String>> mFunc : mulFunc.entrySet()) {
                    if (mFunc.getValue() != null) {
                        numberMap.put(mFunc.getKey(), mFunc.getValue().apply(number));
                    }
                }
            }
            result.put(sourceNumber, numberMap);
        }
        return result;
    }

    /**
     * 默认主单据情况
     *
     * @return 返回主实体函数
     */
    protected Function<String, String> getMainFunc() {
        // Null means no change to the source number.
        return null;
    }

    /**
     * 默认无其它实体编码关联
     *
     * @return 返回其他函数
     */
    protected Map<String, Function<String, String>> getMulFunc() {
        // Null means no derived numbers are added by the no-argument path.
        return null;
    }

    /**
     * 实体编码最长长度.
     *
     * @return 返回最大长度
     */
    protected int getLargestLength() {
        // The limit is passed to SplitNumberUtil by dealLargeNumber, and subclasses may override
        // it.
        return LARGEST_LENGTH;
    }

    /**
     * 默认无其它实体编码关联
     *
     * @param params
     *            参数
     * @return 其它实体函数(查询实体，列表实体，单据实体等.)
     */
    protected Map<String, Function<String, String>> getMulFunc(Map<String, Object> params) {
        // Null means the params overload adds only the main number.
        return null;
    }

    /**
     * 设置第三方开发商编码前缀.
     *
     * @param number
     *            编码
     * @return 新的编码
     */
    private String setISVNumber(String number) {
        // The prefix is added only for a non-Kingdee ISV and a non-empty number. The startsWith
        // check stops a second prefix, so with ISV "abc", "x" becomes "abc_x" while "abc_x" or
        // "abcx" stays as it is.
        if (!isKingdeeISV && StringUtils.isNotEmpty(number)) {
            // 检查编码是否有开发商标识，不存在的话需要继续设置
            if (!number.startsWith(currentIsv)) {
                number = currentIsv + "_" + number;
            }
        }
        return number;
    }

    /**
     * 实体编码超过最大长度时截取.
     *
     * @param number
     *            源编码
     * @return 返回新的编码
     */
    public String dealLargeNumber(String number) {
        int largestNumberLeg = getLargestLength();
        // Null or empty numbers are returned unchanged, without calling SplitNumberUtil.
        if (StringUtils.isEmpty(number)) {
            return number;
        }
        return SplitNumberUtil.getSplitNumber(number, largestNumberLeg);
    }

}
