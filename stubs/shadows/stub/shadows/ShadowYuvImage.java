// Stand-in for the native JPEG encoder of android.graphics.YuvImage, which does not run under Robolectric's
// legacy graphics: an NV21 frame is turned into RGB and written as a JPEG with javax.imageio. Registered for the
// tests and the run in src/test/resources/robolectric.properties.
package stub.shadows;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.awt.image.BufferedImage;
import java.io.OutputStream;

import javax.imageio.ImageIO;

@Implements(YuvImage.class)
public class ShadowYuvImage {

    @RealObject
    private YuvImage realImage;

    @Implementation
    protected boolean compressToJpeg(Rect rectangle, int quality, OutputStream stream) {
        if (realImage.getYuvFormat() != ImageFormat.NV21) {
            return false;
        }
        byte[] data = realImage.getYuvData();
        int width = realImage.getWidth();
        int height = realImage.getHeight();
        BufferedImage image = new BufferedImage(rectangle.width(), rectangle.height(), BufferedImage.TYPE_INT_RGB);
        for (int y = rectangle.top; y < rectangle.bottom; y++) {
            for (int x = rectangle.left; x < rectangle.right; x++) {
                int luma = data[y * width + x] & 0xFF;
                int chroma = width * height + (y / 2) * width + (x / 2) * 2;
                int v = (data[chroma] & 0xFF) - 128;
                int u = (data[chroma + 1] & 0xFF) - 128;
                int r = clamp(luma + 1.402 * v);
                int g = clamp(luma - 0.344 * u - 0.714 * v);
                int b = clamp(luma + 1.772 * u);
                image.setRGB(x - rectangle.left, y - rectangle.top, r << 16 | g << 8 | b);
            }
        }
        try {
            return ImageIO.write(image, "jpg", stream);
        } catch (Exception e) {
            return false;
        }
    }

    private static int clamp(double value) {
        return (int) Math.max(0, Math.min(255, Math.round(value)));
    }
}
