package config;

import org.json.JSONObject;

import collage.ui.GalleryData;
import collage.ui.LabelInfo;

/** What the remote catalogue and config set for the whole app. */
public class AppConfig {
    /** The catalogue: its packs and their topics; null until loaded. */
    public static GalleryData galleryData;
    public static LabelInfo labelInfo;
    /** This app's entry of the remote config. */
    public static JSONObject remoteConfig;
    /** Width of a shop preview in pixels; 0 lets the screen choose. */
    public static int thumbnailMode;
}
