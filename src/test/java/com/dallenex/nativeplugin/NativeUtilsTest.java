/*
 * Runs NativeUtils' static calls under Robolectric and checks their visible effects: started
 * intents, broadcasts, permission requests, content inserts, dialogs, toasts and files. Each test
 * gets a fresh activity, which setUp places in UnityPlayer.currentActivity before any call is
 * made. Files come from a per-test temporary folder. The answers sent back to the game are checked
 * by capturing System.out, where UnityPlayer prints each UnitySendMessage. ShadowPrintManager
 * takes the place of PrintManager.print so the print test can inspect the job it was handed.
 */
package com.dallenex.nativeplugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.provider.MediaStore;
import android.view.View;

import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = NativeUtilsTest.ShadowPrintManager.class)
public class NativeUtilsTest
{
    /** Robolectric has no print service: this records the job that PrintHelper hands over. */
    @Implements(PrintManager.class)
    public static class ShadowPrintManager
    {
        /**
         * These fields are static so the test can read what the shadow instance received; nothing
         * here clears them between tests, so only the print test reads them, right after its own
         * call.
         */
        static String jobName;
        static PrintDocumentAdapter adapter;

        @Implementation
        protected PrintJob print(String printJobName, PrintDocumentAdapter documentAdapter, PrintAttributes attributes)
        {
            jobName = printJobName;
            adapter = documentAdapter;
            // No PrintJob is returned; the test looks only at the two recorded values.
            return null;
        }
    }

    /**
     * Each test gets its own empty folder, which is deleted after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Collects everything written to System.out during a test, including UnitySendMessage lines,
     * which answered() searches.
     */
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private PrintStream stdout;
    private Activity activity;
    private Application application;

    @Before
    public void setUp()
    {
        stdout = System.out;
        // Autoflush is on, so each println reaches printed before the next assertion reads it.
        System.setOut(new PrintStream(printed, true));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        application = activity.getApplication();
        // The activity whose shadow the tests inspect is the same one the plug-in sees through
        // this static field.
        UnityPlayer.currentActivity = activity;
    }

    @After
    public void tearDown()
    {
        // Restores the console so output after the test is not captured into a buffer that is
        // about to be discarded.
        System.setOut(stdout);
    }

    /** Whether the game was answered with this message, read from what the stand-in prints. */
    private boolean answered(String message)
    {
        // Every call in these tests passes gameObject "go" and method "OnDone", so only the
        // message varies. Because contains() matches anywhere in the buffer, an answer from an
        // earlier call in the same test still counts; the camera-roll byte test resets printed for
        // this reason.
        return printed.toString().contains("UnitySendMessage(go, OnDone, " + message + ")");
    }

    private File file(String name, String content) throws IOException
    {
        // newFile throws if the name already exists in the folder, so each file name is used only
        // once per test.
        File f = folder.newFile(name);
        // Both write and read() use the platform default charset, so the ASCII contents used here
        // round-trip unchanged.
        Files.write(f.toPath(), content.getBytes());
        return f;
    }

    private static String read(File f) throws IOException
    {
        return new String(Files.readAllBytes(f.toPath()));
    }

    private static File screenshots(String type)
    {
        return new File(Environment.getExternalStoragePublicDirectory(type), "Screenshots");
    }

