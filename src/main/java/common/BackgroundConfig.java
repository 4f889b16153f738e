package common;

import com.bramerel.base.app.AppController;
import com.bramerel.helper.util.FileLocator;

import java.io.File;

/** Where the shop puts downloaded background packs: {@code <filesDir>/bg/<pack>/}. */
public class BackgroundConfig {
    public static File folder;

    /** Sets (and creates) the folder; runs before the background list is read. */
    public static void init() {
        folder = FileLocator.getFolder(AppController.getInstance(), "/bg/", "");
    }
}
