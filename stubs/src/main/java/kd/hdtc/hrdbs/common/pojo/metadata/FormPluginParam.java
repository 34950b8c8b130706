// Stand-in for the base module.
package kd.hdtc.hrdbs.common.pojo.metadata;

public class FormPluginParam {
}
