// Stand-in for the base module.
package kd.hdtc.hrdbs.business.domain.metadata.entity;

public interface IBizUnitEntityService {
}
