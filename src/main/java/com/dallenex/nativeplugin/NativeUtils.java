/*
 * Static helpers let a Unity game use Android through UnityPlayer.currentActivity. They print an
 * image, open a PDF in an app chooser, and copy files into the public Downloads, Pictures or
 * Movies folders. They also add images to the media store, check and request camera and storage
 * permissions, read the back camera's orientation, and show a spinner. Results go back to the game
 * as the strings "true" or "false" through UnitySendMessage, addressed by a game-object name and
 * handler name the caller passes. Both camera-roll savers store that pair in shared static fields
 * before replying, so the fields hold the latest call's pair.
 */
package com.dallenex.nativeplugin;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.print.PrintHelper;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

import org.apache.commons.io.FileUtils;

public class NativeUtils
{
    /**
     * Holds the game-object and handler pair from the latest SaveToCameraRoll or
     * SaveBytesToCameraRoll call, written before each reply; both are empty until one of those
     * runs.
     */
    static String _callbackHandler = "";
    static String _callbackGameObject = "";

    /**
     * Made on first ShowLoadingSpinner and kept after, so each later show reuses this one dialog,
     * bound to the activity that was current when it was made.
     */
    private static ProgressDialog _progressBar;


    /////////////////
    /// PRINTING
    /////////////////
    public static void SendToPrinter(String pathToFileWithExtension)
    {
        // SCALE_MODE_FIT scales the whole image to fit inside the page, keeping its aspect ratio,
        // so nothing is cropped.
        PrintHelper photoPrinter = new PrintHelper(UnityPlayer.currentActivity.getBaseContext());
        photoPrinter.setScaleMode(PrintHelper.SCALE_MODE_FIT);
        File f = new File(pathToFileWithExtension);
        Uri contentUri = Uri.fromFile(f);

        // Any exception from printBitmap, such as an unreadable path, is only printed with its
        // stack trace; the caller gets no result.
        try {
            photoPrinter.printBitmap("Android Print Job", contentUri);
        }
        catch (Exception exception) {
            System.out.println("[NativeUtils JAR] SendToPrinter Exception:" + exception.toString());
            exception.printStackTrace();
        }
    }


    /////////////////
    /// PDF SHARING
    /////////////////
    public static void OpenFile(String pathToFileWithExtension, String fileNameWithExtension, String callbackGameObject, String callbackHandler)
    {
        File file = new File(pathToFileWithExtension);
        // ACTION_VIEW with type application/pdf limits the chooser to apps that handle PDFs, and
        // FLAG_ACTIVITY_NO_HISTORY keeps the viewer off the back stack once the user leaves it.
        Intent target = new Intent(Intent.ACTION_VIEW);
        target.setDataAndType(Uri.fromFile(file), "application/pdf");
        target.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        try
        {
            Intent intent = Intent.createChooser(target, "Open With");
            UnityPlayer.currentActivity.startActivity(intent);
            // "true" is sent as soon as startActivity returns, which means the chooser was
            // launched, not that the file was opened.
            UnityPlayer.UnitySendMessage(callbackGameObject, callbackHandler, "true");
        }
        catch (Exception e)
        {
            // No viewer available: fall back to copying the file into Downloads
            String[] parts = fileNameWithExtension.split("/");
            // Only the text after the last "/" names the copy: "maps/site.pdf" gives "site.pdf",
            // and a name with no "/" is used whole.
            String fileName = parts[parts.length - 1];

            String downloadsPath = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/" + fileName;

            File backup = new File(downloadsPath);

            try
            {
                // copy truncates any file of the same name already in Downloads; an IOException,
                // for example when the folder cannot be opened, is caught below and answered with
                // "false".
                copy(file, backup);
                Toast.makeText(UnityPlayer.currentActivity, "Saved markers to Downloads.", Toast.LENGTH_LONG).show();
                UnityPlayer.UnitySendMessage(callbackGameObject, callbackHandler, "true");
            }
            catch (IOException ioException)
            {
                ioException.printStackTrace();
                Toast.makeText(UnityPlayer.currentActivity, "Error copying markers to Downloads.", Toast.LENGTH_LONG).show();
                UnityPlayer.UnitySendMessage(callbackGameObject, callbackHandler, "false");
            }

        }

    }

