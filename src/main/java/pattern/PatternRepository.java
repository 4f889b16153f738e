package pattern;

import android.content.Context;

import com.bramerel.helper.util.FileLocator;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import foto.arte.selfie.camera.filter.beauty.R;
import model.MediaItem;

/** The collage's background tiles: the built-in ones and those of the downloaded background packs. */
public class PatternRepository {

    /** The built-in tiles, one array per category. */
    public static int[][] patternIds = {
            {R.drawable.collage_pattern_dots_1, R.drawable.collage_pattern_dots_2, R.drawable.collage_pattern_dots_3},
            {R.drawable.collage_pattern_tiles_1, R.drawable.collage_pattern_tiles_2, R.drawable.collage_pattern_tiles_3}
    };

    /** The images in the folder of path (a pack's cover), each given the pack's key. */
    public static ArrayList<MediaItem> getPatternItems(String path, String key) {
        return images(new File(path).getParentFile(), key);
    }

    private static ArrayList<MediaItem> images(File folder, String key) {
        ArrayList<MediaItem> items = new ArrayList<>();
        File[] files = folder.listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                if (file.isFile() && FileLocator.isImageFile(file.getName())) {
                    items.add(new MediaItem(file.getAbsolutePath(), key));
                }
            }
        }
        return items;
    }

    /**
     * The picker's categories in the order of its lists: none, the colours, each downloaded
     * background pack that holds images (shown by its first one), then each built-in category.
     */
    public static ArrayList<MediaItem> getCategoryItems(Context context) {
        ArrayList<MediaItem> items = new ArrayList<>();
        items.add(new MediaItem(R.drawable.color_none));
        items.add(new MediaItem(R.drawable.ic_color));
        File[] packs = FileLocator.getFolder(context, "/bg/", "").listFiles();
        if (packs != null) {
            Arrays.sort(packs);
            for (File pack : packs) {
                if (pack.isDirectory() && FileLocator.isFolderComplete(pack)) {
                    ArrayList<MediaItem> images = images(pack, pack.getName());
                    if (!images.isEmpty()) {
                        items.add(new MediaItem(images.get(0).path, pack.getName()));
                    }
                }
            }
        }
        for (int[] ids : patternIds) {
            items.add(new MediaItem(ids[0]));
        }
        return items;
    }
}
