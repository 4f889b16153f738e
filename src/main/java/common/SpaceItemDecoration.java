package common;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** A gap of space pixels between neighbouring items: side by side in mode 1, one above the other in mode 2. */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private final int space;
    private final int mode;

    public SpaceItemDecoration(int space, int mode) {
        this.space = space;
        this.mode = mode;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (parent.getChildAdapterPosition(view) > 0) {
            if (mode == 1) {
                outRect.left = space;
            } else {
                outRect.top = space;
            }
        }
    }
}
