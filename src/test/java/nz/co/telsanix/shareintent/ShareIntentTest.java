/*
 * Checks ShareIntent against an activity built by Robolectric. A text share starts a plain send
 * intent at once. An image share, from a path or from bytes, first shows a dialog and starts
 * nothing. Only after the paused background executor and then the main looper are drained is the
 * dialog dismissed and a chooser opened around a JPEG send. setUp installs the executor before
 * each test, and tearDown shuts it down.
 */
package nz.co.telsanix.shareintent;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class ShareIntentTest
{
    /**
     * Queued background work waits here until runAll, so a test can check the state before an
     * image task has run.
     */
    private final PausedExecutorService background = new PausedExecutorService();
    private Activity activity;
    private ShareIntent shareIntent;

    @Before
    public void setUp()
    {
        // This has to run before the ShareIntent is built and used, so that its tasks queue on the
        // paused executor.
        ShadowPausedAsyncTask.overrideExecutor(background);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        shareIntent = new ShareIntent(activity);
    }

    @After
    public void tearDown()
    {
        background.shutdown();
    }

    @Test
    public void shareTextStartsASendOfPlainText()
    {
        shareIntent.shareText("Subject", "Some text");

        // Nothing is drained first: a text share starts its activity synchronously.
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("text/plain", sent.getType());
        assertEquals("Subject", sent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Some text", sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void shareImageFromAPathSavesADownSampledJpegAndOpensTheChooser() throws Exception
    {
        // The picture is written to the cache directory as a PNG so that the path overload has a
        // real file to read.
        File picture = new File(activity.getCacheDir(), "picture.png");
        FileOutputStream out = new FileOutputStream(picture);
        out.write(encodedPicture());
        out.close();

        shareIntent.shareImage("Subject", "Some text", picture.getPath());

        assertSharedDownSampledJpeg();
    }

    @Test
    public void shareImageFromBytesSavesADownSampledJpegAndOpensTheChooser() throws Exception
    {
        shareIntent.shareImage("Subject", "Some text", encodedPicture());

        assertSharedDownSampledJpeg();
    }

    private static byte[] encodedPicture()
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The source is 1000 x 800, and the checks below expect it halved to 500 x 400 in the
        // saved JPEG.
        Bitmap.createBitmap(1000, 800, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, bytes);
        return bytes.toByteArray();
    }

    private void assertSharedDownSampledJpeg() throws Exception
    {
        // Before draining, the dialog is up and no activity has started, which shows that the
        // image work is deferred.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        // Background work runs first, and then the main looper runs whatever that work posted; the
        // chooser is started only after both.
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share Image", chooser.getStringExtra(Intent.EXTRA_TITLE));

        Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("image/jpeg", sent.getType());
        assertEquals("Subject", sent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Some text", sent.getStringExtra(Intent.EXTRA_TEXT));

        // The JPEG is expected at a fixed path under external storage, so both image tests check
        // the same file.
        File jpeg = new File(Environment.getExternalStorageDirectory(), "BeeLeader/Share/shareImage.jpg");
        assertEquals(Uri.fromFile(jpeg), sent.getParcelableExtra(Intent.EXTRA_STREAM));
        // The first two bytes must be the JPEG start-of-image marker, which shows the image was
        // re-encoded and not copied from the PNG.
        byte[] start = new byte[2];
        FileInputStream in = new FileInputStream(jpeg);
        in.read(start);
        in.close();
        assertArrayEquals(new byte[] {(byte) 0xFF, (byte) 0xD8}, start);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode reads the saved size without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(jpeg.getPath(), options);
        assertEquals(500, options.outWidth);
        assertEquals(400, options.outHeight);
    }
}
