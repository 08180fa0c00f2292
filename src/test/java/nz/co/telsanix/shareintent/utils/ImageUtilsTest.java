/*
 * Checks the sample size that ImageUtils.downSampleBitmap picks by decoding generated PNGs of
 * known size against a 240 x 240 request and reading the decoded sides.
 */
package nz.co.telsanix.shareintent.utils;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageUtilsTest
{
    @Test
    public void downSampleBitmapTakesTheLargestPowerOfTwoThatKeepsBothSidesAtTheRequest()
    {
        // Already below the request: decoded at full size, not scaled up.
        Bitmap small = ImageUtils.downSampleBitmap(encoded(100, 50), 240, 240);
        assertEquals(100, small.getWidth());
        assertEquals(50, small.getHeight());

        // The width alone would allow 8; the height stops it at 4.
        Bitmap wide = ImageUtils.downSampleBitmap(encoded(2000, 1000), 240, 240);
        assertEquals(500, wide.getWidth());
        assertEquals(250, wide.getHeight());
    }

    private static byte[] encoded(int width, int height)
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, bytes);
        return bytes.toByteArray();
    }
}
