/*
 * Shows a five-column vertical grid of sticker images, taken either from a folder on device
 * storage or from an asset directory, depending on which factory method set the arguments.
 * bindViews checks the "sdcard" path first and lists the "assets" path only when that one is null
 * or empty. The host activity, cast to AssetPickListener in onAttach, is handed to the
 * StickerStripAdapter that fills the grid.
 */
package app.ads2;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.BaseFragment;
import app.ui.picker.StickerStripAdapter;

import com.bramerel.helper.util.FileLocator;

import foto.arte.selfie.camera.filter.beauty.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import utils.LayoutUtils;

import shop.AssetPickListener;
import sticker.StickerItem;

public class AssetListFragment extends BaseFragment
{

    public RecyclerView recyclerView;
    public StickerStripAdapter adapter;
    public AssetPickListener listener;


    public static AssetListFragment newInstanceFromAssets(String path)
    {
        Bundle args = new Bundle();
        args.putString("assets",path);
        AssetListFragment fragment = new AssetListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static AssetListFragment newInstanceFromSdcard(String path)
    {
        Bundle args = new Bundle();
        args.putString("sdcard",path);
        AssetListFragment fragment = new AssetListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId()
    {
        return R.layout.layout_list_frame;
    }

    @Override
    public void initArguments() {

    }

    @Override
    public void bindViews(View v) {

        String assetsPath = this.getArguments().getString("assets");
        String sdcardPath = this.getArguments().getString("sdcard");

        final List<StickerItem> items = new ArrayList<StickerItem>();
        // A bundle from newInstanceFromAssets has no "sdcard" key, so getString returns null and
        // the assets branch runs. A storage path that is not a directory leaves the list empty and
        // does not fall back to assets.
        if (sdcardPath != null && !sdcardPath.equals(""))
        {
            File folder = new File(sdcardPath);
            if (folder.isDirectory())
            {
                File[] stickerFiles = folder.listFiles();
                if (stickerFiles != null && stickerFiles.length > 0)
                {
                    // Files sort by path name, and they all share one parent folder, so the grid
                    // follows file-name order.
                    Arrays.sort(stickerFiles);
                    for(int i = 0; i < stickerFiles.length; i++)
                    {
                        // Entries that FileLocator does not treat as images are left out.
                        if (FileLocator.isImageFile(stickerFiles[i].getName()))
                        {
                            StickerItem stickerItem = new StickerItem(stickerFiles[i].getAbsolutePath(),"","","");
                            items.add(stickerItem);
                        }
                    }
                }
            }
        }
        else
        {
            try
            {
                // Asset entries are neither filtered nor sorted; each becomes "dir/name", e.g.
                // "stickers/cats" with "a.png" gives "stickers/cats/a.png". On IOException the
                // list stays empty and the grid shows nothing.
                String stickerNames[] = getActivity().getAssets().list(assetsPath);
                for (String stickerName : stickerNames)
                {
                    StickerItem stickerItem = new StickerItem(-1,assetsPath + "/" + stickerName);
                    items.add(stickerItem);
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }

        // The adapter gets whatever listener holds at this point, which may be null.
        adapter = new StickerStripAdapter(items, context, listener);
        recyclerView = (RecyclerView)v.findViewById(R.id.rcv_data);
        recyclerView.getLayoutParams().height = LayoutUtils.getListHeight();

        // With five columns, twelve items fill three rows of 5, 5 and 2.
        final GridLayoutManager manager = new GridLayoutManager(context, 5);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);

    }

    @Override
    public void setupListeners()
    {

    }

    @Override
    public void onAttach (Context context)
    {
        super.onAttach(context);
        // When the cast fails, listener keeps its previous value, null on a fresh instance.
        try
        {
            listener = (AssetPickListener) context;
        }
        catch (ClassCastException e)
        {
            // The hosting activity does not implement the interface AssetPickListener
        }
    }

}
