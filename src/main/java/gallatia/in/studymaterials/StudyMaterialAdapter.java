/*
 * A RecyclerView adapter over StudyMaterial entries that uses study_material_row. A row with no
 * content type is a plain label, with its type hidden and no click. Any other row shows its type,
 * and a tap sends its content string as the url extra to WebActivity.
 */
package gallatia.in.studymaterials;

import activities.WebActivity;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cafinal.app.R;

import java.util.ArrayList;

/**
 * Grid rows of study materials; a tap opens the material's URL in WebActivity.
 */
public class StudyMaterialAdapter extends RecyclerView.Adapter<StudyMaterialAdapter.ViewHolder> {
    private Context mcontext;
    private ArrayList<StudyMaterial> items;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView name, content_type;

        public ViewHolder(View v) {
            super(v);
            name = (TextView) v.findViewById(R.id.name);
            content_type = (TextView) v.findViewById(R.id.content_type);
        }
    }

    public StudyMaterialAdapter(Context mcontext, ArrayList<StudyMaterial> items) {
        this.mcontext = mcontext;
        this.items = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.study_material_row, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final StudyMaterial item = items.get(position);
        holder.name.setText(item.getName());
        // Only null counts here; an empty type string still makes the row a link.
        if (item.getContent_type() == null) {
            holder.content_type.setVisibility(View.GONE);
            // The listener is cleared because a recycled holder may still carry one from a row
            // that was a link.
            holder.itemView.setOnClickListener(null);
        } else {
            holder.content_type.setVisibility(View.VISIBLE);
            holder.content_type.setText(item.getContent_type());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mcontext, WebActivity.class);
                    // The content is passed unchanged. WebActivity loads it, and if it contains
                    // buy_, WebActivity also records a last_payment_at time.
                    intent.putExtra("url", item.getContent());
                    mcontext.startActivity(intent);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
