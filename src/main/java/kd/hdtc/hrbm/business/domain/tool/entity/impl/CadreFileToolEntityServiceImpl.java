/*
 * A cadre-file conversion tool service that binds the inherited base-service data access to the
 * hrbm_cadrefiletool entity and adds no operations of its own.
 */
package kd.hdtc.hrbm.business.domain.tool.entity.impl;

import kd.hdtc.hrbm.business.domain.tool.entity.ICadreFileToolEntityService;
import kd.hdtc.hrdbs.business.entity.AbstractBaseEntityService;

/**
 * 转换工具-实体操作类
 *
 */
public class CadreFileToolEntityServiceImpl extends AbstractBaseEntityService implements ICadreFileToolEntityService {

    protected CadreFileToolEntityServiceImpl(final String entityNumber) {
        super("hrbm_cadrefiletool");
    }
}
