/*
 * Shows the items of the first album returned by AlbumLoader in a three-column grid and opens the
 * save-and-share screen for a tapped item. onCreateView builds the empty grid. Each onResume
 * reloads the albums, installs a new adapter and restores the earlier scroll position through a
 * posted runnable. A tap goes from the adapter's click listener through openAlbumItem to
 * openSaveAndShare, which reads the path at the same index in the first album. The back button
 * reports to the listener given through setListener.
 */
package app.ads2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bramerel.ui.activity.SaveAndShareActivity;
import com.safedk.android.utils.Logger;

import foto.arte.selfie.camera.filter.beauty.R;

import java.util.ArrayList;
import java.util.List;

import app.model.Album;
import app.ui.picker.CollectionAdapter;
import app.util.AlbumLoader;
import app.widget.GridSpacingDecoration;

public class CollectionFragment extends Fragment {
    /**
     * Layout manager state captured in onResume just before the adapter is replaced; it is null
     * until the first capture.
     */
    public Parcelable scrollState;
    public Activity activity;
    public RecyclerView recyclerView;
    public View emptyView;
    public BackListener listener;
    public CollectionAdapter adapter;
    public GridLayoutManager layoutManager;
    /**
     * Reloaded on every onResume; the code here only displays and opens the element at index 0.
     */
    public List<Album> albums;

    public CollectionFragment() {
        // The listener is created but never attached to a view.
        new BackButtonListener();
    }

    public interface BackListener {
        void onBack();
    }

    /**
     * Posted from onResume so it runs after the new adapter is installed; the saved state then
     * brings back the scroll offset the grid had before the reload.
     */
    public class RestoreScrollRunnable implements Runnable {
        RestoreScrollRunnable() {
        }

        @Override
        public void run() {
            if (scrollState != null) {
                layoutManager.onRestoreInstanceState(scrollState);
            }
        }
    }

    /**
     * Forwards the adapter position of a tapped cell, which is used as an index into both the
     * first album's items and its paths.
     */
    public class AlbumClickListener implements CollectionAdapter.CollectionClickListener {
        @Override
        public void onItemClick(View view, int position) {
            openAlbumItem(position);
        }
    }

    public class BackButtonListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.gallery_header_back_button) {
                onBackPressed();
            }
        }
    }

    /**
     * Always returns true, so callers treat the press as handled even when no listener is set.
     */
    public boolean onBackPressed() {
        if (listener != null) {
            listener.onBack();
        }
        return true;
    }

    public final int dpToPx(int dp) {
        // For example, 5 dp at density 3.0 gives 15 px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_collection, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.rcv_collection);
        emptyView = view.findViewById(R.id.imv_album_nodata);
        layoutManager = new GridLayoutManager(getActivity(), 3);
        recyclerView.addItemDecoration(new GridSpacingDecoration(3, dpToPx(5), true));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(layoutManager);
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = getActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read before the adapter is replaced. Only a value above 0, meaning the grid had scrolled
        // past its first cell, makes the saved state get restored below.
        int position = this.layoutManager.findFirstVisibleItemPosition();
        if (this.layoutManager != null) {
            try {
                this.scrollState = this.layoutManager.onSaveInstanceState();
            } catch (Exception e) {
            }
        }
        this.albums = AlbumLoader.loadAlbums(this.activity);
        setupAdapter();
        if (!(this.albums == null || position <= 0 || recyclerView == null)) {
            recyclerView.post(new RestoreScrollRunnable());
        }
        // The empty image shows when there is no album or the first album has no items.
        int visibility = (albums == null || albums.size() <= 0 || albums.get(0).items == null || albums.get(0).items.size()<=0) ? View.VISIBLE : View.INVISIBLE;
        emptyView.setVisibility(visibility);
        adapter.notifyDataSetChanged();
    }

    public final void setupAdapter() {
        // An empty album list gives an adapter over a new empty list; otherwise the adapter shows
        // the first album's items.
        adapter = albums.size()<=0 ? new CollectionAdapter(getActivity(), new ArrayList<>()) : new CollectionAdapter(getActivity(), albums.get(0).items);
        adapter.setListener(new AlbumClickListener());
        recyclerView.setAdapter(adapter);
    }

    public final void openAlbumItem(int pos) {
        // The first album's paths list must follow the same order as its items, because one
        // adapter position indexes both.
        String itemPath = albums.get(0).paths.get(pos);
        openSaveAndShare(itemPath);
    }

    public void openSaveAndShare(String itemPath) {
        Intent intent = new Intent(activity, SaveAndShareActivity.class);
        Bundle bundle = new Bundle();
        // The path goes under the key KEY_CHOOSE and FROM_COLLECTION under fromAct, so the
        // receiving screen must read these same keys.
        bundle.putString("KEY_CHOOSE", itemPath);
        bundle.putInt("fromAct", SaveAndShareActivity.FROM_COLLECTION);
        intent.putExtras(bundle);
        CollectionFragment.safedk_Fragment_startActivity_d519b2d71bdac81b1d20f350086c68e6(this, intent);

    }

    public void setListener(BackListener listener) {
        this.listener = listener;
    }

    /**
     * Writes a debug line through Logger, then starts the activity from the given fragment; a null
     * intent returns without starting anything.
     */
    public static void safedk_Fragment_startActivity_d519b2d71bdac81b1d20f350086c68e6(Fragment fragment, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/fragment/app/Fragment;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        fragment.startActivity(intent);
    }
}
