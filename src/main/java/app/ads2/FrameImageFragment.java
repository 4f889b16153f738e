package app.ads2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.BaseFragment;
import app.ui.picker.StickerStripAdapter;
import bitmaputil.BitmapLoader;

import com.bramerel.helper.util.FileLocator;
import com.bramerel.ui.activity.FrameEditorActivity;

import foto.arte.selfie.camera.filter.beauty.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import shop.AssetPickListener;
import sticker.StickerItem;

/**
 * The frame picker over the photo: the frames of the pack under files/f/<name>/ (or, without
 * one, those of assets/frames/) in a strip over the image. A pick shows the frame on the image and
 * hands it to the listener, which applies it in the editor.
 */
public class FrameImageFragment extends BaseFragment implements AssetPickListener
{
    public ImageView imageView;
    public RecyclerView recyclerView;
    public Bitmap image;
    public String name;
    public int position = -1;
    public List<StickerItem> items = new ArrayList<>();

    @Override
    public int getLayoutId()
    {
        return R.layout.fragment_frame_image;
    }

    @Override
    public void initArguments()
    {

    }

    @Override
    public void bindViews(View v)
    {
        imageView = v.findViewById(R.id.imvFrameImage);
        imageView.setImageBitmap(image);
        recyclerView = v.findViewById(R.id.rcvFrameList);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        reloadItems();
        if (position >= 0)
        {
            setPosition(position);
        }
    }

    @Override
    public void setupListeners()
    {
        getView().findViewById(R.id.btnFrameClose).setOnClickListener(view -> notifyClosed());
        // The editor hears the shop's answer under 2312 while this picker shows.
        getView().findViewById(R.id.btnFrameShop).setOnClickListener(view -> ((FrameEditorActivity) getActivity()).openShop(2312));
    }

    /**
     * Reports onToggled(false). Nothing happens if no listener is set.
     */
    public void notifyClosed()
    {
        if (listener != null)
        {
            listener.onToggled(false);
        }
    }

    public void onReset()
    {

    }


    public void setImage(Bitmap bitmap)
    {
        image = bitmap;
        if (imageView != null)
        {
            imageView.setImageBitmap(bitmap);
        }
    }

    public FrameCallback listener;
    public void setListener(FrameCallback frameListener)
    {
        listener =frameListener;
    }

    public interface FrameCallback
    {
        public void onToggled(boolean checked);

        /** A frame was picked: the editor puts the photo inside it. */
        public void onFrameSelected(Bitmap frame, int position);
    }

    /** Shows the frames of the downloaded pack of that name. */
    public void setName(String frameName)
    {
        name = frameName;
        reloadItems();
    }

    /** Picks the frame at that place of the list, once the list is shown. */
    public void setPosition(int pos)
    {
        position = pos;
        if (recyclerView != null && pos >= 0 && pos < items.size())
        {
            onAssetPicked(items.get(pos), pos);
        }
    }

    /** Lists the frames again, e.g. after a download. */
    public void reloadItems()
    {
        if (recyclerView == null)
        {
            return;
        }
        items = new ArrayList<>();
        File pack = name == null ? null : new File(FileLocator.getFolder(context, "/f/", ""), name);
        File[] files = pack == null ? null : pack.listFiles();
        if (files != null && files.length > 0)
        {
            Arrays.sort(files);
            for (File file : files)
            {
                if (FileLocator.isImageFile(file.getName()))
                {
                    items.add(new StickerItem(file.getAbsolutePath(), "", "", ""));
                }
            }
        }
        else
        {
            try
            {
                for (String folder : context.getAssets().list("frames"))
                {
                    for (String frame : context.getAssets().list("frames/" + folder))
                    {
                        items.add(new StickerItem(-1, "frames/" + folder + "/" + frame));
                    }
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        recyclerView.setAdapter(new StickerStripAdapter(items, context, this));
    }

    /** Shows the frames of the pack of that name (e.g. just downloaded) and picks its first. */
    public void selectItem(String packName)
    {
        setName(packName);
        setPosition(0);
    }

    @Override
    public void onAssetPicked(StickerItem item, int pos)
    {
        Bitmap frame = BitmapLoader.loadFromPath(context, item.getPath(), -1);
        if (frame == null)
        {
            return;
        }
        if (image != null)
        {
            // The frame is stretched over the photo, as the editor lays it.
            Bitmap preview = image.copy(Bitmap.Config.ARGB_8888, true);
            new Canvas(preview).drawBitmap(frame, null, new Rect(0, 0, preview.getWidth(), preview.getHeight()),
                    new Paint(Paint.FILTER_BITMAP_FLAG));
            imageView.setImageBitmap(preview);
        }
        if (listener != null)
        {
            listener.onFrameSelected(frame, pos);
        }
    }
}
