/*
 * Downloads an APK with the system DownloadManager into the public Downloads folder, then opens
 * the package installer on it. startUpdate deletes any file with the same name, enqueues the
 * download and registers a receiver on the activity for download-complete broadcasts. That
 * receiver checks the download's status and passes the downloaded file's name to installAPK. It
 * then unregisters itself and finishes the activity. installAPK builds a FileProvider content URI
 * on Android N and later, or a file URI on earlier versions, and starts the install intent from
 * the application context.
 */
package fr.drarinex.wiflix.utils;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;

public class VersionManager {
    private static String TAG = "WIFLIXWRAPPER.VERSION";
    /**
     * This activity registers the receiver and is finished after the first completion broadcast it
     * handles.
     */
    private Activity _context;

    public VersionManager(Activity context){
        _context = context;
    }
    void installAPK(String filename) {
        // The path is rebuilt from the file name alone, so only files in the public Downloads
        // folder are found.
        String filePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + filename;
        File file = new File(filePath);
        if(file.exists()){
            Log.d(TAG,"INSTALLING");
            Intent promptInstall = new Intent(Intent.ACTION_VIEW);
            Uri apkFileUri = uriFromFile(_context.getApplicationContext(), new File(filePath));
            promptInstall.setDataAndType(apkFileUri, "application/vnd.android.package-archive");
            // NEW_TASK is required because the intent is started from the application context
            // rather than from an activity.
            promptInstall.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // This grants the installer read access to the content URI, which another app could
            // not open without it.
            promptInstall.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            try {
                _context.getApplicationContext().startActivity(promptInstall);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                Log.e(TAG, "Error in opening the file!");
            }
        } else {
            Log.d(TAG,"FILE NOT EXIST");
            Toast.makeText(_context.getApplicationContext(), "installing", Toast.LENGTH_LONG).show();
        }
    }

    Uri uriFromFile(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context, "fr.drarinex.everstream.provider", file);
        } else {
            return Uri.fromFile(file);
        }
    }

    public void startUpdate(String url, String filename, String title, String description) {
        String filePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + filename;

        // DownloadManager needs a file URI as its destination, unlike the content URI that is used
        // to install.
        Uri uri = Uri.parse("file://" + filePath);
        File file = new File(filePath);
        if (file.exists()) {
            // An older file with this name is removed first, so the installer later opens the new
            // download and not a leftover.
            boolean deleted = file.delete();
            if (deleted) {
                Log.d(TAG, "startUpdate: deleting file success");
            } else {
                Log.d(TAG, "startUpdate: deleting file error");
            }
        }

        if (file.exists()) {
            Log.d(TAG, "startUpdate: file is already here ");
        }

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setDescription(description);
        request.setTitle(title);
        request.setMimeType("application/vnd.android.package-archive");

        request.setDestinationUri(uri);
        final DownloadManager manager = (DownloadManager) _context.getSystemService(Context.DOWNLOAD_SERVICE);

        manager.enqueue(request);
        // Installs the downloaded APK once the download has finished, then closes the activity
        BroadcastReceiver onComplete = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {

                Bundle extras = intent.getExtras();
                DownloadManager.Query q = new DownloadManager.Query();
                // The id carried by the broadcast selects the row. The cursor is empty if that
                // download has since been removed, and then nothing is installed.
                q.setFilterById(extras.getLong(DownloadManager.EXTRA_DOWNLOAD_ID));
                Cursor c = manager.query(q);

                if (c.moveToFirst()) {
                    int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    if (status == DownloadManager.STATUS_SUCCESSFUL) {
                        String filePath = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                        Log.d(TAG, "onReceive: filepath="+filePath);
                        String filename = filePath.substring(filePath.lastIndexOf('/')+1);

                        installAPK(filename);
                    }
                }
                // Whatever the status, the cursor is closed and the receiver removes itself so it
                // runs only once. The activity is then finished.
                c.close();
                context.unregisterReceiver(this);
                _context.finish();

            }
        };
        // The receiver is registered on the activity, not on the application, so its lifetime is
        // tied to that activity.
        _context.registerReceiver(onComplete,
                new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

}
