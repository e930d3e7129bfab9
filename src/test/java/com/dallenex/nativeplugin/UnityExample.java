/*
 * Runs every NativeUtils call once, in order, against a Robolectric activity set in
 * UnityPlayer.currentActivity before the first call. The order is: folder queries, permission
 * checks and requests, camera orientation, spinner, printing, opening a file, copying, saving an
 * image and a video, and both camera-roll saves. Each step is reported through show(). The byte
 * save comes last because the output stream has to be registered for the exact row id its insert
 * will get, which depends on the inserts made before it.
 */
package com.dallenex.nativeplugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.os.Environment;
import android.provider.MediaStore;

import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: plays Unity's part under Robolectric and makes every call of the plug-in once, on the
 * picture that -Dfile=PATH names. Each call's result is printed; the answers to the game come
 * through UnityPlayer.UnitySendMessage. It asserts nothing.
 *
 * mvn -B test -Dtest=UnityExample -Dfile=path/to/picture.png
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample
{
    private static void show(String call, Object result)
    {
        System.out.println("[UnityExample] " + call + " -> " + result);
    }

    private static String asked()
    {
        // Reads only the most recent request, so it is called right after each Request call.
        return "asked for " + String.join(", ", shadowOf(UnityPlayer.currentActivity).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void run() throws Exception
    {
        // Without -Dfile, "picture.png" is resolved against the working directory. getAbsoluteFile
        // makes every path passed to the plug-in absolute.
        File picture = new File(System.getProperty("file", "picture.png")).getAbsoluteFile();
        String path = picture.getPath();
        String name = picture.getName();

        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();

        show("GetInternalFilesDir()", NativeUtils.GetInternalFilesDir());
        show("GetExternalFilesDir()", NativeUtils.GetExternalFilesDir());
        show("GetExternalStoragePublicDirectory()", NativeUtils.GetExternalStoragePublicDirectory());

        show("HasCameraAccess()", NativeUtils.HasCameraAccess());
        NativeUtils.RequestCameraAccess();
        show("RequestCameraAccess()", asked());
        show("HasStorageAccess()", NativeUtils.HasStorageAccess());
        NativeUtils.RequestStorageAccess();
        show("RequestStorageAccess()", asked());

        show("GetCameraOrientation()", NativeUtils.GetCameraOrientation());

        NativeUtils.ShowLoadingSpinner();
        show("ShowLoadingSpinner()", "shown");
        NativeUtils.HideLoadingSpinner();
        show("HideLoadingSpinner()", "hidden");

        NativeUtils.SendToPrinter(path);
        show("SendToPrinter(" + path + ")", "handed to the print framework");

        NativeUtils.OpenFile(path, name, "Game", "OnFileOpened");
        show("OpenFile(" + path + ")", "started " + shadowOf(UnityPlayer.currentActivity).getNextStartedActivity());

        // The copy goes into the app's internal files folder under the same name, and its length
        // is printed as the result.
        File copied = new File(NativeUtils.GetInternalFilesDir(), name);
        NativeUtils.copy(picture, copied);
        show("copy(" + path + ", " + copied + ")", copied.length() + " bytes");

        NativeUtils.SaveImage(path, name);
        // This is the same Pictures/Screenshots location that NativeUtilsTest expects SaveImage to
        // write to.
        File image = new File(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Screenshots"), name);
        show("SaveImage(" + path + ", " + name + ")", image + " exists: " + image.exists());

        NativeUtils.SaveVideo(path, name);
        File video = new File(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "Screenshots"), name);
        show("SaveVideo(" + path + ", " + name + ")", video + " exists: " + video.exists());

        // The MIME type is empty, so according to NativeUtilsTest the row carries no MIME_TYPE.
        NativeUtils.SaveToCameraRoll("Game", "OnSavedToCameraRoll", path, "");
        show("SaveToCameraRoll(" + path + ")", "answered through UnitySendMessage");

        // Plays the device's media store: the row that insertImage adds next takes the JPEG.
        ContentResolver resolver = UnityPlayer.currentActivity.getContentResolver();
        ByteArrayOutputStream stored = new ByteArrayOutputStream();
        // Row ids follow the insert count: if SaveToCameraRoll added one row, the count is 1 and
        // the next row is 2, so the stream is registered for id 2.
        shadowOf(resolver).registerOutputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, shadowOf(resolver).getInsertStatements().size() + 1), stored);
        NativeUtils.SaveBytesToCameraRoll("Game", "OnSavedToCameraRoll", Files.readAllBytes(picture.toPath()), name, "Saved by UnityExample");
        // If no row took the stream, this reports 0 bytes.
        show("SaveBytesToCameraRoll(" + name + ")", stored.size() + " bytes of JPEG stored");
    }
}
