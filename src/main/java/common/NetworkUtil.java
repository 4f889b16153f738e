/*
 * Reports whether a network is available by asking FileLocator, with the application instance as
 * context.
 */
package common;

import com.bramerel.base.app.AppController;
import com.bramerel.helper.util.FileLocator;

public class NetworkUtil {
    public static boolean isNetworkAvailable() {
        return FileLocator.hasNetwork(AppController.getInstance());
    }
}
