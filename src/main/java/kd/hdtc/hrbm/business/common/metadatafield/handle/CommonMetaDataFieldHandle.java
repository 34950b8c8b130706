/*
 * Fallback handle for field types that need no extra configuration: with no parser and no rules,
 * initBaseParam yields only the base properties plus the must-input flag.
 */
package kd.hdtc.hrbm.business.common.metadatafield.handle;

import java.util.Map;

import kd.hdtc.hrbm.business.common.metadatafield.parse.IMetaDataFieldParser;

/**
 * @description 虚拟字段处理扩展业务实现类
 */
public class CommonMetaDataFieldHandle extends AbstractMetaDataFieldHandle
    implements IMetaDataFieldHandle {

    /**
     * 无初始化器
     */
    @Override
    public IMetaDataFieldParser getMetaDataFieldParser() {
        // No config is parsed for these types.
        return null;
    }

    /**
     * 构建字段规则
     */
    @Override
    public Map<String, Object> buildFieldRule() {
        return null;
    }
}
