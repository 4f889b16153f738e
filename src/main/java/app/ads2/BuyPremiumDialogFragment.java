/*
 * Shows a premium offer as an overlay fragment that closes on its cancel button or on a tap on the
 * backdrop, while taps on the inner panel do nothing. An optional "lightBg" argument swaps the
 * background colour. dismiss tells the DismissListener first and then removes the fragment from
 * the activity's fragment manager.
 */
package app.ads2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bramerel.base.app.AppController;

import foto.arte.selfie.camera.filter.beauty.R;

public class BuyPremiumDialogFragment extends Fragment
{

    public interface DismissListener
    {
        public void onDismiss();
    }

    public DismissListener dismissListener;
    public FragmentActivity activity;

    public BuyPremiumDialogFragment()
    {

    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.fragment_buy_premium_dialog, container, false);

        activity =  getActivity();

        AppController app = (AppController)activity.getApplication();

        // A missing "lightBg" key reads as false, so the layout's own background stays.
        if (this.getArguments() != null)
        {
            boolean lightBg = this.getArguments().getBoolean("lightBg");

            if (lightBg)
            {
                v.setBackgroundColor(ContextCompat.getColor(activity,R.color.buy_premium_dialog_bg));
            }
        }

        v.findViewById(R.id.btn_buy_premium_dialog_cancel).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
               dismiss();
            }
        });


        // The root view covers the backdrop, so a tap outside the panel dismisses.
        v.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismiss();
            }
        });

        v.findViewById(R.id.ll_buy_premium_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Consumes clicks so taps on the dialog body do not dismiss it
            }
        });



        return v;
    }


    /**
     * Needs onCreateView to have run, since it uses the activity stored there.
     * commitAllowingStateLoss lets the removal go through even after the activity has saved its
     * state. Returns true in every case.
     */
    public boolean dismiss()
    {

        if (dismissListener != null)
            dismissListener.onDismiss();

        activity.getSupportFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();

        return true;
    }
}