    /**
     * Both streams sit in try-with-resources, so they close even when opening the second one or
     * the transfer throws. The destination is created or truncated, but its parent folders are not
     * created.
     */
    public static void copy(File src, File dst) throws IOException
    {
        try (FileInputStream inStream = new FileInputStream(src);
             FileOutputStream outStream = new FileOutputStream(dst))
        {
            FileChannel inChannel = inStream.getChannel();
            FileChannel outChannel = outStream.getChannel();

            // The source is moved in one channel transfer from position 0 for its full size; an
            // empty source gives an empty destination.
            inChannel.transferTo(0, inChannel.size(), outChannel);
        }
    }

    public static void SaveImage(String pathToFileWithExtension, String fileNameWithExtension)
    {

        File file = new File(pathToFileWithExtension);
        // The copy goes into the folder Pictures/Screenshots, named fileNameWithExtension, and the
        // gallery is told of it. Failures are only logged and the caller gets no result.
        File backup = new File(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), Environment.DIRECTORY_SCREENSHOTS), fileNameWithExtension);

        try
        {
            // Commons IO copyFile creates missing parent folders, so Pictures/Screenshots is made
            // if absent, and it overwrites an existing file of that name.
            FileUtils.copyFile(file, backup);
            // The gallery is told of the copy only after the copy succeeds, because an exception
            // skips this line.
            galleryAddPic(backup.getAbsolutePath());
        }
        catch (IOException exception)
        {
            exception.printStackTrace();
        }

    }

    private static void galleryAddPic(String photoPath)
    {

        // The broadcast asks the media scanner to index this one file so gallery apps can list it.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);

        File f = new File(photoPath);
        Uri contentUri = Uri.fromFile(f);

        mediaScanIntent.setData(contentUri);

        UnityPlayer.currentActivity.sendBroadcast(mediaScanIntent);
    }

    public static void SaveVideo(String pathToFileWithExtension, String fileNameWithExtension)
    {
        File file = new File(pathToFileWithExtension);
        // Same rule as SaveImage, copied into Movies/Screenshots, with no gallery scan.
        File backup = new File(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), Environment.DIRECTORY_SCREENSHOTS), fileNameWithExtension);

        try {
            FileUtils.copyFile(file, backup);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static boolean HasCameraAccess()
    {
        int currentapiVersion = Build.VERSION.SDK_INT;
        System.out.println("[NativeUtils JAR] HasCameraAccess() Build.VERSION.SDK_INT: " + currentapiVersion);

        // Below API 22 (LOLLIPOP_MR1) the answer is true without asking the system; from 22 up the
        // runtime check decides.
        if (currentapiVersion < Build.VERSION_CODES.LOLLIPOP_MR1)
        {
            System.out.println("[NativeUtils JAR] SDK < 22, returning 'true' for camera permission");
            return true;
        }
        else
        {
            // Logs the raw check result, 0 for granted and -1 for denied.
            System.out.println("[NativeUtils JAR] --> " + ActivityCompat.checkSelfPermission(UnityPlayer.currentActivity.getApplicationContext(), Manifest.permission.CAMERA));

            if (ActivityCompat.checkSelfPermission(UnityPlayer.currentActivity.getApplicationContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
            {
                System.out.println("[NativeUtils JAR] Manifest.permission.CAMERA PERMISSION_GRANTED");
                return true;
            }
            else
            {
                System.out.println("[NativeUtils JAR] Manifest.permission.CAMERA permission not granted!!");
                return false;
            }
        }

    }

    public static boolean HasStorageAccess()
    {

        // Same API 22 cutoff as HasCameraAccess, here for WRITE_EXTERNAL_STORAGE.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1)
        {

            return true;
        }
        else if (ActivityCompat.checkSelfPermission(UnityPlayer.currentActivity.getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    public static void RequestCameraAccess()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1)
        {
            // requestPermissions returns at once; the user's answer goes to the activity's
            // onRequestPermissionsResult with request code 1, so callers learn the outcome by
            // calling HasCameraAccess again later.
            ActivityCompat.requestPermissions(
                    UnityPlayer.currentActivity,
                    new String[]{ Manifest.permission.CAMERA },
                    1);
        }
    }

    public static void RequestStorageAccess()
    {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1)
        {
            // Uses request code 1, the same as RequestCameraAccess; only the permission array
            // differs.
            ActivityCompat.requestPermissions(
                    UnityPlayer.currentActivity,
                    new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE },
                    1);

        }
    }

    public static int GetCameraOrientation()
    {
        // 90 is returned when the API level is 19 (KITKAT) or lower, or when no camera reports
        // back-facing.
        int orientation = 90;

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT)
        {
            // Find the total number of cameras available
            int numberOfCameras = Camera.getNumberOfCameras();

            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();

            // Use the orientation of the first back-facing camera
            for (int i = 0; i < numberOfCameras; i++)
            {
                // getCameraInfo refills the one reused CameraInfo; its orientation is 0, 90, 180
                // or 270, the clockwise rotation that makes the sensor image upright.
                Camera.getCameraInfo(i, cameraInfo);
                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK)
                {
                    orientation = cameraInfo.orientation;
                    break;
                }
            }
        }
        else
        {
            System.out.println("[NativeUtils JAR] NO CAMERA ORIENTATION ");
        }

        return orientation;

    }

    public static void ShowLoadingSpinner()
    {
        if (_progressBar == null)
        {
            _progressBar = new ProgressDialog(UnityPlayer.currentActivity);
            // Cancelable means the back button can dismiss the spinner without a
            // HideLoadingSpinner call.
            _progressBar.setCancelable(true);
            _progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }
        _progressBar.show();
    }

    public static void HideLoadingSpinner()
    {
        if(_progressBar != null)
        {
            // hide keeps the dialog object for reuse by the next show; before any show the field
            // is null and nothing happens.
            _progressBar.hide();
        }
    }

    public static void SaveToCameraRoll(String callbackGameObject, String callbackHandler, String fileLocation, String mimeType)
    {
        _callbackGameObject = callbackGameObject;
        _callbackHandler = callbackHandler;

        File file = new File(fileLocation);

        // A missing file gets "false" without touching the media store.
        if (file.exists())
        {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());

            // An empty mimeType leaves MIME_TYPE unset in the new row.
            if (mimeType.length() > 0)
            {
                values.put(MediaStore.Images.Media.MIME_TYPE, mimeType);
            }

            String absolutePath = file.getAbsolutePath();
            // The DATA column holds the file's absolute path, so the new row points at the
            // existing file instead of storing a copy.
            values.put(MediaStore.Images.Media.DATA, absolutePath);

            // The Uri that insert returns is not read; the reply below depends only on the file
            // existing.
            UnityPlayer.currentActivity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

            Context mediaScannerContext = UnityPlayer.currentActivity.getApplicationContext();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            {
                // With null MIME types the scanner infers the type from the file, and the empty
                // listener means "true" can reach Unity before the scan completes.
                MediaScannerConnection.scanFile(mediaScannerContext, new String[] {absolutePath}, null, new MediaScannerConnection.OnScanCompletedListener()
                        {
                                @Override
                                public void onScanCompleted(String path, Uri uri)
                                {
                                }
                        });
            }
            else
            {
                mediaScannerContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + absolutePath)));
            }

            UnityPlayer.UnitySendMessage(_callbackGameObject, _callbackHandler, "true");
        }
        else
        {
            UnityPlayer.UnitySendMessage(_callbackGameObject, _callbackHandler, "false");
        }
    }

    public static void SaveBytesToCameraRoll(String callbackGameObject, String callbackHandler, byte[] bufferArray, String name, String description)
    {

        _callbackGameObject = callbackGameObject;
        _callbackHandler = callbackHandler;

        System.out.println("[NativeUtils JAR] SaveBytesToCameraRoll() fileName: " + name);

        // decodeByteArray reads the whole array and gives null for bytes that are not an image; a
        // null array throws here when .length is read.
        Bitmap bmp = BitmapFactory.decodeByteArray(bufferArray, 0, bufferArray.length);
        ContentResolver cr = UnityPlayer.currentActivity.getContentResolver();

        // insertImage stores the bitmap as a JPEG in the media store, with name as its title and
        // description as its description.
        String url = MediaStore.Images.Media.insertImage(cr, bmp, name, description);

        // insertImage returns null when the picture could not be stored, bytes that decode to no
        // bitmap included.
        UnityPlayer.UnitySendMessage(_callbackGameObject, _callbackHandler, url != null ? "true" : "false");

    }

    public static String GetInternalFilesDir()
    {
        // Returns the app-private internal files folder, which needs no storage permission.
        return UnityPlayer.currentActivity.getApplicationContext().getFilesDir().toString();
    }

    public static String GetExternalFilesDir()
    {
        // getExternalFilesDir(null) gives the app's own top-level folder on shared storage; when
        // that storage is unavailable it returns null, and toString then throws
        // NullPointerException to the caller.
        return UnityPlayer.currentActivity.getApplicationContext().getExternalFilesDir(null).toString();
    }

    public static String GetExternalStoragePublicDirectory()
    {
        // Returns the public Pictures folder, the parent of the Screenshots folder that SaveImage
        // writes into.
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();
    }

}
