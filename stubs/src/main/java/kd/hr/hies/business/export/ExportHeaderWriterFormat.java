// Stand-in for the host platform.
package kd.hr.hies.business.export;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The header of an export template: its fields, their header properties, and nested header blocks. */
public class ExportHeaderWriterFormat {
    private List<String> fields = new ArrayList<>();
    private final Map<String, Object> properties = new LinkedHashMap<>();
    private final List<ExportHeaderWriterFormat> next = new ArrayList<>();
    private int startColNumber;

    public List<String> getFields() {
        return fields;
    }

    public void setFields(List<String> fields) {
        this.fields = fields;
    }

    public Map<String, Object> getProperties() {
        return properties;
    }

    public List<ExportHeaderWriterFormat> getNext() {
        return next;
    }

    public int getStartColNumber() {
        return startColNumber;
    }

    public void setStartColNumber(int startColNumber) {
        this.startColNumber = startColNumber;
    }
}
