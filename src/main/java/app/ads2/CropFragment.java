/*
 * Hosts a CropView over a bitmap given through setBitmap, with eleven crop-mode buttons and apply
 * and cancel actions whose results go to a CropCallback. onStart builds the CropView to fit the
 * screen, puts it in the container, wires every button to one shared listener and starts in mode
 * 0. myClickHandler maps button1 to button11 onto modes 0 to 10 and runs apply or cancel for the
 * action ids. The instance is retained, so its fields outlive a rebuilt view, and onStart keeps an
 * existing CropView that is still in place.
 */
package app.ads2;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import crop.CropView;

import foto.arte.selfie.camera.filter.beauty.R;

public class CropFragment extends Fragment
{
    public CropView cropView;
    /**
     * Index i holds button(i+1), which selects crop mode i.
     */
    public Button buttons[];
    public Bitmap bitmap;
    public String selectedPath;
    public CropCallback callback;
    public Context context;

    /**
     * Set in onStart; until then apply and cancel do nothing.
     */
    public boolean started = false;
    public View.OnClickListener clickListener = new CropClickListener();

    public class CropClickListener implements View.OnClickListener
    {
        @Override public void onClick(View v)
        {
            myClickHandler(v);
        }
    }


    public void setBitmap(Bitmap bitmap)
    {
        this.bitmap = bitmap;
    }

    /**
     * Dispatches on the view id, e.g. button4 sets mode 3 and highlights buttons[3]. button_ok and
     * button_apply_action both apply the crop, and unknown ids are ignored.
     */
    public void myClickHandler(View v)
    {
        int i = v.getId();
        if (i == R.id.button1)
        {
            cropView.setMode(0);
            selectButton(0);

        }
        else if (i == R.id.button2)
        {
            cropView.setMode(1);
            selectButton(1);
        }
        else if (i == R.id.button3)
        {
            cropView.setMode(2);
            selectButton(2);
        }
        else if (i == R.id.button4)
        {
            cropView.setMode(3);
            selectButton(3);
        }
        else if (i == R.id.button5)
        {
            cropView.setMode(4);
            selectButton(4);
        }
        else if (i == R.id.button6)
        {
            cropView.setMode(5);
            selectButton(5);
        }
        else if (i == R.id.button7)
        {
            cropView.setMode(6);
            selectButton(6);
        }
        else if (i == R.id.button8)
        {
            cropView.setMode(7);
            selectButton(7);
        }
        else if (i == R.id.button9)
        {
            cropView.setMode(8);
            selectButton(8);
        }
        else if (i == R.id.button10)
        {
            cropView.setMode(9);
            selectButton(9);
        }
        else if (i == R.id.button11)
        {
            cropView.setMode(10);
            selectButton(10);
        }
        else if (i == R.id.button_ok || i==R.id.button_apply_action)
        {
            applyCrop();
        }
        else if (i==R.id.button_cancel_action)
        {
            cancelCrop();
        }

    }

    /**
     * After onStart, callback must already be set through setCallback, since it is called without
     * a null check.
     */
    public final void cancelCrop()
    {
        if (started)
        {
            callback.onCancel();
        }
    }

    public final void applyCrop()
    {
        if (started)
        {
            // Passes the CropView's four edges in left, top, right, bottom order.
            callback.onApply(cropView.getLeftPos(), cropView.getTopPos(), cropView.getRightPos(), cropView.getBottomPos());
        }
    }

    public interface CropCallback
    {
        public void onApply(int left, int top, int right, int bottom);
        public void onCancel();
    }

    public void setCallback(CropCallback callback)
    {
        this.callback = callback;
    }

    // Highlights the selected ratio button and dims the others
    public void selectButton(int index)
    {
        // Needs buttons filled by onStart and an index from 0 to 10.
        for (int i = 0; i < buttons.length; i++)
        {
            buttons[i].setTextColor(ContextCompat.getColor(getActivity(), R.color.black_50));
        }
        buttons[index].setTextColor(ContextCompat.getColor(getActivity(), R.color.bg_main2));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // Kept for building the CropView in onStart.
        context = getActivity();
        getActivity();
    }

    /**
     * Unlike cancelCrop, this calls the callback whether or not started is set.
     */
    public void dismissCrop()
    {
        callback.onCancel();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The retained instance keeps cropView, bitmap and callback across activity recreation,
        // while the view itself is inflated again.
        setRetainInstance(true);
        View contentView = inflater.inflate(R.layout.fragment_crop, container, false);
        final HorizontalScrollView scrollView = (HorizontalScrollView)contentView.findViewById(R.id.horizontalScrollView);
        final LinearLayout footer = (LinearLayout) contentView.findViewById(R.id.ll_fragment_crop_footer);


        // Both delays count from this call: at 500 ms the strip moves right by the first footer
        // child's width, and at 1500 ms it returns to the start.
        scrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(footer.getChildAt(0).getMeasuredWidth(), 0);
            }
        }, 500);

        scrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(HorizontalScrollView.FOCUS_LEFT);
            }
        }, 1500);

        return contentView;
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Coming back to the same view keeps the CropView shown, with its marked region and mode.
        if (cropView != null && cropView.getParent() == getView().findViewById(R.id.crop_view_container))
        {
            return;
        }

        selectedPath = null;

        // From here on, apply and cancel reach the callback.
        started =true;
        // The crop area is the display height minus 156 dp for the controls; for example, 1920
        // becomes 1452 at density 3. The width is the full display width.
        int cropHeight = getResources().getDisplayMetrics().heightPixels - (int) (156 * getResources().getDisplayMetrics().density);

        cropView = new CropView(context, selectedPath, getResources().getDisplayMetrics().widthPixels
                , cropHeight, bitmap, 1);


        RelativeLayout cropContainer = (RelativeLayout)getView().findViewById(R.id.crop_view_container);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,  ViewGroup.LayoutParams.WRAP_CONTENT);
        // Centres the CropView in its container.
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);

        // A new view (rebuilt after a configuration change) holds only this CropView.
        cropContainer.removeAllViews();
        cropContainer.addView(cropView,params);

        // Filled in order so that buttons[i] matches the mode myClickHandler sets for it.
        buttons = new Button[11];

        buttons[0] = (Button) getView().findViewById(R.id.button1);
        buttons[1] = (Button) getView().findViewById(R.id.button2);
        buttons[2] = (Button) getView().findViewById(R.id.button3);
        buttons[3] = (Button) getView().findViewById(R.id.button4);
        buttons[4] = (Button) getView().findViewById(R.id.button5);
        buttons[5] = (Button) getView().findViewById(R.id.button6);
        buttons[6] = (Button) getView().findViewById(R.id.button7);
        buttons[7] = (Button) getView().findViewById(R.id.button8);
        buttons[8] = (Button) getView().findViewById(R.id.button9);
        buttons[9] = (Button) getView().findViewById(R.id.button10);
        buttons[10] = (Button) getView().findViewById(R.id.button11);

        // The ratio buttons and the three action buttons all share one listener that routes to
        // myClickHandler.
        for (int i = 0; i < buttons.length; i++)
        {
            buttons[i].setOnClickListener(clickListener);
        }
        ((Button) getView().findViewById(R.id.button_ok)).setOnClickListener(clickListener);

        getView().findViewById(R.id.button_apply_action).setOnClickListener(clickListener);
        getView().findViewById(R.id.button_cancel_action).setOnClickListener(clickListener);

        // The highlight and the CropView mode start together at index 0.
        selectButton(0);
        cropView.setMode(0);
    }
}
