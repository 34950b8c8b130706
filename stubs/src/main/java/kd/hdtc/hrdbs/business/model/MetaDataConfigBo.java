// Stand-in for the base module.
package kd.hdtc.hrdbs.business.model;

public class MetaDataConfigBo {
}
