/*
 * Stands in for the Unity game that loads this plug-in: Unity itself is not rebuilt, so Robolectric
 * hosts the game's activity and this class makes the calls that the game's scripts make.
 *
 *   mvn -q test -Dtest=UnityHostExample -Dsubject="My score" -Dtext="I scored 42" -Dimage=picture.png
 */
package nz.co.telsanix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;

import nz.co.telsanix.beeLeader.UnityUtility;
import nz.co.telsanix.shareintent.ShareIntent;
import nz.co.telsanix.shareintent.utils.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Each run makes three share calls in a row on one activity. After each call it drains pending
 * work and prints every intent that the call started.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample
{
    /**
     * Image tasks queue here and do not run until printStartedActivities calls runAll.
     */
    private final PausedExecutorService background = new PausedExecutorService();
    private Activity activity;

    @Test
    public void playTheGame() throws Exception
    {
        // The subject and text fall back to defaults, but the image has none, so a run without it
        // stops at once with a usage hint.
        String subject = System.getProperty("subject", "My score");
        String text = System.getProperty("text", "Shared from the game");
        String image = System.getProperty("image");
        if (image == null) {
            throw new IllegalArgumentException("give the picture to share as -Dimage=path/to/picture.png");
        }

        // This has to come before any share call so that image tasks land on the paused executor.
        ShadowPausedAsyncTask.overrideExecutor(background);
        activity = Robolectric.buildActivity(Activity.class).setup().get();

        // getAppVersion is only called after initialize has received the activity.
        UnityUtility.initialize(activity);
        System.out.println("App version: " + UnityUtility.getAppVersion());

        ShareIntent shareIntent = new ShareIntent(activity);
        shareIntent.shareText(subject, text);
        printStartedActivities("shareText");

        shareIntent.shareImage(subject, text, image);
        printStartedActivities("shareImage(path)");

        // The same picture is shared a second time, as bytes read from the file, so the output of
        // both overloads can be compared.
        shareIntent.shareImage(subject, text, FileUtils.getBytesFromFile(image));
        printStartedActivities("shareImage(bytes)");

        background.shutdown();
    }

    /** Lets any image task run to its end, then prints what the plug-in started. */
    private void printStartedActivities(String call)
    {
        // Background work runs first, then the main looper runs what that work posted; in the
        // other order, the completion step would not yet be queued.
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println(call + ":");
        // Started intents are taken one by one until getNextStartedActivity returns null, so each
        // call prints only what it started.
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            // A chooser wraps the real send intent in EXTRA_INTENT, and it is unwrapped so the
            // same fields print for both kinds.
            if (Intent.ACTION_CHOOSER.equals(intent.getAction())) {
                System.out.println("  chooser \"" + intent.getStringExtra(Intent.EXTRA_TITLE) + "\" around:");
                intent = intent.getParcelableExtra(Intent.EXTRA_INTENT);
            }
            System.out.println("  action:  " + intent.getAction());
            System.out.println("  type:    " + intent.getType());
            System.out.println("  subject: " + intent.getStringExtra(Intent.EXTRA_SUBJECT));
            System.out.println("  text:    " + intent.getStringExtra(Intent.EXTRA_TEXT));
            Uri stream = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            if (stream != null) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                // The stream is a file URI, so its path is decoded directly, bounds only, to print
                // the saved size.
                BitmapFactory.decodeFile(stream.getPath(), options);
                System.out.println("  stream:  " + stream);
                System.out.println("  JPEG:    " + options.outWidth + " x " + options.outHeight);
            }
        }
    }
}
