// Stand-in for the device's media provider (authority "media"), which Robolectric does not have; tests register it.
// When an app targeting below Android 11 hands the camera a file Uri (MediaStore.EXTRA_OUTPUT), Android scans the
// file into the media store ("scan_file") and passes the camera its content Uri instead; the camera stores the photo
// in the file behind that Uri (its _data column). Only those two calls are answered.
package stub.media;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

public class MediaScanProvider extends ContentProvider {

    /** 已扫描的文件，下标即 id */
    private final List<String> mFiles = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (!"scan_file".equals(method) || arg == null) {
            return null;
        }
        if (!mFiles.contains(arg)) {
            mFiles.add(arg);
        }
        Bundle out = new Bundle();
        out.putParcelable(Intent.EXTRA_STREAM, MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon()
                .appendPath(String.valueOf(mFiles.indexOf(arg))).build());
        return out;
    }

    /** The file behind a scanned Uri (column _data), where the camera stores the photo. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
        try {
            cursor.addRow(new Object[]{mFiles.get(Integer.parseInt(uri.getLastPathSegment()))});
        } catch (RuntimeException e) {
            // not a scanned file: no rows
        }
        return cursor;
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
