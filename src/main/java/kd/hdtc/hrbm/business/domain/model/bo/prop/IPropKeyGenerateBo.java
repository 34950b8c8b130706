/*
 * Single-method contract that returns a queue of generated property keys.
 */
package kd.hdtc.hrbm.business.domain.model.bo.prop;

import java.util.Queue;

/**
 * 生成属性唯一标识服务类
 *
 */
@FunctionalInterface
public interface IPropKeyGenerateBo {

    Queue<String> generate(int expectNum, String location, boolean isSameAsImport);
}
