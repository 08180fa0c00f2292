/*
 * Exercises FileUtils on real files in the application's cache and files directories and in
 * emulated external storage. The tests cover where output files are placed, which parent
 * directories get created, and that saved bitmaps decode at their size while failed saves return
 * null. They also cover deletion, whole-file reads, copying raw resources and assets, line-ending
 * normalization and little-endian PCM decoding. The write helper puts fixture files in the cache
 * directory.
 */
package nz.co.telsanix.shareintent.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.file.Files;

import nz.co.telsanix.beeLeader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest
{
    /**
     * Generated names must hold eight digits, an underscore and six digits between the prefix and
     * the suffix.
     */
    private static final String STAMP = "\\d{8}_\\d{6}";

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void publicOutputFilesLieUnderExternalStorageInNewDirectories()
    {
        File external = Environment.getExternalStorageDirectory();

        File file = FileUtils.createPublicOutputFile("App", "Share", "a.jpg");
        // The path is root/dir/subdir/name. The parent directories are created but the file itself
        // is not, which the next two checks confirm.
        assertEquals(new File(external, "App/Share/a.jpg"), file);
        assertTrue(file.getParentFile().isDirectory());
        assertFalse(file.exists());
        // An empty subdirectory adds no level to the path.
        assertEquals(new File(external, "App/b.jpg"), FileUtils.createPublicOutputFile("App", "", "b.jpg"));

        // A null subdirectory likewise adds no level, and the name is the prefix, stamp, suffix
        // and extension joined in that order.
        File random = FileUtils.createRandomPublicOutputFile("App", null, "pre_", "_suf", ".wav");
        assertEquals(new File(external, "App"), random.getParentFile());
        assertTrue(random.getName().matches("pre_" + STAMP + "_suf\\.wav"));

        // Picture files are rooted at the public Pictures directory, not at the external storage
        // root, and their directory is created.
        File picture = FileUtils.getOutputPictureFile("App", "pre_", "_suf", ".jpg");
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        assertEquals(new File(pictures, "App"), picture.getParentFile());
        assertTrue(picture.getParentFile().isDirectory());
        assertTrue(picture.getName().matches("pre_" + STAMP + "_suf\\.jpg"));
    }

    @Test
    public void privateOutputFilesLieUnderTheAppFilesDirectory()
    {
        // The private variants mirror the public ones but are rooted at getFilesDir.
        File file = FileUtils.createPrivateOutputFile(context, "sounds", "a.pcm");
        assertEquals(new File(context.getFilesDir(), "sounds/a.pcm"), file);
        assertTrue(file.getParentFile().isDirectory());
        assertEquals(new File(context.getFilesDir(), "b.pcm"), FileUtils.createPrivateOutputFile(context, null, "b.pcm"));

        // An empty subdirectory puts the random file straight into the files directory.
        File random = FileUtils.createRandomPrivateOutputFile(context, "", "pre_", "_suf", ".pcm");
        assertEquals(context.getFilesDir(), random.getParentFile());
        assertTrue(random.getName().matches("pre_" + STAMP + "_suf\\.pcm"));
    }

    @Test
    public void savedBitmapsDecodeAtTheBitmapSize()
    {
        Bitmap bitmap = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        File jpeg = new File(context.getCacheDir(), "a.jpg");
        File png = new File(context.getCacheDir(), "a.png");

        // On success each save returns the very File instance it was given.
        assertSame(jpeg, FileUtils.saveBitmapToJPEGFile(bitmap, jpeg, 90));
        assertSame(png, FileUtils.saveBitmapToPNGFile(bitmap, png));
        for (File file : new File[] {jpeg, png}) {
            Bitmap decoded = BitmapFactory.decodeFile(file.getPath());
            assertEquals(30, decoded.getWidth());
            assertEquals(20, decoded.getHeight());
        }

        // The parent directory is not created, so the write fails and null comes back. A null file
        // also gives null instead of an exception.
        File unwritable = new File(context.getCacheDir(), "missing/a.jpg");
        assertNull(FileUtils.saveBitmapToJPEGFile(bitmap, unwritable, 90));
        assertNull(FileUtils.saveBitmapToPNGFile(bitmap, unwritable));
        assertNull(FileUtils.saveBitmapToJPEGFile(bitmap, null, 90));
        assertNull(FileUtils.saveBitmapToPNGFile(bitmap, null));
    }

    @Test
    public void deleteFileDeletesAndAnswersWhetherItDid() throws Exception
    {
        File file = write("gone.bin", new byte[] {1});

        assertTrue(new FileUtils().deleteFile(file));
        assertFalse(file.exists());
        // The file is already gone, so a second delete reports false.
        assertFalse(new FileUtils().deleteFile(file));
    }

    @Test
    public void getBytesFromFileReadsTheWholeFile() throws Exception
    {
        byte[] bytes = {1, 2, 3, 4, 5};
        File file = write("bytes.bin", bytes);

        assertArrayEquals(bytes, FileUtils.getBytesFromFile(file.getPath()));
        assertArrayEquals(bytes, FileUtils.getBytesFromFile(file));

        File missing = new File(context.getCacheDir(), "missing.bin");
        // The two overloads differ on a missing file: the File one returns null and the String one
        // throws FileNotFoundException.
        assertNull(FileUtils.getBytesFromFile(missing));
        try {
            FileUtils.getBytesFromFile(missing.getPath());
            // This line is reached only if no exception was thrown, which fails the test.
            throw new AssertionError("FileNotFoundException expected");
        } catch (FileNotFoundException expected) {
        }
    }

    @Test
    public void rawResourcesAndAssetsAreCopiedToReadableFiles() throws Exception
    {
        // The raw resource holds CRLF line endings, and copies are expected to keep them byte for
        // byte.
        byte[] raw = "first line\r\nsecond line\r\n".getBytes("UTF-8");

        // The copy goes to the cache directory with a temp_ prefix and the given suffix; a suffix
        // holding a slash yields null.
        File temp = FileUtils.createTempPubliclyAccessibleFileFromRawResource(context, R.raw.sample, ".txt");
        assertEquals(context.getCacheDir(), temp.getParentFile());
        assertTrue(temp.getName().startsWith("temp_") && temp.getName().endsWith(".txt"));
        assertArrayEquals(raw, Files.readAllBytes(temp.toPath()));
        assertNull(FileUtils.createTempPubliclyAccessibleFileFromRawResource(context, R.raw.sample, "Share/a.txt"));

        File asset = FileUtils.createTempPubliclyAccessibleFileFromAsset(context, "sample.txt");
        // The asset name ends the copy's file name, and a missing asset gives null.
        assertTrue(asset.getName().endsWith("sample.txt"));
        assertEquals("asset bytes\n", new String(Files.readAllBytes(asset.toPath()), "UTF-8"));
        assertNull(FileUtils.createTempPubliclyAccessibleFileFromAsset(context, "missing.txt"));

        File copy = new FileUtils().copyPrivateRawResourceToPubliclyAccessibleFile(context, "copy.txt", R.raw.sample);
        // The copy lands at getFileStreamPath for the given name; when that name is an existing
        // directory, null comes back.
        assertEquals(context.getFileStreamPath("copy.txt"), copy);
        assertArrayEquals(raw, Files.readAllBytes(copy.toPath()));
        assertTrue(new File(context.getFilesDir(), "folder").mkdir());
        assertNull(new FileUtils().copyPrivateRawResourceToPubliclyAccessibleFile(context, "folder", R.raw.sample));
    }

    @Test
    public void readTextResourceEndsEveryLineWithNewline()
    {
        // Unlike the byte copies, text reading turns each CRLF into a single newline and ends
        // every line with one.
        assertEquals("first line\nsecond line\n", FileUtils.readTextResource(context, R.raw.sample));
    }

    @Test
    public void readPcmAudioReadsLittleEndianSignedSamples() throws Exception
    {
        // Worked example: bytes 0x34 0x12 form 0x1234, which is 4660, and 0xFF 0xFF form the
        // signed value -1.
        File pcm = write("a.pcm", new byte[] {0x34, 0x12, (byte) 0xFF, (byte) 0xFF});

        assertArrayEquals(new short[] {4660, -1}, FileUtils.readPcmAudio(pcm.getPath()));
        File odd = write("odd.pcm", new byte[] {0x34, 0x12, (byte) 0xFF, (byte) 0xFF, 0x01});
        // A trailing odd byte gives no sample, so the result matches the even file.
        assertArrayEquals(new short[] {4660, -1}, FileUtils.readPcmAudio(odd.getPath()));
    }

    private File write(String name, byte[] bytes) throws Exception
    {
        File file = new File(context.getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(bytes);
        out.close();
        return file;
    }
}
