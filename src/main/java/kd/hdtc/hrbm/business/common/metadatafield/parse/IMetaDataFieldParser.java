/*
 * Contract for per-field-type parsers: build JSON configuration from field metadata, parse it
 * back, and label it.
 */
package kd.hdtc.hrbm.business.common.metadatafield.parse;

import kd.bos.metadata.entity.EntityItem;

public interface IMetaDataFieldParser<T> {

    String CAPTION = "caption";

    T parseItems(String fieldConfig);

    String parseAlias(String fieldConfig);

    String getMetaDataNumber();

    /**
     * 获取字段配置项内容
     */
    String fieldConfigContent(EntityItem<?> entityItem);

}
