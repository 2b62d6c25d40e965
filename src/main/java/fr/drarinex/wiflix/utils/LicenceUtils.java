/*
 * Gates paid features on the stored licence level. Only the full licence runs onAccepted or
 * returns true; any other value runs onDenied or returns false.
 */
package fr.drarinex.wiflix.utils;

import android.util.Log;

import fr.drarinex.wiflix.Config;

public class LicenceUtils {
    static String TAG = "WIFLIXWRAPPER.LICENCE";

    public static void canDownload(Runnable onAccepted, Runnable onDenied) {
        if (PrefUtils.getLicence() == Config.LICENCE_FULL)
            onAccepted.run();
        else
            onDenied.run();
    }

    /**
     * The id is not read, so the decision depends on the licence alone.
     */
    public static void canAddToFavorite(String id,Runnable onAccepted, Runnable onDenied) {
        if (PrefUtils.getLicence() == Config.LICENCE_FULL) {
            Log.d(TAG,"FULL VERSION");
            onAccepted.run();
        } else {
            Log.d(TAG,"FREE VERSION");
            onDenied.run();
        }
    }

    public static boolean canUseExternalPlayer(){
        if (PrefUtils.getLicence() == Config.LICENCE_FULL) {
            return true;
        }
        return false;
    }
}
