// Stand-in for the device's media decoder under Robolectric (test scope): ShadowMediaPlayer plays a data source
// only when it is told the source's media info. This provider gives it what the source itself describes: for
// served media the length the stand-in backend sends in the X-Media-Duration header (none: a live stream, which
// never ends), for a local file the length MediaMetadataRetriever reports. A source that can't be fetched or read
// gets no info, and the player fails to open it as a device's would. Tests register it with register().
package stub.media;

import android.media.MediaMetadataRetriever;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

public final class ServedMediaInfo implements ShadowMediaPlayer.MediaInfoProvider {

    /** How long a served source takes to prepare, in ms of the main looper's clock. */
    private static final int PREPARATION_DELAY = 100;

    public static void register() {
        ShadowMediaPlayer.setMediaInfoProvider(new ServedMediaInfo());
    }

    @Override
    public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
        String source = ReflectionHelpers.getField(dataSource, "dataSource");
        try {
            if (source.startsWith("http")) {
                HttpURLConnection connection = (HttpURLConnection) new URL(source).openConnection();
                connection.setRequestMethod("HEAD");
                int code = connection.getResponseCode();
                String length = connection.getHeaderField("X-Media-Duration");
                connection.disconnect();
                if (code != 200) {
                    return null;
                }
                return new ShadowMediaPlayer.MediaInfo(length == null ? Integer.MAX_VALUE : Integer.parseInt(length), PREPARATION_DELAY);
            }
            String path = source.replaceFirst("^file://", "");
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(path);
            String length = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            retriever.release();
            return new File(path).isFile() && length != null ? new ShadowMediaPlayer.MediaInfo(Integer.parseInt(length), 0) : null;
        } catch (Exception e) {
            return null;
        }
    }
}
