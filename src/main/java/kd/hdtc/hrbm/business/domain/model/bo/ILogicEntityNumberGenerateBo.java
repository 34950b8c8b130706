/*
 * Functional interface producing a logical-entity number string with no arguments.
 */
package kd.hdtc.hrbm.business.domain.model.bo;

@FunctionalInterface
public interface ILogicEntityNumberGenerateBo {

    /**
     * 生成逻辑实体编码
     *
     * @return 逻辑实体编码
     */
    String generate();
}
