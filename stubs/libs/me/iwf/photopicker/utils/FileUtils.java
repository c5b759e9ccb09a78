// Stand-in for PhotoPicker's file utils: downloadBitmap fetches an image URL on a worker thread, saves it in the
// public Pictures folder, adds it to the media store and reports the saved path (or an error text) on the main thread.
package me.iwf.photopicker.utils;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileUtils {

    public interface Callback {
        void onSuccess(String path);

        void onFailure(String errMessage);
    }

    public static void downloadBitmap(final Context context, final String url, final Callback callback) {
        final Context appContext = context.getApplicationContext();
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                String path = null;
                String error = null;
                try {
                    path = save(url);
                    MediaScannerConnection.scanFile(appContext, new String[]{path}, null, null);
                } catch (Exception e) {
                    error = "图片保存失败";
                }
                final String savedPath = path, errMessage = error;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (savedPath != null) {
                            callback.onSuccess(savedPath);
                        } else {
                            callback.onFailure(errMessage);
                        }
                    }
                });
            }
        }).start();
    }

    private static String save(String url) throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IllegalStateException("cannot create " + dir);
        }
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IllegalStateException("HTTP " + conn.getResponseCode());
            }
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
            } finally {
                out.close();
                in.close();
            }
        } finally {
            conn.disconnect();
        }
        // 不是图片则删掉
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        if (options.outWidth <= 0) {
            file.delete();
            throw new IllegalStateException("not an image");
        }
        return file.getPath();
    }
}
