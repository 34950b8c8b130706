package kd.hdtc.hrbm.business.domain.baseconfig;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Reads key/value settings stored as number/value pairs. Lookups in the implementation return
 * empty strings, maps or sets, never null, when a key or its record is missing.
 */
public interface IBaseConfigDomainService {
    /**
     * 根据配置key获取配置value
     *
     * @param key 配置key
     * @return 配置value，默认返回空字符串
     */
    String getValueByKey(String key);

    /**
     * 根据配置key获取配置value
     *
     * @param valueKey valueKey
     * @param regex regex
     * @return 配置value，默认返回空set
     */
    Set<String> getValueSetByKey(String valueKey, String regex);

    /**
     * 根据keyList获取对应的value值
     * @param keyList 存储key值的list
     * @return 获取key对应的value值
     */
    Map<String, String> getValueByKeyList(List<String> keyList);

    /**
     * 获取属性编码黑名单
     * @return 获取属性编码黑名单
     */
    Set<String> getPropBlackList();

    /**
     * 是否展示应用编码复制按钮
     * @param bizObjNumber 业务对象编码
     * @return 是否展示应用编码复制按钮
     */
    boolean isShowCopyBtn(String bizObjNumber);

    /**
     * 根据业务对象编码获取业务对象管理界面配置的按钮列表
     * @param bizObjNumber bizObjNumber
     * @return 按钮悬浮展示列表
     */
    Set<String> getBizModelManageShowBtnList(String bizObjNumber);

}
