// Stand-in for the base module.
package kd.hdtc.hrdbs.business.application.service.metadata;

public interface IDynamicMetadataApplicationService {
}
