package items;

import android.content.Context;

/** The font family of the editor's watermark text. */
public class FontProvider {
    private static FontProvider instance;

    public String fontFamily = "sans-serif";

    public static FontProvider get(Context context) {
        if (instance == null) {
            instance = new FontProvider();
        }
        return instance;
    }
}
