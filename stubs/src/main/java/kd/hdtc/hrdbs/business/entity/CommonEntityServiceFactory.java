// Stand-in for the base module.
package kd.hdtc.hrdbs.business.entity;

public class CommonEntityServiceFactory {
}
