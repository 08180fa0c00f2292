/*
 * Sends Android ACTION_SEND share intents for either plain text or a JPEG image. Text is shared at
 * once from the calling thread. For an image, the source (a file path or a byte array) goes to a
 * SaveImageTask. The task shows a progress dialog, downsamples the image on a background thread
 * and writes it to shareImage.jpg under BeeLeader/Share in external storage. It then starts a
 * chooser on the UI thread with that file attached as EXTRA_STREAM. The task and the outer object
 * share the context and the progressDialog field.
 */
package nz.co.telsanix.shareintent;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;

import nz.co.telsanix.shareintent.utils.FileUtils;
import nz.co.telsanix.shareintent.utils.ImageUtils;

public class ShareIntent
{
    private final static String TAG = ShareIntent.class.getSimpleName();

    private Context context = null;
    /**
     * Set in onPreExecute and dismissed and cleared in onPostExecute. It lives on the outer
     * object, so the task's callbacks on the UI thread reach it directly.
     */
    private ProgressDialog progressDialog = null;

    public ShareIntent(final Context context) {
        Log.d(TAG, "+ShareIntent");
        this.context = context;
        if (this.context == null) {
            Log.e(TAG, "Error context is null");
        } else {
            Log.d(TAG, "Context: " + context);
        }

        Log.d(TAG, "-ShareIntent");
    }

    public void shareText(final String subject, final String text)
    {
        Log.d(TAG, "+shareText");

        Intent intentShareText = new Intent(Intent.ACTION_SEND);
        intentShareText.setType("text/plain");
        intentShareText.putExtra(Intent.EXTRA_SUBJECT, subject);
        intentShareText.putExtra(Intent.EXTRA_TEXT, text);
        // Unlike the image path, this intent is started directly rather than wrapped in
        // Intent.createChooser.
        context.startActivity(intentShareText);
        Log.d(TAG, "-shareText");
    }

    public void shareImage(final String shareSubject, final String shareText, final String bitmapPath)
    {
        Log.d(TAG, "+shareImage");
        SaveImageTask saveImageTask = new SaveImageTask(shareSubject, shareText, bitmapPath);
        // execute returns at once, so this method finishes before the image is saved or shared.
        // The share intent is started later, in onPostExecute.
        saveImageTask.execute();
        Log.d(TAG, "-shareImage");
    }

    public void shareImage(final String shareSubject, final String shareText, final byte[] bitmapByteArray)
    {
        Log.d(TAG, "+shareImage");
        SaveImageTask saveImageTask = new SaveImageTask(shareSubject, shareText, bitmapByteArray);
        saveImageTask.execute();
        Log.d(TAG, "-shareImage");
    }

    ///////////////////////////////////////////////////////////////////////////
    // SaveImageTask
    ///////////////////////////////////////////////////////////////////////////

    private class SaveImageTask extends AsyncTask<Void, Void, Boolean> {

        String shareSubject = null;
        String shareText = null;

        String bitmapPath = null;
        byte[] bitmapByteArray = null;

        /**
         * Exactly one of these flags is set by whichever constructor ran, and that picks the
         * source doInBackground decodes. If neither were set, doInBackground would return false.
         */
        boolean isStringPath = false;
        boolean isByteArray = false;

        /**
         * Written in doInBackground and read in onPostExecute, where it becomes the stream URI of
         * the share intent.
         */
        private File jpegFile = null;

        public SaveImageTask(String shareSubject, String shareText, String bitmapPath)
        {
            Log.d(TAG, "+SaveImageTask");
            this.shareSubject = shareSubject;
            this.shareText = shareText;
            this.bitmapPath = bitmapPath;
            isStringPath = true;
            isByteArray = false;
            Log.d(TAG, "-SaveImageTask");
        }

        public SaveImageTask(String shareSubject, String shareText, byte[] bitmapByteArray)
        {
            Log.d(TAG, "+SaveImageTask");
            this.shareSubject = shareSubject;
            this.shareText = shareText;
            this.bitmapByteArray = bitmapByteArray;
            isStringPath = false;
            isByteArray =true;
            Log.d(TAG, "-SaveImageTask");
        }

        @Override
        protected void onPreExecute() {
            Log.d(TAG, "SaveImageTask onPreExecute called");
            super.onPreExecute();

            // The two trailing true arguments make the dialog indeterminate and cancelable. It
            // needs a context that can show dialogs.
            progressDialog = ProgressDialog.show(context, "", "Saving...", true, true);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Log.d(TAG, "SaveImageTask doInBackground called");

            Bitmap bitmap = null;

            if (isStringPath) {
                // The targets of 240 by 240 are handed to ImageUtils.downSampleBitmap. The
                // byte-array branch below uses the same values.
                bitmap = ImageUtils.downSampleBitmap(bitmapPath, 240, 240);
            } else {
                if (isByteArray) {
                    bitmap = ImageUtils.downSampleBitmap(bitmapByteArray, 240, 240);
                } else {
                    return false;
                }
            }

            // The file name is fixed, so each share overwrites the JPEG written by the previous
            // one.
            jpegFile = FileUtils.createPublicOutputFile("BeeLeader", "Share", "shareImage.jpg");
            if (jpegFile == null) {
                return false;
            }

            // Quality 100 is the top of Bitmap.compress's 0–100 range. The helper returns null
            // when the write fails, and that case ends the task with false.
            jpegFile = FileUtils.saveBitmapToJPEGFile(bitmap, jpegFile, 100);
            if (jpegFile == null) {
                return false;
            }

            FileUtils.getBytesFromFile(jpegFile);

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            Log.d(TAG, "SaveImageTask onPostExecute called");

            // Dismissing and nulling the dialog before the result is checked makes it close
            // whether or not the save succeeded.
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }

            if (result == true) {
                Log.d(TAG, "SaveImageTask succesfully saved image");

                Intent intentShareImage = new Intent(Intent.ACTION_SEND);
                intentShareImage.setType("image/jpeg");
                intentShareImage.putExtra(Intent.EXTRA_SUBJECT, shareSubject);
                intentShareImage.putExtra(Intent.EXTRA_TEXT, shareText);
                // Uri.fromFile gives a file: URI pointing at the JPEG on external storage.
                intentShareImage.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(jpegFile));
                context.startActivity(Intent.createChooser(intentShareImage, "Share Image"));

            } else {
                // On failure the user only sees the dialog close. The error goes to the log and no
                // intent is started.
                Log.e(TAG, "Error saveImageTask failed to save photo");
            }
        }
    }
}
