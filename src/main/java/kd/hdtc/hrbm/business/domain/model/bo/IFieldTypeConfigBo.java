/*
 * Supplies the full set of configured field_type strings.
 */
package kd.hdtc.hrbm.business.domain.model.bo;

import java.util.Set;

public interface IFieldTypeConfigBo {

    /**
     * 获取所有field_type的配置set
     *
     * @return 所有field_type的配置set
     */
    Set<String> getConfigSet();
}
