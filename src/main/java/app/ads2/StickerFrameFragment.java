/*
 * Browses sticker packs with a horizontal header strip of pack thumbnails above a ViewPager that
 * has one AssetListFragment page per pack. loadStickers rebuilds both lists: first from downloaded
 * pack folders under "/s/", deleting any that are incomplete, then from the asset "stickers/"
 * packs unless loadDefault is set, and then from "stickerDefault/". A tap on a header item
 * switches the pager to the same index, and swiping the pager highlights the header item of the
 * same index. selectPosition keeps the pager, the highlight and the strip scroll on one index.
 */
package app.ads2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.ui.picker.FramePagerAdapter;
import app.ui.picker.StickerListAdapter;

import com.bramerel.helper.util.FileLocator;

import foto.arte.selfie.camera.filter.beauty.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import listener.OnItemSelectListener;

import utils.LayoutUtils;

import sticker.StickerItem;

public class StickerFrameFragment extends Fragment implements OnItemSelectListener
{

    public RecyclerView recyclerView;

    public StickerListAdapter adapter;
    public FramePagerAdapter pagerAdapter;
    public ViewPager pager;
    public String stickerNames[];
    public List<StickerItem> items;
    public boolean loadDefault;


    /**
     * The caller's bundle, which may carry "selectedSticker", is the one that gets "loadDefault"
     * added and becomes the arguments.
     */
    public static StickerFrameFragment newInstance(Bundle bundle, boolean loadDefault)
    {
        if(bundle == null)
        {
            bundle = new Bundle();
        }

        bundle.putBoolean("loadDefault",loadDefault);

        StickerFrameFragment stickerFrameFragment = new StickerFrameFragment();

        stickerFrameFragment.setArguments(bundle);

        return stickerFrameFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.fragment_sticker_frame, container, false);

        setupViews(v);

