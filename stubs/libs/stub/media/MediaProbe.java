// Stand-in support shared by the video player stand-ins (cn.jzvd, com.alivc.player): there is no decoder here, so
// a player "opens" media by fetching it. Served media: the stand-in backend describes each by its length in ms in
// the X-Media-Duration header (none: a live stream). Local files: the length the device's MediaMetadataRetriever
// reports. Media that cannot be fetched or read is an error. Answers arrive on the main thread.
package stub.media;

import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

public final class MediaProbe {

    /** The length of a live stream: it has no end. */
    public static final long LIVE = -1;

    public interface Callback {
        void onOpened(long durationMs);

        void onError(String message);
    }

    private MediaProbe() {
    }

    public static void open(final String source, final Callback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                long duration = LIVE;
                String error = null;
                try {
                    if (source != null && source.startsWith("http")) {
                        HttpURLConnection connection = (HttpURLConnection) new URL(source).openConnection();
                        connection.setRequestMethod("HEAD");
                        if (connection.getResponseCode() != 200) {
                            error = "视频加载失败(" + connection.getResponseCode() + ")";
                        } else if (connection.getHeaderField("X-Media-Duration") != null) {
                            duration = Long.parseLong(connection.getHeaderField("X-Media-Duration"));
                        }
                        connection.disconnect();
                    } else {
                        String path = source == null ? "" : source.replaceFirst("^file://", "");
                        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                        retriever.setDataSource(path);
                        String length = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                        retriever.release();
                        if (!new File(path).isFile() || length == null) {
                            error = "视频无法播放";
                        } else {
                            duration = Long.parseLong(length);
                        }
                    }
                } catch (Exception e) {
                    error = "视频加载失败";
                }
                final long opened = duration;
                final String failed = error;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (failed != null) {
                            callback.onError(failed);
                        } else {
                            callback.onOpened(opened);
                        }
                    }
                });
            }
        }).start();
    }
}
