package app.base;

import android.os.Bundle;

import androidx.annotation.Nullable;

/**
 * The super call has already set contentFrame, so the page layout is inflated into it before
 * initViews, loadData and bindEvents run.
 */
public abstract class BaseContentActivity extends BaseActivity {

    public abstract int getLayoutResId();

    public abstract void loadData();

    public abstract void bindEvents();

    public void onBeforeInflate() {

    }

    /**
     * Runs once the page layout is inflated, before loadData, so that views can be looked up.
     */
    public void initViews() {

    }

    public final void inflateContent() {
        getLayoutInflater().inflate(getLayoutResId(), contentFrame);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onBeforeInflate();
        inflateContent();
        initViews();
        loadData();
        bindEvents();
    }

}
