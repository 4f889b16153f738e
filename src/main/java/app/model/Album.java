package app.model;

import com.bramerel.ui.model.GridViewItem;

import java.util.ArrayList;
import java.util.List;

/** A folder of pictures: one grid item and one path per picture, in the same order. */
public class Album {
    public final List<GridViewItem> items = new ArrayList<>();
    public final List<String> paths = new ArrayList<>();
}
