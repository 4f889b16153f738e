/*
 * Base for the app's activities. onCreate registers a connectivity receiver, lets the subclass run
 * setupPage, sets a base layout chosen by getToolbarMode and then looks up the content frame that
 * subclasses fill. The toolbar mode decides whether a toolbar is set up and whether its navigation
 * button closes the activity. The receiver registered in onCreate is unregistered in onDestroy,
 * and each connectivity broadcast becomes a string resource passed to onNetworkStateChanged.
 */
package app.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bramerel.widgets.TextViewMainFont;

import foto.arte.selfie.camera.filter.beauty.R;

import common.NetworkUtil;

public abstract class BaseActivity extends AppCompatActivity {

    public Context appContext;
    public FrameLayout contentFrame;
    public Toolbar toolbar;
    public TextViewMainFont tvTitle;
    public enum ToolbarMode { NAVI, NORMAL, MENU_LEFT, NONE };

    public abstract void setupPage();

    public abstract ToolbarMode getToolbarMode();

    /**
     * Needs setupToolbar to have run first, since it uses both the support action bar and the
     * toolbar field; tapping the navigation icon finishes this activity.
     */
    public void enableHomeUp() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void registerNetworkReceiver() {
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Turns the current network state into the connected or the notify message, so
            // subclasses get a string resource id instead of the raw intent.
            int message = NetworkUtil.isNetworkAvailable() ? R.string.msg_network_connected : R.string.msg_network_notify;
            onNetworkStateChanged(message);
        }
    };

    public void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        tvTitle = toolbar.findViewById(R.id.tb_tv_title);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_left);
        toolbar.setSubtitleTextColor(getResources().getColor(R.color.color_text_toolbar));
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
    }

    /**
     * tvTitle is set only by setupToolbar, so in NONE mode it stays null.
     */
    public void setTitleText(String text) {
        tvTitle.setText(text);
    }

    public void onNetworkStateChanged(int resId) {

    }

    public final void bindViews() {
        // Must run after setupLayout, because content_main exists only once one of the base
        // layouts is set.
        contentFrame = (FrameLayout) findViewById(R.id.content_main);
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.progress);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = this;
        // onDestroy unregisters this receiver, which requires it to have been registered here.
        registerNetworkReceiver();
        // setupPage runs before setupLayout, so getToolbarMode may depend on state it sets.
        setupPage();
        setupLayout();
        bindViews();
    }

    public final void setupLayout() {
        // MENU_LEFT and NORMAL fall through to the setupToolbar call at the end; NAVI sets up the
        // toolbar itself and also enables the back arrow; NONE returns without a toolbar.
        if (getToolbarMode() == ToolbarMode.MENU_LEFT) {
            setContentView(R.layout._base_drawer);
        } else if (getToolbarMode() == ToolbarMode.NAVI ) {
            setContentView(R.layout._base_nav);
            setupToolbar();
            enableHomeUp();
            return;
        } else if (getToolbarMode() == ToolbarMode.NORMAL ) {
            setContentView(R.layout._base_nav);
        } else {
            // Layouts without a toolbar skip the toolbar setup
            if (getToolbarMode() == ToolbarMode.NONE ) {
                setContentView(R.layout._base_content);
            }
            return;
        }
        setupToolbar();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(networkReceiver);
    }
}