        return v;
    }

    public static StickerListAdapter getStickerAdapter(StickerFrameFragment fragment)
    {
        return fragment.adapter;
    }

    /**
     * A header tap highlights that item and shows the page with the same index.
     */
    @Override
    public void onItemSelected(int position)
    {
        adapter.setSelectedPosition(position);
        pager.setCurrentItem(position);
    }

    /**
     * For each asset pack folder, the first listed file becomes the header thumbnail and the whole
     * folder becomes a page. For example, "stickers/" plus "cats" adds an item for
     * "stickers/cats/<first entry>" and a page listing "stickers/cats". An IOException skips only
     * that pack.
     */
    public final void addStickerFolders(String stickerNames[], String folderName)
    {
        if (stickerNames != null && stickerNames.length > 0)
        {
            for(int i = 0; i < stickerNames.length; i++)
            {
                try
                {
                    String stickerFiles[] = getActivity().getAssets().list(folderName + stickerNames[i]);
                    StickerItem stickerItem = new StickerItem(-1,folderName + stickerNames[i] + "/"  + stickerFiles[0]);
                    items.add(stickerItem);
                    pagerAdapter.addFragment(AssetListFragment.newInstanceFromAssets(folderName + stickerNames[i]));
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * stickerNames must be listed and sorted, and both adapters created, before loadStickers runs,
     * because it clears pagerAdapter, reads stickerNames and hands the new list to the header
     * adapter through setItems.
     */
    public final void setupViews(View v)
    {
        try
        {
            stickerNames = getActivity().getAssets().list("stickers");
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }


        if (stickerNames != null && stickerNames.length > 0)
        {
            Arrays.sort(stickerNames);
        }

        String selectedName = null;

        if (this.getArguments() != null)
        {
            // "selectedSticker" names the downloaded pack to open at first; "loadDefault" counts
            // as false when absent.
            selectedName =  this.getArguments().getString("selectedSticker",null);
            loadDefault = this.getArguments().getBoolean("loadDefault",false);

        }

        pager = (ViewPager)v.findViewById(R.id.vpg_fragment_sticker_frame);
        pager.getLayoutParams().height = LayoutUtils.getListHeight();

        adapter = new StickerListAdapter(items, getActivity(),this);
        pagerAdapter = new FramePagerAdapter(getFragmentManager());

        // The page index of the selected pack, or 0 when none matches.
        int position = loadStickers(selectedName);



        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
            @Override
            public void onPageSelected(int position) {getStickerAdapter(StickerFrameFragment.this).setSelectedPosition(position);}
            @Override
            public void onPageScrollStateChanged(int state) {}
        });

        ((LinearLayout) v.findViewById(R.id.ll_sticker_header)).getLayoutParams().height = LayoutUtils.getHeaderHeight();

        recyclerView = (RecyclerView) v.findViewById(R.id.rcv_data);

        final LinearLayoutManager mLayoutManager;

        mLayoutManager = new LinearLayoutManager(getContext());
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);


        recyclerView.setLayoutManager(mLayoutManager);

        recyclerView.setHasFixedSize(true);

        recyclerView.setAdapter(adapter);

        // Runs last, once the pager and the strip both have their adapters.
        selectPosition(position);
    }



    /**
     * "%20" in the folder name becomes a space before an exact, case-sensitive compare, so
     * "Cute%20Cats" matches "Cute Cats". A null selection never matches.
     */
    public final boolean matchesSticker(@Nullable String selectedStickerName,String folderName )
    {
        folderName = folderName.replaceAll("%20"," ");

        if (selectedStickerName != null && selectedStickerName.equals(folderName))
            return true;

        return false;
    }

    /**
     * Packs come in this order: downloaded folders in listFiles order (unsorted), then the sorted
     * asset "stickers/" packs unless loadDefault is set, then the sorted "stickerDefault/" packs.
     * Only downloaded folders are checked against the selection, and the last match wins.
     */
    public int loadStickers(@Nullable String selectedStickerName)
    {
        items = new ArrayList<>();
        pagerAdapter.clear();
        // The pager is detached here and attached again at the end, so it reads the rebuilt page
        // list.
        pager.setAdapter(null);

        String[] defaultNames = null;

        File mainFolder = FileLocator.getFolder(getActivity(),"/s/","");

        int position = 0;

        File[] folders = mainFolder.listFiles();

        for(int i = 0; i < folders.length; i++)
        {
            if (folders[i].isDirectory())
            {
                if (FileLocator.isStickerFolder(folders[i].getName()))
                {
                    // A folder needs more than one entry; one with zero or one entry is skipped
                    // and left on disk.
                    if (folders[i].listFiles().length > 1)
                    {
                        if (FileLocator.isFolderComplete(folders[i]))
                        {
                            AssetListFragment sf =  AssetListFragment.newInstanceFromSdcard(folders[i].getAbsolutePath());
                            pagerAdapter.addTitledFragment(sf,folders[i].getName()   );
                            if (matchesSticker(selectedStickerName, folders[i].getName()))
                            {
                                // getCount() - 1 is the page just added, e.g. the third page gives
                                // 2.
                                position = pagerAdapter.getCount() -1;
                            }

                            if(folders[i].getAbsolutePath() != null && !folders[i].getAbsolutePath().equals(""))
                            {
                                if(folders[i].isDirectory())
                                {
                                    File[] stickerFiles = folders[i].listFiles();

                                    if (stickerFiles != null && stickerFiles.length > 0)
                                    {
                                        // Only the first image file in listing order becomes the
                                        // thumbnail, since break stops the loop.
                                        for(int j = 0; j < stickerFiles.length; j++)
                                        {
                                            if (FileLocator.isImageFile(stickerFiles[j].getName()))
                                            {
                                                StickerItem stickerItem = new StickerItem(stickerFiles[j].getAbsolutePath(),"","","");
                                                items.add(stickerItem);
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        else
                        {
                            // Incomplete folder: remove it together with its .dat file
                            FileLocator.deleteFolder(folders[i].getAbsolutePath());

                            // E.g. the folder ".../s/pack1" pairs with ".../s/pack1.dat".
                            File resumeFile = new File(folders[i].getAbsolutePath() + ".dat");
                            if(resumeFile.exists())
                            {
                                resumeFile.delete();
                            }
                        }
                    }
                }
            }
        }



        try
        {
            defaultNames = getActivity().getAssets().list("stickerDefault");
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }


        if (defaultNames != null && defaultNames.length > 0)
        {
            Arrays.sort(defaultNames);
        }

        // With loadDefault set, only the "stickerDefault/" packs follow the downloaded ones.
        if (!loadDefault)
            addStickerFolders(stickerNames, "stickers/");
        addStickerFolders(defaultNames, "stickerDefault/");




        adapter.setItems(items);

        pager.setAdapter(pagerAdapter);

        return position;
    }

    /**
     * An adapter that has not been created yet is skipped.
     */
    public void notifyDataChanged()
    {
        if (pagerAdapter != null)
            pagerAdapter.notifyDataSetChanged();

        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    public void selectPosition(int position)
    {
        if (pager != null)
            pager.setCurrentItem(position);
        if (adapter != null)
            adapter.setSelectedPosition(position);
        if (recyclerView != null)
            recyclerView.scrollToPosition(position);
    }

    public void selectSticker(String stickerName)
    {
        if (pagerAdapter != null)
        {
            // A negative result leaves the current selection as it is.
            int position = pagerAdapter.findPosition(stickerName);

            if (position >= 0)
                selectPosition(position);
        }
    }

    /**
     * Lists the packs again, e.g. after a download, and shows the first. Nothing happens before
     * the views exist.
     */
    public void refresh()
    {
        if (pager != null)
            selectPosition(loadStickers(null));
    }

}
