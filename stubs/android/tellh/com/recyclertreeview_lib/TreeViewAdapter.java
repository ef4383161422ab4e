// Stand-in for the tellh RecyclerTreeView library: a RecyclerView adapter over the visible nodes of a tree
// (the roots, plus the children of expanded nodes); a click on a row with children expands or collapses it.
package tellh.com.recyclertreeview_lib;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class TreeViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<TreeNode> displayNodes = new ArrayList<>();
    private List<? extends TreeViewBinder> viewBinders;

    public TreeViewAdapter(List<TreeNode> nodes, List<? extends TreeViewBinder> viewBinders) {
        this.viewBinders = viewBinders;
        for (TreeNode node : nodes) {
            displayNodes.add(node);
            addVisibleChildren(node, displayNodes);
        }
    }

    /** Appends the descendants of node that are shown: the children of each expanded node, in order. */
    private void addVisibleChildren(TreeNode node, List<TreeNode> out) {
        if (!node.isExpand()) {
            return;
        }
        for (Object o : node.getChildList()) {
            TreeNode child = (TreeNode) o;
            out.add(child);
            addVisibleChildren(child, out);
        }
    }

    private TreeViewBinder binderFor(int layoutId) {
        for (TreeViewBinder binder : viewBinders) {
            if (binder.getLayoutId() == layoutId) {
                return binder;
            }
        }
        throw new IllegalStateException("No TreeViewBinder for layout " + layoutId);
    }

    @Override
    public int getItemViewType(int position) {
        return displayNodes.get(position).getContent().getLayoutId();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        return binderFor(viewType).provideViewHolder(v);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final TreeNode node = displayNodes.get(position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                if (pos != RecyclerView.NO_POSITION) {
                    toggle(pos);
                }
            }
        });
        binderFor(node.getContent().getLayoutId()).bindView(holder, position, node);
    }

    @Override
    public int getItemCount() {
        return displayNodes.size();
    }

    /** Expands or collapses the node shown at pos, inserting or removing its visible descendants. */
    private void toggle(int pos) {
        TreeNode node = displayNodes.get(pos);
        if (node.isLeaf()) {
            return;
        }
        List<TreeNode> shown = new ArrayList<>();
        if (node.isExpand()) {
            addVisibleChildren(node, shown);
            node.toggle();
            displayNodes.subList(pos + 1, pos + 1 + shown.size()).clear();
            notifyItemRangeRemoved(pos + 1, shown.size());
        } else {
            node.toggle();
            addVisibleChildren(node, shown);
            displayNodes.addAll(pos + 1, shown);
            notifyItemRangeInserted(pos + 1, shown.size());
        }
    }
}
