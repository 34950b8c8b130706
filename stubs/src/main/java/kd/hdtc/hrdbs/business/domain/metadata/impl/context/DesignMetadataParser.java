// Stand-in for the base module.
package kd.hdtc.hrdbs.business.domain.metadata.impl.context;

public class DesignMetadataParser {
}
