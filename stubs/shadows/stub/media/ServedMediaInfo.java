// Stand-in for the device's media decoder under Robolectric (test scope): ShadowMediaPlayer plays a data source
// only when it is told the source's media info. This provider gives it what the source itself describes, as
// MediaProbe reads it: for served media the length the stand-in backend sends in the X-Media-Duration header (none:
// a live stream, which never ends), for a local file the length MediaMetadataRetriever reports. A source that can't
// be fetched or read gets no info, and the player fails to open it as a device's would. Tests register it with
// register().
package stub.media;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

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
            long duration = MediaProbe.duration(source);
            if (source.startsWith("http")) {
                return new ShadowMediaPlayer.MediaInfo(duration == MediaProbe.LIVE ? Integer.MAX_VALUE : (int) duration, PREPARATION_DELAY);
            }
            return new ShadowMediaPlayer.MediaInfo((int) duration, 0);
        } catch (Exception e) {
            return null;
        }
    }
}