    private ContentValues lastInsert()
    {
        List<ShadowContentResolver.InsertStatement> inserts = shadowOf(activity.getContentResolver()).getInsertStatements();
        // Only the newest insert is checked. With no inserts, get(-1) throws. The URI assertion
        // makes a test fail here if the row went to a table other than external images.
        ShadowContentResolver.InsertStatement insert = inserts.get(inserts.size() - 1);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, insert.getUri());
        return insert.getContentValues();
    }

    @Test
    public void sendToPrinterHandsThePictureToThePrintFramework() throws IOException
    {
        // The file's bytes are not a real image; the test checks only the job name and the
        // adapter's class.
        NativeUtils.SendToPrinter(file("page.png", "picture").getAbsolutePath());

        assertEquals("Android Print Job", ShadowPrintManager.jobName);
        // The adapter's class is inside the support library's PrintHelper, such as an inner class,
        // so its name is matched only by prefix.
        assertTrue(ShadowPrintManager.adapter.getClass().getName().startsWith("android.support.v4.print.PrintHelper"));
    }

    @Test
    public void openFileStartsAChooserForThePdf() throws IOException
    {
        File pdf = file("markers.pdf", "pdf");

        NativeUtils.OpenFile(pdf.getAbsolutePath(), "markers.pdf", "go", "OnDone");

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Open With", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(pdf), view.getData());
        assertEquals("application/pdf", view.getType());
        // assertEquals on the whole flag set means FLAG_ACTIVITY_NO_HISTORY is the only flag
        // expected.
        assertEquals(Intent.FLAG_ACTIVITY_NO_HISTORY, view.getFlags());
        assertTrue(answered("true"));
    }

    @Test
    public void openFileWithNoViewerCopiesIntoDownloadsOrReportsTheFailure() throws IOException
    {
        // With checkActivities on, startActivity throws when no activity resolves the intent,
        // which simulates a device with no PDF viewer.
        shadowOf(application).checkActivities(true);
        File pdf = file("source.pdf", "pdf bytes");
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // The Downloads folder is created here because the expected copy lands directly in it.
        downloads.mkdirs();

        // Only the last segment of the name is used as the target: "exports/today/markers.pdf"
        // ends up as Downloads/markers.pdf.
        NativeUtils.OpenFile(pdf.getAbsolutePath(), "exports/today/markers.pdf", "go", "OnDone");

        assertEquals("pdf bytes", read(new File(downloads, "markers.pdf")));
        assertEquals("Saved markers to Downloads.", ShadowToast.getTextOfLatestToast());
        assertTrue(answered("true"));
        assertFalse(answered("false"));

        // The source does not exist this time, so the copy must fail. That failure produces the
        // error toast and a "false" answer.
        NativeUtils.OpenFile(new File(folder.getRoot(), "missing.pdf").getAbsolutePath(), "missing.pdf", "go", "OnDone");

        assertEquals("Error copying markers to Downloads.", ShadowToast.getTextOfLatestToast());
        assertTrue(answered("false"));
        // A failed copy must not leave an empty or partial file in Downloads.
        assertFalse(new File(downloads, "missing.pdf").exists());
    }

    @Test
    public void copyOverwritesTheDestination() throws IOException
    {
        // The old content is 20 bytes and the new one is 3, so the assertion proves the
        // destination is truncated, not just overwritten at its start.
        File dst = file("dst", "a longer old content");

        NativeUtils.copy(file("src", "new"), dst);

        assertEquals("new", read(dst));
    }

    @Test
    public void saveImageCopiesEachPictureIntoScreenshotsAndScansIt() throws IOException
    {
        File screenshots = screenshots(Environment.DIRECTORY_PICTURES);
        // The test creates Screenshots itself, so it says nothing about whether SaveImage would
        // create it.
        screenshots.mkdirs();

        NativeUtils.SaveImage(file("a.png", "first").getAbsolutePath(), "one.png");
        NativeUtils.SaveImage(file("b.png", "second").getAbsolutePath(), "two.png");

        assertEquals("first", read(new File(screenshots, "one.png")));
        assertEquals("second", read(new File(screenshots, "two.png")));
        List<Intent> broadcasts = shadowOf(application).getBroadcastIntents();
        // One scan broadcast is expected per saved picture, in call order, each carrying the file
        // URI of the copy.
        assertEquals(2, broadcasts.size());
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, broadcasts.get(0).getAction());
        assertEquals(Uri.fromFile(new File(screenshots, "one.png")), broadcasts.get(0).getData());
        assertEquals(Uri.fromFile(new File(screenshots, "two.png")), broadcasts.get(1).getData());
    }

    @Test
    public void saveImageOfAMissingFileIsOnlyLogged()
    {
        // Nothing may be thrown here, and no copy or scan broadcast may follow.
        NativeUtils.SaveImage(new File(folder.getRoot(), "missing.png").getAbsolutePath(), "missing.png");

        assertFalse(new File(screenshots(Environment.DIRECTORY_PICTURES), "missing.png").exists());
        assertTrue(shadowOf(application).getBroadcastIntents().isEmpty());
    }

    @Test
    public void saveVideoCopiesIntoMoviesScreenshots() throws IOException
    {
        NativeUtils.SaveVideo(file("clip.mp4", "video").getAbsolutePath(), "clip.mp4");

        assertEquals("video", read(new File(screenshots(Environment.DIRECTORY_MOVIES), "clip.mp4")));
    }

    @Test
    public void accessChecksFollowTheGrants()
    {
        // Robolectric grants no permissions until the test does so.
        assertFalse(NativeUtils.HasCameraAccess());
        assertFalse(NativeUtils.HasStorageAccess());

        shadowOf(application).grantPermissions(Manifest.permission.CAMERA);

        assertTrue(NativeUtils.HasCameraAccess());
        // Granting CAMERA must not make storage access report true.
        assertFalse(NativeUtils.HasStorageAccess());

        shadowOf(application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        assertTrue(NativeUtils.HasStorageAccess());
    }

    @Test
    public void requestsAskForTheirPermissionWithCodeOne()
    {
        NativeUtils.RequestCameraAccess();

        assertArrayEquals(new String[]{ Manifest.permission.CAMERA }, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // Both requests use request code 1, so a result handler cannot tell them apart by code
        // alone.
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);

        NativeUtils.RequestStorageAccess();

        assertArrayEquals(new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE }, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void cameraOrientationIsTheFirstBackCamerasOrNinety()
    {
        // No cameras are registered yet, so 90 is the fallback value.
        assertEquals(90, NativeUtils.GetCameraOrientation());

        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        // The front camera at index 0 is skipped. The first back camera (index 1, 180) is chosen
        // over the later one (index 2, 0), so the expected value is 180.
        ShadowCamera.addCameraInfo(0, front);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 180;
        ShadowCamera.addCameraInfo(1, back);
        Camera.CameraInfo secondBack = new Camera.CameraInfo();
        secondBack.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        secondBack.orientation = 0;
        ShadowCamera.addCameraInfo(2, secondBack);

        assertEquals(180, NativeUtils.GetCameraOrientation());
    }

    @Test
    public void spinnerIsShownHiddenAndReused()
    {
        NativeUtils.ShowLoadingSpinner();

        Dialog spinner = ShadowDialog.getLatestDialog();
        assertTrue(spinner instanceof ProgressDialog);
        assertTrue(spinner.isShowing());
        assertTrue(shadowOf(spinner).isCancelable());

        NativeUtils.HideLoadingSpinner();

        // Hiding sets the decor view to GONE instead of dismissing, so the dialog object survives
        // for reuse.
        assertEquals(View.GONE, spinner.getWindow().getDecorView().getVisibility());

        NativeUtils.ShowLoadingSpinner();

        // A second Show must return the same dialog, made visible again, rather than creating a
        // new one.
        assertSame(spinner, ShadowDialog.getLatestDialog());
        assertEquals(View.VISIBLE, spinner.getWindow().getDecorView().getVisibility());
    }

    @Test
    public void saveToCameraRollInsertsAndScansAnExistingFile() throws IOException
    {
        String path = file("shot.png", "picture").getAbsolutePath();

        NativeUtils.SaveToCameraRoll("go", "OnDone", path, "image/png");

        ContentValues values = lastInsert();
        // The row stores the file's absolute path as DATA and the given MIME type. DATE_TAKEN is
        // only required to be present.
        assertEquals(path, values.getAsString(MediaStore.Images.Media.DATA));
        assertEquals("image/png", values.getAsString(MediaStore.Images.Media.MIME_TYPE));
        assertNotNull(values.getAsLong(MediaStore.Images.Media.DATE_TAKEN));
        // The same path must also be passed to the media scanner.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(path));
        assertTrue(answered("true"));
    }

    @Test
    public void saveToCameraRollLeavesAnEmptyMimeTypeUnsetAndAnswersFalseForAMissingFile() throws IOException
    {
        NativeUtils.SaveToCameraRoll("go", "OnDone", file("shot.png", "picture").getAbsolutePath(), "");

        // An empty MIME type leaves the key out of the row entirely, rather than storing "".
        assertFalse(lastInsert().containsKey(MediaStore.Images.Media.MIME_TYPE));

        NativeUtils.SaveToCameraRoll("go", "OnDone", new File(folder.getRoot(), "missing.png").getAbsolutePath(), "image/png");

        // The insert count is still 1, so a missing file adds no row and is answered with "false".
        assertEquals(1, shadowOf(activity.getContentResolver()).getInsertStatements().size());
        assertTrue(answered("false"));
    }

    @Test
    public void saveBytesToCameraRollWritesTheDecodedPictureIntoTheMediaStoreOrAnswersFalseWhenItFails()
    {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 4×4 PNG is the input; the stored bytes are expected to be JPEG, so the picture is
        // decoded and re-encoded.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        ByteArrayOutputStream stored = new ByteArrayOutputStream();
        // The stream is registered for row id 1, the URI this resolver returns for its first
        // insert, so that row's written bytes land in stored.
        shadowOf(activity.getContentResolver()).registerOutputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), stored);

        NativeUtils.SaveBytesToCameraRoll("go", "OnDone", png.toByteArray(), "Title", "A description");

        // Android 10 and later keep the title as the display name and drop the description.
        assertEquals("Title", lastInsert().getAsString(MediaStore.Images.Media.DISPLAY_NAME));
        byte[] jpeg = stored.toByteArray();
        // 0xFF 0xD8 is the JPEG start-of-image marker.
        assertTrue(jpeg.length > 2 && jpeg[0] == (byte) 0xFF && jpeg[1] == (byte) 0xD8);
        assertTrue(answered("true"));

        // Nothing takes the next row's bytes, so the store fails to write the picture.
        printed.reset();
        // This insert gets row id 2, which has no registered stream, so the write fails.
        NativeUtils.SaveBytesToCameraRoll("go", "OnDone", png.toByteArray(), "Title", "A description");

        assertTrue(answered("false"));
    }

    @Test
    public void folderCallsNameTheAppsAndThePublicPicturesFolders()
    {
        // The expected strings are the toString() of the app's internal files folder, its external
        // files folder with a null type, and the public Pictures folder.
        assertEquals(application.getFilesDir().toString(), NativeUtils.GetInternalFilesDir());
        assertEquals(application.getExternalFilesDir(null).toString(), NativeUtils.GetExternalFilesDir());
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString(), NativeUtils.GetExternalStoragePublicDirectory());
    }
}
