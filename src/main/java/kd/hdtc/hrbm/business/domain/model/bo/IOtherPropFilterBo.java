/*
 * Functional interface supplying extra QFilter conditions to add to each data reference list.
 */
package kd.hdtc.hrbm.business.domain.model.bo;

import java.util.List;

import kd.bos.orm.query.QFilter;

@FunctionalInterface
public interface IOtherPropFilterBo {

    /**
     * 获取各数据参考列表需要添加的过滤条件
     * @return QFilter
     */
    List<QFilter> getOtherQFilerList();
}
