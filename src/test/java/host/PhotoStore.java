package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The device's media provider for the tests: the images table holds a row per photo file (newest
 * first, id = place + 1, album = the file's folder), and a row's Uri queries and opens its file.
 */
public class PhotoStore extends ContentProvider {
    private static final List<File> photos = new ArrayList<>();

    /** Registers the provider under MediaStore's authority with these photos. */
    public static void register(File... files) {
        photos.clear();
        photos.addAll(Arrays.asList(files));
        Robolectric.buildContentProvider(PhotoStore.class).create(MediaStore.AUTHORITY);
    }

    /** Adds a photo to the registered store; its content Uri, as the system picker hands it. */
    public static Uri add(File file) {
        photos.add(file);
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photos.size());
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        // A photo's Uri ends in its id and answers its row alone; the collection's answers all.
        long id = uri.getLastPathSegment().matches("\\d+") ? ContentUris.parseId(uri) : -1;
        for (int i = 0; i < photos.size(); i++) {
            if (id != -1 && id != i + 1) {
                continue;
            }
            Object[] row = new Object[projection.length];
            for (int c = 0; c < projection.length; c++) {
                switch (projection[c]) {
                    case MediaStore.Images.Media._ID: row[c] = (long) i + 1; break;
                    case MediaStore.Images.Media.DATA: row[c] = photos.get(i).getAbsolutePath(); break;
                    case MediaStore.Images.Media.BUCKET_DISPLAY_NAME: row[c] = photos.get(i).getParentFile().getName(); break;
                    case MediaStore.Images.Media.DATE_ADDED: row[c] = (long) photos.size() - i; break;
                }
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(photos.get((int) ContentUris.parseId(uri) - 1), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
