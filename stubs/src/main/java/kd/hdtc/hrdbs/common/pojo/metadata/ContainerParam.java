// Stand-in for the base module.
package kd.hdtc.hrdbs.common.pojo.metadata;

import java.util.Map;

import kd.hdtc.hrdbs.common.pojo.NodeParam;

/** A form container to generate (e.g. "AdvConAp", "AttachmentPanelAp") under its parent container. */
public class ContainerParam extends NodeParam {
    private String parentNumber;
    private Boolean collapsible;
    private String location;
    private String suffix;
    private Map<String, Object> containerRuleMap;

    public String getParentNumber() { return parentNumber; }
    public void setParentNumber(String parentNumber) { this.parentNumber = parentNumber; }
    public Boolean getCollapsible() { return collapsible; }
    public void setCollapsible(Boolean collapsible) { this.collapsible = collapsible; }
    public String getLocation() { return location; }
    public void setLocation(String location) { this.location = location; }
    public String getSuffix() { return suffix; }
    public void setSuffix(String suffix) { this.suffix = suffix; }
    public Map<String, Object> getContainerRuleMap() { return containerRuleMap; }
    public void setContainerRuleMap(Map<String, Object> containerRuleMap) { this.containerRuleMap = containerRuleMap; }
}
