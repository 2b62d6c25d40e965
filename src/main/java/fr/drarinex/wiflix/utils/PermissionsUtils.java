/*
 * Checks a runtime permission and reports the outcome through two callbacks. A permission that is
 * already granted calls onAccepted at once. Otherwise a request goes through the activity's result
 * registry, and its result picks onAccepted or onDenied. When the system says a rationale should
 * be shown, the request waits until the rationale dialog is confirmed. showInContextUI posts that
 * dialog to the main looper and runs its callback only when the positive button is pressed.
 */
package fr.drarinex.wiflix.utils;

import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Handler;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

public class PermissionsUtils {

    public static void checkPermission(AppCompatActivity context, String permission, String rationale, Runnable onAccepted, Runnable onDenied) {
        if (context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            onAccepted.run();
        } else if (context.shouldShowRequestPermissionRationale(permission)) {
            // Explain why the permission is needed before asking for it
            showInContextUI(context, rationale, () -> {
                // The permission string serves as the registry key, so repeated checks of the same
                // permission register under one key.
                ActivityResultLauncher<String> requestPermLauncher = context.getActivityResultRegistry().register(permission, new ActivityResultContracts.RequestPermission(), isGranted -> {
                    if (isGranted) {
                        onAccepted.run();
                    } else {
                        onDenied.run();
                    }

                });
                // This runs only after the user taps ok. If the dialog is dismissed another way,
                // no request is made and neither callback runs.
                requestPermLauncher.launch(permission);
            });
        } else {
            // registered by key, which an activity allows once it has started, unlike registerForActivityResult
            ActivityResultLauncher<String> requestPermLauncher = context.getActivityResultRegistry().register(permission, new ActivityResultContracts.RequestPermission(), isGranted -> {
                if (isGranted) {
                    onAccepted.run();
                } else {
                    onDenied.run();
                }

            });
            requestPermLauncher.launch(permission);
        }

    }


    /**
     * Posting to the main looper lets callers on any thread have the dialog built and shown on the
     * UI thread.
     */
    private static void showInContextUI(final AppCompatActivity context, String message, Runnable onCallback) {
        new Handler(context.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(message);
                builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        onCallback.run();
                    }
                });
                builder.create().show();
            }
        });

    }
}
