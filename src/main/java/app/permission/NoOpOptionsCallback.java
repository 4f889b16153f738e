package app.permission;

import com.bramerel.ui.activity.MainActivity;

import app.ads2.ShopFragment;

/**
 * Callback rỗng cho ShopFragment.
 */
public final class NoOpOptionsCallback implements ShopFragment.ShopCallback {
    /**
     * @param main tham chiếu tới MainActivity (không được sử dụng).
     */
    public NoOpOptionsCallback(MainActivity main) {
        // Không làm gì cả ở đây
    }
}
