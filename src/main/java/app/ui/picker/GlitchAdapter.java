/*
 * Lists glitch effects from a GlitchDataSource, which supplies the count, each name and the
 * preview bitmap for a name. A tap hands the row position to the data source's select. Rows are
 * redrawn only when setSelectedPosition is called; the selected name is drawn in the accent colour
 * and the rest in white.
 */
package app.ui.picker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import foto.arte.selfie.camera.filter.beauty.R;

public class GlitchAdapter extends RecyclerView.Adapter<GlitchAdapter.GlitchViewHolder> {

    public interface GlitchDataSource {
        int getCount();
        String getName(int position);
        Bitmap getBitmap(String name);
        void select(int position);
    }

    public class GlitchViewHolder extends RecyclerView.ViewHolder {
        public ImageView previewImage;
        public TextView nameText;

        public GlitchViewHolder(View view) {
            super(view);
            this.previewImage = view.findViewById(R.id.previewGlitch);
            this.nameText = view.findViewById(R.id.typeName);
            view.setOnClickListener(this::onItemTapped);
        }

        private void onItemTapped(View v) {
            // getLayoutPosition is read at tap time, so it reflects the row as it is currently
            // laid out.
            GlitchAdapter.this.dataSource.select(getLayoutPosition());
        }
    }

    public GlitchDataSource dataSource;
    public Context context;
    public int selectedPos = RecyclerView.NO_POSITION;
    public int previousPos = RecyclerView.NO_POSITION;

    public GlitchAdapter(GlitchDataSource dataSource) {
        this.dataSource = dataSource;
    }

    /**
     * Rows are refreshed new first, then old. Selecting the same position again notifies it twice,
     * and NO_POSITION on either side is skipped.
     */
    public void setSelectedPosition(int position) {
        previousPos = selectedPos;
        selectedPos = position;
        if (selectedPos >= 0) {
            notifyItemChanged(position);
        }
        if (previousPos >= 0) {
            notifyItemChanged(previousPos);
        }
    }

    @NonNull
    @Override
    public GlitchViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // context is stored here because onBindViewHolder needs it for the colour lookup.
        // RecyclerView creates a holder before binding it, so the field is set by then.
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.item_glitch, parent, false);
        return new GlitchViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull GlitchViewHolder holder, int position) {
        String name = dataSource.getName(position);
        // The bitmap is looked up by name, not by position.
        Bitmap bitmap = dataSource.getBitmap(name);

        holder.nameText.setText(name);

        int color = Color.WHITE;
        if (position == selectedPos) {
            color = ContextCompat.getColor(context, R.color.red_main);
        }
        holder.nameText.setTextColor(color);

        holder.previewImage.setImageBitmap(bitmap);
    }

    @Override
    public int getItemCount() {
        return dataSource.getCount();
    }
}
