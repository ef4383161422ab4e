// Stand-in for the tellh RecyclerTreeView library: one node of the tree, holding its content and children.
package tellh.com.recyclertreeview_lib;

import java.util.ArrayList;
import java.util.List;

public class TreeNode<T extends LayoutItemType> {
    private T content;
    private TreeNode parent;
    private List<TreeNode> childList = new ArrayList<>();
    private boolean isExpand;

    public TreeNode(T content) {
        this.content = content;
    }

    public T getContent() {
        return content;
    }

    public TreeNode<T> addChild(TreeNode node) {
        node.parent = this;
        childList.add(node);
        return this;
    }

    public List<TreeNode> getChildList() {
        return childList;
    }

    public boolean isLeaf() {
        return childList.isEmpty();
    }

    public boolean isExpand() {
        return isExpand;
    }

    /** Flips the node between expanded and collapsed and returns the new state. */
    public boolean toggle() {
        isExpand = !isExpand;
        return isExpand;
    }
}
