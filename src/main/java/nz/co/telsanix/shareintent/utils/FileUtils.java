/*
 * Static helpers that build output File paths in external or app-private storage and write Bitmaps
 * as JPEG or PNG. Others read files, raw resources and assets into byte arrays, strings or
 * temporary copies, and decode 16-bit PCM audio into samples. Most helpers report failure by
 * logging and returning null. The exceptions are getBytesFromFile(String) and readPcmAudio, which
 * throw IOException, and deleteFile, which returns a boolean. The path builders create only the
 * directories and return an unopened File, which callers such as saveBitmapToJPEGFile then write
 * to.
 */
package nz.co.telsanix.shareintent.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileUtils
{
    private final static String TAG = FileUtils.class.getSimpleName();

    /**
     * A null or empty folder puts the file directly in appName under the external storage root.
     * For example, ("BeeLeader", "Share", "shareImage.jpg") yields <external
     * root>/BeeLeader/Share/shareImage.jpg. The result is null only when the directory is missing
     * and cannot be created.
     */
    @SuppressLint("SimpleDateFormat")
    public static File createPublicOutputFile(String appName, String folder, String filename)
    {
        File mediaStorageDir = null;
        if (folder == null || folder.equals("")) {
            mediaStorageDir = new File(Environment.getExternalStorageDirectory(), appName);
        } else {
            mediaStorageDir = new File(Environment.getExternalStorageDirectory(), appName + File.separator + folder);
        }

        //create storage directories, if needed
        File mediaFile = null;
        if (!mediaStorageDir.exists()) {
            // mkdirs also creates any missing parent directories, such as appName itself, and
            // returns false when the full path could not be made.
            if (!mediaStorageDir.mkdirs()) {
                Log.e(TAG, "Error! Failed to create directory for file");
            } else {
                mediaFile = new File(mediaStorageDir, filename);
            }
        } else {
            mediaFile = new File(mediaStorageDir, filename);
        }

        return mediaFile;
    }

    @SuppressLint("SimpleDateFormat")
    public static File createRandomPublicOutputFile(String appName, String folder, String prefix, String suffix, String extension)
    {
        File mediaStorageDir = null;
        if (folder == null || folder.equals("")) {
            mediaStorageDir = new File(Environment.getExternalStorageDirectory(), appName);
        } else {
            mediaStorageDir = new File(Environment.getExternalStorageDirectory(), appName + File.separator + folder);
        }

        //create storage directories, if needed
        File mediaFile = null;
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.e(TAG, "Error! Failed to create directory for sound file");
            } else {
                // The pattern yields a 15-character stamp with one-second resolution, giving the
                // name prefix + stamp + suffix + extension. Two calls in the same second with the
                // same arguments therefore produce the same path.
                String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                mediaFile = new File(mediaStorageDir, prefix + timeStamp + suffix + extension);
            }
        } else {
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            mediaFile = new File(mediaStorageDir, prefix + timeStamp + suffix + extension);
        }

        return mediaFile;
    }

    public static File createPrivateOutputFile(Context context, String folder, String filename)
    {
        File mediaStorageDir = null;
        if (folder == null || folder.equals("")) {
            // getFilesDir is the app's private internal files directory, so no external storage is
            // involved here.
            mediaStorageDir =  context.getFilesDir();
        } else {
            mediaStorageDir = new File(context.getFilesDir(), folder);
        }

        //create storage directories, if needed
        File mediaFile = null;
        // Because of short-circuiting, mkdirs is tried only when the directory is missing. The
        // File is returned whenever the directory exists or was just created.
        if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
            Log.e(TAG, "Error! Failed to create directory for sound file");
        } else {
            mediaFile = new File(mediaStorageDir, filename);
        }

        return mediaFile;
    }

    @SuppressLint("SimpleDateFormat")
    public static File createRandomPrivateOutputFile(Context context, String folder, String prefix, String suffix, String extension)
    {
        File mediaStorageDir = null;
        if (folder == null || folder.equals("")) {
            mediaStorageDir =  context.getFilesDir();
        } else {
            mediaStorageDir = new File(context.getFilesDir(), folder);
        }

        //create storage directories, if needed
        File mediaFile = null;
        if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
            Log.e(TAG, "Error! Failed to create directory for sound file");
        } else {
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            mediaFile = new File(mediaStorageDir, prefix + timeStamp + suffix + extension);
        }

        return mediaFile;
    }

    @SuppressLint("SimpleDateFormat")
    public static File getOutputPictureFile(String appName, String prefix, String suffix, String extension)
    {
        // The base is the shared Pictures directory plus an appName subfolder, and there is no
        // separate folder argument.
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), appName);

        //create storage directories, if needed
        File mediaFile = null;
        if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
            Log.e(TAG, "Failed to create directory for image file");
        } else {
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            // Joins the path by string concatenation with File.separator, giving the same path as
            // new File(dir, name).
            mediaFile = new File(mediaStorageDir.getPath() + File.separator + prefix + timeStamp + suffix + extension);
        }

        return mediaFile;
    }

    /**
     * A null pictureFile returns null right away, so a failed createPublicOutputFile result can be
     * passed straight in. Both file-open and write errors also lead to a null return.
     */
    public static File saveBitmapToJPEGFile(Bitmap imageBitmap, File pictureFile, int quality)
    {
        FileOutputStream fos = null;
        try {
            if (pictureFile == null) {
                Log.e(TAG, "Error creating media file, check storage permissions");
                return null;
            }

            fos = new FileOutputStream(pictureFile);
            imageBitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            Log.e(TAG, "File not found: " + e.getMessage());
            pictureFile = null;
        } catch (IOException e) {
            Log.e(TAG, "Error accessing file: " + e.getMessage());
            pictureFile = null;
        }

        return pictureFile;
    }

    public static File saveBitmapToPNGFile(Bitmap imageBitmap, File pictureFile)
    {
        FileOutputStream fos = null;
        try {
            if (pictureFile == null) {
                Log.e(TAG, "Error creating media file, check storage permissions");
                return null;
            }

            fos = new FileOutputStream(pictureFile);
            // PNG is lossless, so the fixed 100 passed as quality does not change the output.
            imageBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            Log.d(TAG, "File not found: " + e.getMessage());
            pictureFile = null;
        } catch (IOException e) {
            Log.d(TAG, "Error accessing file: " + e.getMessage());
            pictureFile = null;
        }

        return pictureFile;
    }

    /**
     * An instance method, unlike the static helpers, so it needs a FileUtils object. It returns
     * false when File.delete removes nothing.
     */
    public boolean deleteFile(File file)
    {
        return file.delete();
    }

    /////////////////////////////////////////////////////////////////
    // Read contents of a file into an array of bytes
    /////////////////////////////////////////////////////////////////

    public static byte[] getBytesFromFile(String filename) throws IOException
    {
        File file = new File(filename);
        // File.length() gives 0 for a missing file, so an empty array is made before
        // FileInputStream throws FileNotFoundException to the caller.
        int length = (int) file.length();

        byte[] bytes = new byte[length];

        BufferedInputStream is = null;
        try {
            is = new BufferedInputStream(new FileInputStream(file));
            is.read(bytes, 0, bytes.length);
        } finally {
            // The finally block closes the stream even when read throws, and the exception still
            // reaches the caller.
            if (is != null) {
                is.close();
            }
        }

        return bytes;
    }

    /////////////////////////////////////////////////////////////////
    // Read contents of a file into an array of bytes
    /////////////////////////////////////////////////////////////////

    public static byte[] getBytesFromFile(File file)
    {
        // Unlike the String overload, errors here are only logged, and null is returned.
        int length = (int) file.length();

        byte[] bytes = new byte[length];

        try {
            BufferedInputStream buf = new BufferedInputStream(new FileInputStream(file));
            buf.read(bytes, 0, bytes.length);
            buf.close();
        } catch (FileNotFoundException e) {
            Log.e(TAG, "Error in getBytesFromFile FileNotFoundException");
            e.printStackTrace();
            // Returning null lets callers tell a failed read apart from an empty file, which
            // yields a zero-length array.
            return null;
        } catch (IOException e) {
            Log.e(TAG, "Error in getBytesFromFile IOException");
            e.printStackTrace();
            return null;
        }

        return bytes;
    }

    /**
     * Copies a raw resource into a new file in the app's cache directory. File.createTempFile
     * builds the name from "temp_", generated characters and tempFileName as the suffix, so
     * repeated calls do not collide.
     */
    public static File createTempPubliclyAccessibleFileFromRawResource(Context context, int resourceId, String tempFileName)
    {
        Log.d(TAG, "createTempFileFromRawResource");

        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;
        File tempFile = null;

        try {
            inputStream = context.getResources().openRawResource(resourceId);
            File cacheDir = context.getCacheDir();
            tempFile = File.createTempFile("temp_", tempFileName, cacheDir);
            fileOutputStream = new FileOutputStream(tempFile);

            byte[] buffer = new byte[1024];
            int length = 0;

            // read returns -1 at end of stream, which ends the copy because the loop needs a
            // positive count.
            while ((length = inputStream.read(buffer)) > 0) {
                fileOutputStream.write(buffer, 0, length);
            }
        } catch (FileNotFoundException e) {
            tempFile = null;
            Log.e(TAG, "Error creating temp raw file: " + e.getLocalizedMessage());
        } catch (IOException e) {
            tempFile = null;
            Log.e(TAG, "Error creating temp raw file: " + e.getLocalizedMessage());
        } finally {
            // Errors while closing are only logged, and tempFile is still returned.
            try {
                if (inputStream != null) inputStream.close();
                if (fileOutputStream != null) fileOutputStream.close();
            } catch (IOException e) {
                Log.e(TAG, "Error creating temp raw file: " + e.getLocalizedMessage());
            }
        }

        return tempFile;
    }

    /**
     * Works like the raw-resource variant, but reads from the asset manager and uses the asset
     * name as the temp-file suffix. Unlike that variant, it logs nothing on failure.
     */
    public static File createTempPubliclyAccessibleFileFromAsset(Context context, String assetFileName)
    {
        Log.d(TAG, "createTempFileFromAsset");

        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;
        File tempFile = null;

        try {
            inputStream = context.getResources().getAssets().open(assetFileName);
            File cacheDir = context.getCacheDir();
            tempFile = File.createTempFile("temp_", assetFileName, cacheDir);
            fileOutputStream = new FileOutputStream(tempFile);

            byte[] buffer = new byte[2048];

            // Copies 2048-byte chunks until read returns -1. A zero-length read is written as
            // nothing and the loop goes on.
            for (int length = 0; (length = inputStream.read(buffer)) != -1;) {
                fileOutputStream.write(buffer, 0, length);
            }
        } catch (FileNotFoundException e) {
            // This leaves tempFile null, and the finally block still closes the streams before
            // null is returned.
            tempFile = null;
        } catch (IOException e) {
            tempFile = null;
            return null;
        } finally {
            try {
                if (inputStream != null) inputStream.close();
                if (fileOutputStream != null) fileOutputStream.close();
            } catch (IOException e) {
                // A return inside finally replaces any earlier result, so a failed close gives
                // null even after a full copy.
                return null;
            }
        }

        return tempFile;
    }

    /////////////////////////////////////////////////////////////////
    // Copy private raw resource to publicly accessible format
    /////////////////////////////////////////////////////////////////

    @SuppressLint("WorldReadableFiles")
    public File copyPrivateRawResourceToPubliclyAccessibleFile(Context context, String filename, int resourceId)
    {
        // Instance method, so it needs a FileUtils object. Returns null if opening or copying fails.
        Log.d(TAG, "copyPrivateRawResourceToPubliclyAccessibleFile");

        InputStream inputStream = null;
        FileOutputStream outStream = null;
        File outFile = null;

        try {
            inputStream = context.getResources().openRawResource(resourceId);
            // openFileOutput creates or truncates filename in the app's files directory, the same
            // location getFileStreamPath resolves below.
            outStream = context.openFileOutput(filename, Context.MODE_WORLD_READABLE);

            byte[] buffer = new byte[1024];
            int length = 0;

            try {
                while ((length = inputStream.read(buffer)) > 0) {
                    outStream.write(buffer, 0, length);
                }
            } catch (IOException e) {
                return null;
            }

        } catch (FileNotFoundException e) {
            // Reached when openFileOutput cannot open the output file. The finally block still
            // closes whatever was opened.
            return null;
        } finally {
            try {
                if (inputStream != null) inputStream.close();
                if (outStream != null) outStream.close();
            } catch (IOException e) {
            }
        }

        // Built from the name alone, so it is the path openFileOutput wrote to.
        outFile = context.getFileStreamPath(filename);
        return outFile;
    }

    /////////////////////////////////////////////////////////////////
    // Read the contents of a text resource file as String
    /////////////////////////////////////////////////////////////////

    public static String readTextResource(Context context, int resId)
    {
        // readLine strips each line terminator and "\n" is appended after every line, so "a\r\nb"
        // becomes "a\nb\n" and an empty resource gives "".
        InputStream inputStream = context.getResources().openRawResource(resId);

        BufferedReader br = null;
        StringBuilder sb = new StringBuilder();

        try {
            br = new BufferedReader(new InputStreamReader(inputStream));

            String line = null;
            while ((line = br.readLine()) != null) {
                sb.append(line);
                sb.append("\n");
            }
            br.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        return sb.toString();
    }


    /////////////////////////////////////////////////////////////////
    // Read PCM audio file into a Short Array
    /////////////////////////////////////////////////////////////////

    public static short[] readPcmAudio(String filename) throws IOException
    {
        // Reads the file in 4096-byte chunks and joins each byte pair into one sample. If the
        // number of samples read differs from length / 2, it throws IOException.
        byte buffer[] = null;

        // Read input and write to buffer
        File in = new File(filename);
        FileInputStream fis = new FileInputStream(filename);
        // Expected sample count is bytes / 2, so a 10-byte or 11-byte file gives 5 samples; an odd
        // last byte is dropped.
        int shortLength = (int)in.length() / 2;
        short[] short_array = new short[shortLength];
        buffer = new byte[4096];

        int byteRead = 0;
        int shortIndex = 0;

        // The loop ends only when read returns -1, at end of file.
        while ((byteRead = fis.read(buffer)) >= 0) {
            int s = 0;
            // little-endian 16-bit samples
            while (s + 1 < byteRead) {
                // The & 0xff keeps a negative low byte from sign-extending over the high bits. For
                // example, bytes 0x34, 0x12 give 0x34 | 0x1200 = 0x1234, and bytes 0xFF, 0x00 give
                // 0x00FF rather than -1.
                short_array[shortIndex] = (short)(buffer[s] & 0xff | buffer[s + 1] << 8);
                s += 2;
                shortIndex++;
            }
        }

        fis.close();

        // A mismatch between samples read and length / 2 becomes an IOException, so callers never
        // receive a partly filled array.
        if (shortIndex != shortLength) {
            throw (new IOException("Failed to read PCM file"));
        }

        return short_array;
    }
}
