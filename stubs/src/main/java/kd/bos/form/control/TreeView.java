// Stand-in for the host platform.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.tree.TreeNode;

/** A tree control: the nodes added to it. */
public class TreeView extends Control {
    private final List<TreeNode> nodes = new ArrayList<>();

    public TreeView(String key) {
        super(key);
    }

    public void addNode(TreeNode node) {
        nodes.add(node);
    }
}
