// Stand-in for the host platform.
package kd.bos.entity.tree;

public class TreeNode {
}
