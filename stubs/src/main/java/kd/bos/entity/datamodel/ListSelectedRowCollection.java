// Stand-in for the host platform.
package kd.bos.entity.datamodel;

import java.util.ArrayList;

/** The rows picked in a list. */
public class ListSelectedRowCollection extends ArrayList<ListSelectedRow> {
}
