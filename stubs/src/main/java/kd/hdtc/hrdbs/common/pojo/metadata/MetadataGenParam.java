// Stand-in for the base module.
package kd.hdtc.hrdbs.common.pojo.metadata;

import java.util.ArrayList;
import java.util.List;

/** The input of the metadata generator. */
public class MetadataGenParam {
    private BaseParam baseParam;
    private List<FieldParam> fieldParamList = new ArrayList<>();
    private List<ContainerParam> containerParamList = new ArrayList<>();
    private List<EntryParam> entryParamList = new ArrayList<>();
    private List<FormPluginParam> formPluginParamList = new ArrayList<>();

    public BaseParam getBaseParam() { return baseParam; }
    public void setBaseParam(BaseParam baseParam) { this.baseParam = baseParam; }
    public List<FieldParam> getFieldParamList() { return fieldParamList; }
    public void setFieldParamList(List<FieldParam> fieldParamList) { this.fieldParamList = fieldParamList; }
    public List<ContainerParam> getContainerParamList() { return containerParamList; }
    public void setContainerParamList(List<ContainerParam> containerParamList) { this.containerParamList = containerParamList; }
    public List<EntryParam> getEntryParamList() { return entryParamList; }
    public void setEntryParamList(List<EntryParam> entryParamList) { this.entryParamList = entryParamList; }
    public List<FormPluginParam> getFormPluginParamList() { return formPluginParamList; }
    public void setFormPluginParamList(List<FormPluginParam> formPluginParamList) { this.formPluginParamList = formPluginParamList; }
}
