package base;

import androidx.recyclerview.widget.RecyclerView;

/** A list adapter whose selection can be cleared from outside. */
public abstract class SelectionAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    public void resetSelection() {
    }
}
