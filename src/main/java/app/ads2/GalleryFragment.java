/*
 * Reads every image row of MediaStore, newest first, into an all-photos list plus one list per
 * bucket name, and shows one of these lists in a grid. albums and albumPhotos run in parallel,
 * index for index, and shownPhotos points at one of the lists. selected holds the picked Photo
 * objects in tap order, and the grid numbers each photo by its place there; the picking limit
 * depends on the scrapbook switch. done turns the picks into ids and EXIF orientations and calls
 * the listener, close drops them, and both leave the selection empty. bindViews must run before
 * the album, count and toggle methods, because they use the views it finds.
 */
package app.ads2;

import android.database.Cursor;
import android.media.ExifInterface;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bramerel.helper.util.FileLocator;
import com.bramerel.ui.model.GridViewItem;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.base.BaseFragment;
import app.ui.picker.GalleryAdapter;
import foto.arte.selfie.camera.filter.beauty.R;

/**
 * Picks the photos of a collage from the device: the photos of MediaStore, newest first, filtered
 * by album, tapped in the order they go into the collage. The top bar closes the gallery and opens
 * the album list; the bottom bar holds the scrapbook and shape switches and hands the picked
 * photos, with their EXIF orientations, to the listener.
 */
public class GalleryFragment extends BaseFragment {
    /** The collage picker: both bars shown, the album list closed. */
    public static final int MODE_DEFAULT = 0;
    /** A grid template exists for 1 to 15 photos, a scrapbook one for 1 to 9. */
    public static final int MAX_GRID = 15;
    public static final int MAX_SCRAPBOOK = 9;

    public interface GalleryListener {
        void onClose();

        void onPhotosSelected(long[] ids, int[] orientations, boolean isScrapbook, boolean isShape);
    }

    /** One photo of MediaStore. */
    public static class Photo {
        public final long id;
        public final String path;

        public Photo(long id, String path) {
            this.id = id;
            this.path = path;
        }
    }

    public GalleryListener listener;
    public boolean showTopBar = true;
    public boolean showBottomBar = true;
    public boolean showFilter;
    /**
     * Only MODE_DEFAULT changes the bars; any other value is simply stored.
     */
    public int mode = MODE_DEFAULT;
    /** The albums in list order, the first holding every photo. */
    public final List<GridViewItem> albums = new ArrayList<>();
    /**
     * Same order as albums: albumPhotos.get(i) holds the photos of albums.get(i).
     */
    public final List<List<Photo>> albumPhotos = new ArrayList<>();
    public List<Photo> shownPhotos = new ArrayList<>();
    /**
     * Pick order is the collage order. Photo does not override equals, so remove and indexOf match
     * only the same object, which is why loadPhotos swaps in the newly read objects.
     */
    public final ArrayList<Photo> selected = new ArrayList<>();
    public View topBar;
    public View bottomBar;
    public GridView albumList;
    public GridView photoGrid;
    public TextView albumTitle;
    public TextView countText;
    public CompoundButton scrapbookSwitch;
    public CompoundButton shapeSwitch;
    public final PhotoAdapter photoAdapter = new PhotoAdapter();

    @Override
    public int getLayoutId() {
        return R.layout.fragment_gallery;
    }

    @Override
    public void initArguments() {
    }

    @Override
    public void bindViews(View view) {
        topBar = view.findViewById(R.id.gallery_top_bar);
        bottomBar = view.findViewById(R.id.gallery_bottom_bar);
        albumList = view.findViewById(R.id.gallery_albums);
        photoGrid = view.findViewById(R.id.gallery_photos);
        albumTitle = view.findViewById(R.id.gallery_album);
        countText = view.findViewById(R.id.gallery_count);
        scrapbookSwitch = view.findViewById(R.id.gallery_scrapbook);
        shapeSwitch = view.findViewById(R.id.gallery_shape);
        photoGrid.setAdapter(photoAdapter);
        // Needs the views found above, because it fills albumList and calls showAlbum, which
        // writes albumTitle and countText.
        loadPhotos();
        commit();
        // Runs after commit, so in MODE_DEFAULT the fixed bar settings override any made with
        // setShowTopBar, setShowBottomBar or setShowFilter before the view existed.
        setMode(mode);
    }

