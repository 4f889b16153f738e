package app.util;

import android.app.Activity;

import com.bramerel.ui.model.GridViewItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.model.Album;
import model.PhotoItem;
import util.BitmapUtil;

/** The albums of the pictures the app saved. */
public class AlbumLoader {
    /** The app's saved-pictures folder as one album, newest first; none when it holds no picture. */
    public static List<Album> loadAlbums(Activity activity) {
        List<Album> albums = new ArrayList<>();
        Album album = new Album();
        for (PhotoItem photo : BitmapUtil.loadPhotos(activity)) {
            album.paths.add(photo.getPath());
            album.items.add(new GridViewItem(new File(photo.getPath()).getName(), photo.getPath(), 1));
        }
        if (!album.paths.isEmpty()) {
            albums.add(album);
        }
        return albums;
    }
}
