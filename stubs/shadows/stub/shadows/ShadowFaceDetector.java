// Stand-in for android.media.FaceDetector, whose native detector does not run under Robolectric: a frame that is
// not blank (its pixels are not all of one colour) holds one face, found at its centre. Registered for the tests
// and the run in src/test/resources/robolectric.properties.
package stub.shadows;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.FaceDetector;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyBitmap;
import org.robolectric.util.ReflectionHelpers;

@Implements(FaceDetector.class)
public class ShadowFaceDetector {

    /** Colour steps (per channel) that still count as the same colour, for the noise of JPEG. */
    private static final int SAME_COLOUR = 24;

    @Implementation
    protected int findFaces(Bitmap bitmap, FaceDetector.Face[] faces) {
        Bitmap frame = withPixels(bitmap);
        int first = frame.getPixel(0, 0);
        for (int y = 0; y < frame.getHeight(); y++) {
            for (int x = 0; x < frame.getWidth(); x++) {
                int pixel = frame.getPixel(x, y);
                if (Math.abs(Color.red(pixel) - Color.red(first)) > SAME_COLOUR
                        || Math.abs(Color.green(pixel) - Color.green(first)) > SAME_COLOUR
                        || Math.abs(Color.blue(pixel) - Color.blue(first)) > SAME_COLOUR) {
                    FaceDetector.Face face = ReflectionHelpers.callConstructor(FaceDetector.Face.class);
                    ReflectionHelpers.setField(face, "mConfidence", 0.5f);
                    ReflectionHelpers.setField(face, "mMidPointX", bitmap.getWidth() / 2f);
                    ReflectionHelpers.setField(face, "mMidPointY", bitmap.getHeight() / 2f);
                    ReflectionHelpers.setField(face, "mEyesDist", bitmap.getWidth() / 5f);
                    faces[0] = face;
                    return 1;
                }
            }
        }
        return 0;
    }

    /** Legacy graphics keeps no pixels for a rotated copy: its pixels are those of the bitmap it was made from. */
    private static Bitmap withPixels(Bitmap bitmap) {
        Object shadow = Shadow.extract(bitmap);
        if (shadow instanceof ShadowLegacyBitmap) {
            ShadowLegacyBitmap legacy = (ShadowLegacyBitmap) shadow;
            if (legacy.getCreatedFromBitmap() != null && legacy.getCreatedFromMatrix() != null
                    && !legacy.getCreatedFromMatrix().isIdentity()) {
                return withPixels(legacy.getCreatedFromBitmap());
            }
        }
        return bitmap;
    }
}
