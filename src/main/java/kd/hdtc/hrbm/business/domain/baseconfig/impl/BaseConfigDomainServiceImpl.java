/*
 * Reads key/value settings from base configuration records, where a record's number is the key and
 * its value holds the text. getValueSetByKey builds on getValueByKey by splitting the text into an
 * insertion-ordered set, and getPropBlackList and isShowCopyBtn call it with fixed keys and a
 * comma. getBizModelManageShowBtnList works differently: it scans every record under a button
 * prefix and turns each matching key into a button name. Empty input or no match gives an empty
 * string, map or set, never null.
 */
package kd.hdtc.hrbm.business.domain.baseconfig.impl;

import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.baseconfig.IBaseConfigDomainService;
import kd.hdtc.hrbm.business.domain.baseconfig.entity.IBaseConfigEntityService;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.common.util.StringUtils;

public class BaseConfigDomainServiceImpl implements IBaseConfigDomainService {

    private final IBaseConfigEntityService baseConfigEntityService = ServiceFactory.getService(IBaseConfigEntityService.class);
    /**
     * 查询字段
     */
    private static final String SELECT_PROPERTIES = "number,value";

    @Override
    public String getValueByKey(String key) {
        if (StringUtils.isEmpty(key)) {
            return "";
        }
        DynamicObject result = baseConfigEntityService.queryOne(SELECT_PROPERTIES, new QFilter[]{new QFilter("number", "=", key)});
        // When no record matches, the result is the same empty string as for an empty key, so a
        // missing key looks like a blank value.
        if (ObjectUtils.isEmpty(result)) {
            return "";
        }
        return result.getString("value");
    }

    @Override
    public Map<String, String> getValueByKeyList(List<String> keyList) {
        // 根据配置key获取配置value
        if (CollectionUtils.isEmpty(keyList)) {
            return new HashMap<>();
        }
        // All keys are fetched in one in-query, and keys with no record are left out of the map
        // rather than mapped to an empty string.
        DynamicObject[] result = baseConfigEntityService.query(SELECT_PROPERTIES, new QFilter[]{new QFilter("number", "in", keyList)});
        if (ObjectUtils.isEmpty(result)) {
            return new HashMap<>();
        }
        // If two records share a number, the merge function keeps the first one read. Example:
        // keys [A, B] with only A stored gives {A=valueA}.
        return Arrays.stream(result).collect(Collectors.toMap(dyc -> dyc.getString("number"), dyc -> dyc.getString("value"), (k1, k2) -> k1));
    }

    @Override
    public Set<String> getPropBlackList() {
        return getValueSetByKey("PROP_BLACK", ",");
    }

    @Override
    public boolean isShowCopyBtn(String bizObjNumber) {
        if (StringUtils.isEmpty(bizObjNumber)) {
            return false;
        }
        // Matching is exact and case-sensitive. With the setting "x,y", "x" gives true and "X"
        // gives false, and a missing setting gives false.
        Set<String> bizObjNumberSet = getValueSetByKey("SHOW_COPY_OP_BIZ_OBJ_LIST", ",");
        return bizObjNumberSet.contains(bizObjNumber);

    }

    @Override
    public Set<String> getBizModelManageShowBtnList(String bizObjNumber) {
        // 业务对象
        if (StringUtils.isEmpty(bizObjNumber)) {
            return new HashSet<>();
        }
        // Each record under this prefix names one button, and its value lists the business object
        // numbers that show that button.
        DynamicObject[] baseConfigs = baseConfigEntityService.query("number,value",
                new QFilter[]{new QFilter("number", "like", "SHOW_BIZMODEL_OP_%")});
        if (ArrayUtils.isEmpty(baseConfigs)) {
            return new HashSet<>();
        }
        Set<String> showBtnList = Sets.newHashSetWithExpectedSize(baseConfigs.length);
        Stream.of(baseConfigs).forEach(baseConfig -> {
            // 业务对象列表
            String valueSetStr = baseConfig.getString("value");
            // 业务对象set
            Set<String> valueSet = Sets.newLinkedHashSetWithExpectedSize(16);
            if (StringUtils.isNotEmpty(valueSetStr)) {
                String[] values = valueSetStr.split(",");
                valueSet.addAll(Arrays.asList(values));

                // The object number must equal a whole entry and nothing is trimmed, so "a, b"
                // holds " b" with a leading space.
                if (valueSet.contains(bizObjNumber)) {
                    // 运算处理，切割字符串，转小写并除去underline 处理如：SHOW_BIZMODEL_OP_IMBATCHEXPORT -> imbatchexport.
                    String number = baseConfig.getString("number");
                    // Example: SHOW_BIZMODEL_OP_BATCH_EXPORT becomes batchexport, and different
                    // keys that give the same name collapse into one set entry.
                    String btn = number.substring("SHOW_BIZMODEL_OP_".length()).toLowerCase().replace("_","");
                    showBtnList.add(btn);
                }
            }
        });
        return showBtnList;
    }

    @Override
    public Set<String> getValueSetByKey(String valueKey, String regex) {
        // 根据配置valueKey 获取string 并且按照regex转换成set
        if (StringUtils.isEmpty(valueKey) || StringUtils.isEmpty(regex)) {
            // This path returns a HashSet, while the other paths return a LinkedHashSet that keeps
            // the stored order.
            return new HashSet<>();
        }
        String valueSetStr = getValueByKey(valueKey);
        Set<String> valueSet = Sets.newLinkedHashSetWithExpectedSize(16);
        if (StringUtils.isNotEmpty(valueSetStr)) {
            // regex follows String.split, so characters such as | or . need escaping, and trailing
            // empty entries are dropped: "a,b," gives {a, b}.
            String[] values = valueSetStr.split(regex);
            valueSet.addAll(Arrays.asList(values));
        }
        return valueSet;
    }
}
