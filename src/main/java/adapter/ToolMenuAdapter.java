/*
 * Shows a list of tools as icon-and-name rows and keeps at most one of them marked as chosen. The
 * chosen index lives in selectedPosition, which the row's click handler writes and
 * onBindViewHolder reads. Each change triggers a full rebind, so the old row loses its highlight
 * and the new one gains it. The click handler then passes the index to the listener, and
 * clearSelection sets the index back to -1 so that no row matches.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import foto.arte.selfie.camera.filter.beauty.R;
import model.ToolMenuItem;

/**
 * The reshape screen's tool menu. A tap marks the tool as selected (active icon, highlighted name)
 * and tells the listener its position; clearSelection returns every tool to its normal look.
 */
public class ToolMenuAdapter extends RecyclerView.Adapter<ToolMenuAdapter.ToolViewHolder> {
    private final List<ToolMenuItem> items;
    private final Context context;
    private LinearLayout.LayoutParams itemLayoutParams;
    private OnToolSelectedListener listener;
    /**
     * -1 means no tool is chosen; no row index equals it, so every row binds with its normal icon
     * and colour.
     */
    private int selectedPosition = -1;

    public ToolMenuAdapter(List<ToolMenuItem> items, Context context) {
        this.items = items;
        this.context = context;
    }

    public void setItemLayoutParams(LinearLayout.LayoutParams itemLayoutParams) {
        this.itemLayoutParams = itemLayoutParams;
    }

    public void setOnToolSelectedListener(OnToolSelectedListener listener) {
        this.listener = listener;
    }

    public void clearSelection() {
        selectedPosition = -1;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ToolViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_tool_menu, parent, false);
        // Each row gets its own copy of the shared params, so a change to one row's layout cannot
        // reach the template or the other rows.
        if (itemLayoutParams != null) view.setLayoutParams(new LinearLayout.LayoutParams(itemLayoutParams));
        return new ToolViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ToolViewHolder holder, int position) {
        ToolMenuItem item = items.get(position);
        boolean selected = position == selectedPosition;
        holder.icon.setImageResource(selected ? item.getActiveIconRes() : item.getIconRes());
        holder.title.setText(item.getTitle());
        holder.title.setTextColor(ContextCompat.getColor(context, selected ? R.color.red_main : R.color.color_text_toolbar));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface OnToolSelectedListener {
        void onToolSelected(int position);
    }

    /**
     * Not static, so the click handler can write the adapter's selectedPosition and reach its
     * listener.
     */
    public class ToolViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView title;

        public ToolViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.imvToolIcon);
            title = itemView.findViewById(R.id.txtToolName);
            itemView.setOnClickListener(v -> {
                int position = getAdapterPosition();
                // NO_POSITION comes when the row is no longer bound to an item, for example while
                // it is being removed, so such taps are dropped.
                if (position == RecyclerView.NO_POSITION) return;
                selectedPosition = position;
                // Rebinds every row, because the row of the previous selection must also be
                // redrawn with its normal look.
                notifyDataSetChanged();
                if (listener != null) listener.onToolSelected(position);
            });
        }
    }
}
