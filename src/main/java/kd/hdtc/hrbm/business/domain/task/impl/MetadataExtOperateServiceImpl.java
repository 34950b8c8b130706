package kd.hdtc.hrbm.business.domain.task.impl;

/**
 * dm_metadataext操作service
 *
 */
public class MetadataExtOperateServiceImpl extends MetadataGenerateOperateServiceImpl {

}
