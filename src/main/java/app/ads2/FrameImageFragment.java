package app.ads2;

import android.graphics.Bitmap;
import android.view.View;

import app.base.BaseFragment;

import foto.arte.selfie.camera.filter.beauty.R;

/**
 * Only the layout is inflated, and most setters do nothing.
 */
public class FrameImageFragment extends BaseFragment
{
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

    }

    @Override
    public void setupListeners()
    {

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

    }

    public FrameCallback listener;
    public void setListener(FrameCallback frameListener)
    {
        listener =frameListener;
    }

    public interface FrameCallback
    {
        public void onToggled(boolean checked);

    }

    public void setName(String frameName)
    {

    }

    public void setPosition(int pos)
    {

    }
}
