// Stand-in support shared by the video player stand-ins (cn.jzvd, com.alivc.player): there is no decoder here, so
// a player "opens" media by fetching it. Served media: the stand-in backend describes each by its length in ms in
// the X-Media-Duration header (none: a live stream). Local files: the length the device's MediaMetadataRetriever
// reports. Media that cannot be fetched or read is an error. Answers arrive on the main thread.
package stub.media;

import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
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
                    duration = duration(source);
                } catch (IllegalStateException e) {
                    error = e.getMessage();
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

    /**
     * The media's length in ms (LIVE: a served stream with no length), read on the calling thread. A source that
     * is refused or can't be read: IllegalStateException with the player's message.
     */
    public static long duration(String source) throws IOException {
        if (source != null && source.startsWith("http")) {
            HttpURLConnection connection = (HttpURLConnection) new URL(source).openConnection();
            connection.setRequestMethod("HEAD");
            int code = connection.getResponseCode();
            String length = connection.getHeaderField("X-Media-Duration");
            connection.disconnect();
            if (code != 200) {
                throw new IllegalStateException("视频加载失败(" + code + ")");
            }
            return length == null ? LIVE : Long.parseLong(length);
        }
        String path = source == null ? "" : source.replaceFirst("^file://", "");
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(path);
        String length = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        retriever.release();
        if (!new File(path).isFile() || length == null) {
            throw new IllegalStateException("视频无法播放");
        }
        return Long.parseLong(length);
    }
}
