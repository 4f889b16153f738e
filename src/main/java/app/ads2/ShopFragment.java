package app.ads2;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.loopj.android.http.FileAsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import foto.arte.selfie.camera.filter.beauty.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import app.ui.picker.StickerAdapter;
import collage.ui.FragmentHelper;
import com.bramerel.helper.util.FileLocator;
import config.AppConfig;
import loading.LoadingDialog;
import network.HttpClient;
import premium.PremiumHelper;
import shop.AssetPickListener;
import sticker.StickerItem;

/**
 * The shop: the catalogue's packs of one type (tab 0 stickers, 1 frames, 2 backgrounds) with their
 * covers. A tap on a pack downloads it into files/s/, f/ or bg/<name>/ with its cover as <name>.dat
 * beside it; a tap on a downloaded pack hands it to the host (assetPickListener). A premium pack
 * stays locked behind the buy-premium dialog until PremiumHelper says premium. Started with a
 * "request" argument (2311, 2312, 2313) it shows that type only. Inflates fragment_shop without
 * attaching it to the container, which only supplies layout parameters. ShopCallback declares no
 * methods, so any class can implement it.
 */
public class ShopFragment extends Fragment {
    private static final String[] TYPES = {"sticker", "frame", "background"};

    public AssetPickListener assetPickListener;
    public ShopCallback callback;
    public int position;
    /** Set once a pack was downloaded here, with the last one's name. */
    public boolean downloadCompleted;
    public String downloadedName;
    public StickerAdapter adapter;
    public RecyclerView shopList;
    public LoadingDialog progress;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof AssetPickListener) {
            assetPickListener = (AssetPickListener) context;
        }
    }

    /** Back: closes the buy-premium dialog over the shop, else hides the shop. */
    public void reset() {
        BuyPremiumDialogFragment dialog = FragmentHelper.findBuyPremiumDialog(requireActivity());
        if (dialog != null && dialog.isVisible()) {
            dialog.dismiss();
        } else {
            requireFragmentManager().beginTransaction().hide(this).commitAllowingStateLoss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shop, container, false);
        progress = new LoadingDialog(getActivity());
        shopList = view.findViewById(R.id.rcv_shop);
        shopList.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        view.findViewById(R.id.btn_shop_back).setOnClickListener(v -> requireActivity().onBackPressed());
        View downloadedButton = view.findViewById(R.id.btn_shop_downloaded);
        downloadedButton.setOnClickListener(this::openDownloaded);

        TabLayout tabs = view.findViewById(R.id.tab_shop);
        int request = getArguments() == null ? 0 : getArguments().getInt("request");
        if (request != 0) {
            position = request - 2311;
            tabs.setVisibility(View.GONE);
        }
        tabs.getTabAt(position).select();
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                onPositionChanged(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // Without a catalogue (no network, or the server did not answer) the offline panel shows.
        boolean offline = AppConfig.galleryData == null;
        view.findViewById(R.id.ll_shop_offline).setVisibility(offline ? View.VISIBLE : View.GONE);
        shopList.setVisibility(offline ? View.GONE : View.VISIBLE);
        downloadedButton.setVisibility(offline ? View.GONE : View.VISIBLE);
        if (!offline) {
            showItems();
        }
        return view;
    }

    public void onPositionChanged(int position) {
        this.position = position;
        if (shopList != null && AppConfig.galleryData != null) {
            showItems();
        }
    }

    public void onItemSelected(ShopCallback callback) {
        this.callback = callback;
    }

    private void showItems() {
        List<StickerItem> items = new ArrayList<>();
        for (StickerItem item : AppConfig.galleryData.getItems()) {
            if (item.getItemType().equalsIgnoreCase(TYPES[position])) {
                items.add(item);
            }
        }
        adapter = new StickerAdapter(items, getActivity(), R.layout.item_shop);
        adapter.setOnItemClickListener(this::onPackClick);
        adapter.bindListener = (item, holder) -> holder.statusImage.setVisibility(isLocked(item) ? View.VISIBLE : View.GONE);
        shopList.setAdapter(adapter);
    }

    private boolean isLocked(StickerItem item) {
        return item.isPremium() && !PremiumHelper.getInstance().isPremium();
    }

    private void onPackClick(StickerItem item, int row) {
        if (isLocked(item)) {
            requireFragmentManager().beginTransaction()
                    .add(getId(), new BuyPremiumDialogFragment(), "BuyPremiumDialogFragment").commitAllowingStateLoss();
        } else if (item.getType() == 2) {
            assetPickListener.onAssetPicked(item, row);
        } else {
            download(item, row);
        }
    }

    /** The pack is unpacked first and its cover fetched last; a failure removes both. */
    private void download(StickerItem item, int row) {
        Context context = requireContext().getApplicationContext();
        File cover = new File(item.getDownloadPath());
        File folder = new File(cover.getParentFile(), item.getName());
        progress.show();
        HttpClient.get(context, item.getDownloadUrl(), null, new FileAsyncHttpResponseHandler(context) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                try {
                    unpack(file, folder);
                } catch (IOException e) {
                    onDownloadFailed(context, folder, cover);
                    return;
                } finally {
                    file.delete();
                }
                HttpClient.get(context, item.getUrl(), null, new FileAsyncHttpResponseHandler(cover) {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, File file) {
                        item.setType(2);
                        item.setState(2);
                        downloadCompleted = true;
                        downloadedName = item.getName();
                        progress.hide();
                        adapter.notifyItemChanged(row);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                        onDownloadFailed(context, folder, cover);
                    }
                });
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                file.delete();
                onDownloadFailed(context, folder, cover);
            }
        });
    }

    private void onDownloadFailed(Context context, File folder, File cover) {
        FileLocator.deleteFolder(folder.getAbsolutePath());
        cover.delete();
        progress.hide();
        Toast.makeText(context, R.string.shop_download_failed, Toast.LENGTH_SHORT).show();
    }

    /**
     * Each image is written as <image>.tmp and renamed once whole, so a pack cut off part way is
     * seen as incomplete (FileLocator.isFolderComplete) and removed by the sticker panel.
     */
    private static void unpack(File archive, File folder) throws IOException {
        folder.mkdirs();
        byte[] buffer = new byte[8192];
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(archive))) {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                if (entry.isDirectory()) {
                    continue;
                }
                File target = new File(folder, new File(entry.getName()).getName());
                File partial = new File(folder, target.getName() + ".tmp");
                try (OutputStream out = new FileOutputStream(partial)) {
                    int read;
                    while ((read = in.read(buffer)) > 0) {
                        out.write(buffer, 0, read);
                    }
                }
                if (!partial.renameTo(target)) {
                    throw new IOException("cannot write " + target);
                }
            }
        }
    }

    /** Opens the downloaded packs over the shop, in the same container. */
    private void openDownloaded(View view) {
        requireFragmentManager().beginTransaction()
                .add(getId(), new MaterialDownloadedFragment(), "MaterialDownloadedFragment").commitAllowingStateLoss();
    }

    public interface ShopCallback {
    }
}
