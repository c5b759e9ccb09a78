/*
 * Saves bitmaps as JPEG, deletes files recursively, formats sizes through CommonUtils, and
 * resolves a Uri to a local file path. getPath tries these in order: a file Uri's own path, then
 * the external storage, downloads and media document providers, then the content resolver's _data
 * column. As a last resort it copies the content into the temp cache directory. Streams and
 * cursors are closed in finally blocks, and errors from closing are swallowed.
 */
package com.lorbera.framework.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import com.lorbera.framework.config.BaseAppConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    private static final String TAG_LOG = "FileUtils";

    /**
     * 保存为 JPEG 文件 dir/fileName.jpg，返回完整路径，失败返回 null
     */
    public static String saveBitmap(String dir, String fileName, Bitmap bitmap) {
        File folder = new File(dir);
        // The mkdirs result is not checked. If the folder cannot be made, the FileOutputStream
        // below throws and the method returns null.
        if (!folder.exists()) {
            folder.mkdirs();
        }
        File file = new File(folder, fileName + ".jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // Quality 100 is the highest JPEG quality setting; the quality argument is ignored by
            // lossless formats, but JPEG uses it.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            return file.getAbsolutePath();
        } catch (Exception e) {
            TLog.e(TAG_LOG, "saveBitmap: " + e);
            return null;
        } finally {
            close(out);
        }
    }

    /**
     * 删除文件或整个目录
     */
    public static void delete(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        // listFiles returns null for a plain file or an unreadable directory, so only directories
        // recurse. Children are removed first because a non-empty directory cannot be deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /**
     * 删除 path 指向的文件，path 为 null 时不做处理
     */
    public static void delete(String path) {
        if (path != null) {
            delete(new File(path));
        }
    }

    public static String getFileSizeStr(long size) {
        return CommonUtils.size(size);
    }

    /**
     * Uri 转为本地文件路径：file、文档（外部存储、下载、媒体库）和媒体库 Uri 取真实路径；
     * 取不到路径的 content Uri 复制到临时目录后返回副本路径
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            // Document ids have the form "type:rest", e.g. "primary:DCIM/a.jpg" or "image:42".
            // split[0] picks the volume or media type and split[1] holds the rest.
            String[] split = docId.split(":");
            String authority = uri.getAuthority();
            if ("com.android.externalstorage.documents".equals(authority) && split.length > 1
                    && "primary".equalsIgnoreCase(split[0])) {
                // Only the primary volume is mapped to a path; other volumes fall through to the
                // generic content lookup below.
                return Environment.getExternalStorageDirectory() + "/" + split[1];
            } else if ("com.android.providers.downloads.documents".equals(authority)) {
                // A "raw:" id already holds the file path after its 4-character prefix.
                if (docId.startsWith("raw:")) {
                    return docId.substring(4);
                }
                // A numeric id is looked up in the public downloads table. Non-numeric ids, or a
                // null lookup result, fall through to the generic content lookup.
                if (TextUtils.isDigitsOnly(docId)) {
                    String path = getDataColumn(context, ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId)), null, null);
                    if (path != null) {
                        return path;
                    }
                }
            } else if ("com.android.providers.media.documents".equals(authority) && split.length > 1) {
                // Maps the type prefix to its MediaStore table, using the external files table for
                // any other type, and then queries that table by _id.
                Uri contentUri = "image".equals(split[0]) ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                        : "video".equals(split[0]) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        : "audio".equals(split[0]) ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                        : MediaStore.Files.getContentUri("external");
                String path = getDataColumn(context, contentUri, "_id=?", new String[]{split[1]});
                if (path != null) {
                    return path;
                }
            }
        }
        // When a content Uri has no _data path, or the path points to a missing file, its content
        // is copied so the caller gets a real file. The copy returns null if it fails.
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            String path = getDataColumn(context, uri, null, null);
            return path != null && new File(path).exists() ? path : copyToTemp(context, uri);
        }
        // Other schemes, and document Uris that matched no branch and are not content Uris, fall
        // back to the Uri's path component.
        return uri.getPath();
    }

    /**
     * Returns the first row's _data column. It returns null when the query throws, yields no rows,
     * or lacks the column.
     */
    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA},
                    selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                return index < 0 ? null : cursor.getString(index);
            }
        } catch (Exception e) {
            TLog.w(TAG_LOG, "getDataColumn: " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    private static String copyToTemp(Context context, Uri uri) {
        String name = null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
        } catch (Exception e) {
            TLog.w(TAG_LOG, "copyToTemp name: " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Only the last path segment of the display name is kept. Empty, "." or ".." names are
        // replaced with the current time in milliseconds, so the copy always lands directly inside
        // the temp directory.
        if (name != null) {
            name = new File(name).getName();
        }
        if (TextUtils.isEmpty(name) || ".".equals(name) || "..".equals(name)) {
            name = String.valueOf(System.currentTimeMillis());
        }
        // An existing file with the same name in the temp directory is overwritten.
        File file = new File(BaseAppConstants.getTempCachePath(), name);
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int len;
            // Copies in 8 KB chunks until read returns -1 at the end of the stream.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            TLog.e(TAG_LOG, "copyToTemp: " + e);
            return null;
        } finally {
            close(in);
            close(out);
        }
    }

    /**
     * Close failures are ignored so they cannot replace the method's return value or exception.
     */
    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }
}
