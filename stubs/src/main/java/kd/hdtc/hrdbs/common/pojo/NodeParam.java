// Stand-in for the base module.
package kd.hdtc.hrdbs.common.pojo;

/** What every node of a metadata generation param has: number, name, type, index and a delete mark. */
public class NodeParam {
    private String number;
    private String name;
    private String type;
    private int index;
    private boolean delete;

    public String getNumber() { return number; }
    public void setNumber(String number) { this.number = number; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public int getIndex() { return index; }
    public void setIndex(int index) { this.index = index; }
    public boolean isDelete() { return delete; }
    public void setDelete(boolean delete) { this.delete = delete; }

    /** Marks the node to be removed from the metadata. */
    public void delete() {
        this.delete = true;
    }
}
