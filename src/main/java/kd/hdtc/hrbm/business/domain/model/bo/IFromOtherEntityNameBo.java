/*
 * Functional interface returning a button's display name, usable as a lambda.
 */
package kd.hdtc.hrbm.business.domain.model.bo;

@FunctionalInterface
public interface IFromOtherEntityNameBo {
    /**
     * 获取按钮名称
     * @return 按钮名称
     */
    String getButtonName();
}