    @Override
    public void setupListeners() {
        getView().findViewById(R.id.gallery_close).setOnClickListener(v -> close());
        getView().findViewById(R.id.gallery_done).setOnClickListener(v -> done());
        albumTitle.setOnClickListener(v -> albumList.setVisibility(albumList.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE));
        albumList.setOnItemClickListener((parent, view, position, id) -> showAlbum(position));
        // position indexes shownPhotos, the list the grid's adapter shows.
        photoGrid.setOnItemClickListener((parent, view, position, id) -> toggle(shownPhotos.get(position)));
        // Switching scrapbook on or off changes the limit shown. Picks above the new limit stay
        // until done refuses them.
        scrapbookSwitch.setOnCheckedChangeListener((button, checked) -> updateCount());
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Photos taken while the gallery was hidden show when it comes back.
        if (!hidden && getView() != null) {
            loadPhotos();
        }
    }

    public void setGalleryListener(GalleryListener listener) {
        this.listener = listener;
    }

    public void setShowTopBar(boolean show) {
        showTopBar = show;
    }

    public void setShowBottomBar(boolean show) {
        showBottomBar = show;
    }

    /** Whether the album list is open. */
    public void setShowFilter(boolean show) {
        showFilter = show;
    }

    /** Applies the three flags, now or once the view exists. */
    public void commit() {
        // topBar stands for all the views, since bindViews finds them together; until then the
        // flags are only stored.
        if (topBar != null) {
            topBar.setVisibility(showTopBar ? View.VISIBLE : View.GONE);
            bottomBar.setVisibility(showBottomBar ? View.VISIBLE : View.GONE);
            albumList.setVisibility(showFilter ? View.VISIBLE : View.GONE);
        }
    }

    public void setMode(int mode) {
        this.mode = mode;
        if (mode == MODE_DEFAULT) {
            showTopBar = true;
            showBottomBar = true;
            showFilter = false;
            commit();
        }
    }

    /** Leaves the gallery and forgets the picked photos. */
    public void close() {
        selected.clear();
        // The grid is redrawn so that no photo keeps its pick number.
        photoAdapter.notifyDataSetChanged();
        updateCount();
        if (listener != null) {
            listener.onClose();
        }
    }

