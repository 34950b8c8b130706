// Stand-in for the base module.
package kd.hdtc.hrdbs.common.pojo.query;

import java.util.ArrayList;
import java.util.List;

/** The list form of a query to generate. */
public class QueryList {
    private String listNumber;
    private String listName;
    private String relQueryListNumber;
    private List<String> pluginList = new ArrayList<>();
    private boolean generateSeq;
    private boolean clearFilter = true;

    public String getListNumber() { return listNumber; }
    public void setListNumber(String listNumber) { this.listNumber = listNumber; }
    public String getListName() { return listName; }
    public void setListName(String listName) { this.listName = listName; }
    public String getRelQueryListNumber() { return relQueryListNumber; }
    public void setRelQueryListNumber(String relQueryListNumber) { this.relQueryListNumber = relQueryListNumber; }
    public List<String> getPluginList() { return pluginList; }
    public void setPluginList(List<String> pluginList) { this.pluginList = pluginList; }
    public boolean isGenerateSeq() { return generateSeq; }
    public void setGenerateSeq(boolean generateSeq) { this.generateSeq = generateSeq; }
    public boolean isClearFilter() { return clearFilter; }

    /** The list keeps its filter when opened again. */
    public void cancelClearFilter() {
        this.clearFilter = false;
    }
}
