package stickers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.ads2.AssetListFragment;
import app.ads2.StickerFrameFragment;
import bitmaputil.BitmapLoader;
import shop.AssetPickListener;
import sticker.StickerItem;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerPackPanelTest {

    /** The editor's part here: it adds the sticker that a page reports. */
    public static class PackHost extends FragmentActivity implements AssetPickListener {
        final List<StickerItem> picked = new ArrayList<>();

        @Override
        public void onAssetPicked(StickerItem item, int position) {
            picked.add(item);
        }
    }

    private PackHost host;

    private void layOut() {
        ShadowLooper.idleMainLooper();
        View root = host.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1000, 1600);
        ShadowLooper.idleMainLooper();
    }

    private static void writePng(File file, int color) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void tapItem(RecyclerView list, int position) {
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void panelListsDownloadedAndAssetPacksAndHandsOnAStickerOfEach() throws IOException {
        Robolectric.setupContentProvider(PicassoProvider.class, "foto.arte.selfie.camera.filter.beauty.com.squareup.picasso");
        host = Robolectric.buildActivity(PackHost.class).setup().get();
        File packs = new File(host.getFilesDir(), "s");
        for (String name : new String[]{"cats", "dogs"}) {
            new File(packs, name).mkdirs();
            writePng(new File(packs, name + "/" + name + "_1.png"), 0xFF3F51B5);
            writePng(new File(packs, name + "/" + name + "_2.png"), 0xFF009688);
        }
        // A download that did not finish is dropped with its cover.
        File broken = new File(packs, "broken");
        broken.mkdirs();
        writePng(new File(broken, "a.png"), 0xFF000000);
        new File(broken, "b.png.tmp").createNewFile();
        writePng(new File(packs, "broken.dat"), 0xFF000000);

        FrameLayout container = new FrameLayout(host);
        container.setId(View.generateViewId());
        host.setContentView(container);
        Bundle extras = new Bundle();
        extras.putString("selectedSticker", "dogs");
        StickerFrameFragment panel = StickerFrameFragment.newInstance(extras, false);
        host.getSupportFragmentManager().beginTransaction().add(container.getId(), panel, "ShopFragmentTab").commitNow();
        layOut();

        // Two downloaded packs, then stickers/ (hearts, stars), then stickerDefault/ (basic, shapes).
        assertEquals(6, panel.pagerAdapter.getCount());
        assertEquals(6, panel.adapter.getItemCount());
        assertFalse(broken.exists());
        assertFalse(new File(packs, "broken.dat").exists());
        int dogs = panel.pagerAdapter.findPosition("dogs");
        assertTrue(dogs >= 0);
        assertEquals(dogs, panel.pager.getCurrentItem());

        // A tap on a pack's thumbnail opens its page; a tap on a sticker hands it to the host.
        tapItem(panel.recyclerView, 4);
        layOut();
        assertEquals(4, panel.pager.getCurrentItem());
        AssetListFragment basic = (AssetListFragment) panel.pagerAdapter.getItem(4);
        assertEquals(2, basic.adapter.getItemCount());
        tapItem(basic.recyclerView, 1);
        StickerItem asset = host.picked.get(0);
        assertEquals("stickerDefault/basic/basic_2.png", asset.getPath());
        assertEquals(0xFF1B5E20, BitmapLoader.loadFromPath(host, asset.getPath(), -1).getPixel(64, 64));

        panel.selectSticker("dogs");
        layOut();
        AssetListFragment downloaded = (AssetListFragment) panel.pagerAdapter.getItem(dogs);
        tapItem(downloaded.recyclerView, 1);
        StickerItem file = host.picked.get(1);
        assertEquals(2, file.getType());
        assertEquals(0xFF009688, BitmapLoader.loadFromKey(file.key, -1).getPixel(20, 20));
    }
}