    /** Reads the photos of MediaStore into the albums, keeping the picked ones that remain. */
    public void loadPhotos() {
        Map<String, List<Photo>> buckets = new LinkedHashMap<>();
        List<Photo> all = new ArrayList<>();
        String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
        // Try-with-resources closes the cursor, and a null from query simply ends the loop at
        // once. DATE_ADDED DESC makes every list newest first.
        try (Cursor cursor = requireContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                Photo photo = new Photo(cursor.getLong(0), cursor.getString(1));
                // Images with no bucket name are grouped under an empty name.
                String bucket = cursor.getString(2) == null ? "" : cursor.getString(2);
                all.add(photo);
                // LinkedHashMap keeps first-seen order, so the albums are listed by their newest
                // photo, most recent first.
                if (!buckets.containsKey(bucket)) {
                    buckets.put(bucket, new ArrayList<>());
                }
                buckets.get(bucket).add(photo);
            }
        }
        albums.clear();
        albumPhotos.clear();
        // The all-photos album is added first after the clear, so index 0 always holds every
        // photo.
        addAlbum(getString(R.string.gallery_all_photos), all);
        for (Map.Entry<String, List<Photo>> bucket : buckets.entrySet()) {
            addAlbum(bucket.getKey(), bucket.getValue());
        }
        ArrayList<Photo> kept = new ArrayList<>();
        // Picks are matched by id against the new rows and replaced by the new objects, so the
        // identity checks in toggle and the grid still work, and pick order is kept. Picks whose
        // image is gone are dropped: picks 7 and 3 with image 3 deleted leave just 7.
        for (Photo photo : selected) {
            for (Photo found : all) {
                if (found.id == photo.id) {
                    kept.add(found);
                }
            }
        }
        selected.clear();
        selected.addAll(kept);
        albumList.setAdapter(new GalleryAdapter(requireContext(), albums, albumList));
        // Every reload shows all photos again and closes the album list.
        showAlbum(0);
    }

    private void addAlbum(String name, List<Photo> photos) {
        // The cover is the album's first, and so newest, photo; an empty album gets null.
        albums.add(new GridViewItem(name, photos.isEmpty() ? null : photos.get(0).path, photos.size()));
        albumPhotos.add(photos);
    }

    public void showAlbum(int index) {
        shownPhotos = albumPhotos.get(index);
        albumTitle.setText(albums.get(index).getName());
        albumList.setVisibility(View.GONE);
        photoAdapter.notifyDataSetChanged();
        updateCount();
    }

    public int getMaxCount() {
        return scrapbookSwitch.isChecked() ? MAX_SCRAPBOOK : MAX_GRID;
    }

    /** Picks or drops a photo; a pick past the most a collage takes is refused. */
    public void toggle(Photo photo) {
        // remove returns false when the photo was not picked, and then the photo is added unless
        // the limit is reached. With scrapbook on and 9 picked, for example, a tenth tap only
        // shows the limit message.
        if (!selected.remove(photo)) {
            if (selected.size() >= getMaxCount()) {
                Toast.makeText(requireContext(), getString(R.string.gallery_max, getMaxCount()), Toast.LENGTH_SHORT).show();
                return;
            }
            selected.add(photo);
        }
        photoAdapter.notifyDataSetChanged();
        updateCount();
    }

    public void updateCount() {
        countText.setText(getString(R.string.gallery_count, selected.size(), getMaxCount()));
    }

    /** Hands the picked photos on, in the order they were picked. */
    public void done() {
        // The size check catches picks made before the scrapbook switch lowered the limit, for
        // example 12 picks against a limit of 9.
        if (selected.isEmpty() || selected.size() > getMaxCount()) {
            Toast.makeText(requireContext(), selected.isEmpty() ? getString(R.string.gallery_none)
                    : getString(R.string.gallery_max, getMaxCount()), Toast.LENGTH_SHORT).show();
            return;
        }
        long[] ids = new long[selected.size()];
        int[] orientations = new int[selected.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = selected.get(i).id;
            try {
                // A file whose orientation cannot be read falls back to ORIENTATION_NORMAL instead
                // of failing the whole pick.
                orientations[i] = FileLocator.getOrientation(selected.get(i).path);
            } catch (IOException e) {
                orientations[i] = ExifInterface.ORIENTATION_NORMAL;
            }
        }
        // The switches are read before the selection is cleared, and the gallery is left empty for
        // its next use before the listener runs.
        boolean scrapbook = scrapbookSwitch.isChecked();
        boolean shape = shapeSwitch.isChecked();
        selected.clear();
        photoAdapter.notifyDataSetChanged();
        updateCount();
        if (listener != null) {
            listener.onPhotosSelected(ids, orientations, scrapbook, shape);
        }
    }

    /** The photos of the shown album, each with its place in the pick order. */
    public class PhotoAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return shownPhotos.size();
        }

        @Override
        public Object getItem(int position) {
            return shownPhotos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return shownPhotos.get(position).id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gallery_photo, parent, false);
            Photo photo = shownPhotos.get(position);
            // Before the grid is laid out its column width is 0, so 200 pixels is used instead.
            // The cell is square, because its height is set to this width.
            int size = photoGrid.getColumnWidth() > 0 ? photoGrid.getColumnWidth() : 200;
            ImageView image = view.findViewById(R.id.gallery_photo_image);
            image.getLayoutParams().height = size;
            // Picasso loads the file at the cell's size, cropped to the square, and shows a
            // placeholder until the image arrives.
            Picasso.get().load(new File(photo.path)).resize(size, size).centerCrop().placeholder(R.drawable.empty_photo).into(image);
            TextView mark = view.findViewById(R.id.gallery_photo_mark);
            // indexOf gives -1 for a photo that is not picked, which hides the mark; otherwise the
            // mark shows the one-based pick number, so the third pick shows 3.
            int order = selected.indexOf(photo);
            mark.setVisibility(order < 0 ? View.GONE : View.VISIBLE);
            mark.setText(String.valueOf(order + 1));
            return view;
        }
    }
}
