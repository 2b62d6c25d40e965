/*
 * Reads device-level facts. It keeps a persistent generated identifier in preferences and uses the
 * package manager to check whether two specific packages are installed.
 */
package fr.drarinex.wiflix.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import fr.drarinex.wiflix.App;

import java.util.List;
import java.util.UUID;

public class DeviceUtils {

    /**
     * Returns the value stored under "device". On the first call, when that value is empty, it
     * creates "gen-" plus a random UUID, saves it and returns it. Later calls then get the same
     * value until the preferences are cleared.
     */
    public static String getDeviceUnid(Context context) {
        String deviceName = PrefUtils.get(context, "device", "");
        if (!deviceName.isEmpty()) {
            return deviceName;
        }

        deviceName = "gen-" + UUID.randomUUID().toString();
        deviceName = deviceName.replace(' ', '_');

        PrefUtils.set(context, "device", deviceName);
        return deviceName;
    }

    // Returns the version code of the donate app, or 0 when it is not installed
    public static int isSynappsDonateInstalled() {
        final Intent main_intent = new Intent(Intent.ACTION_MAIN, null);
        main_intent.addCategory(Intent.CATEGORY_LAUNCHER);

        final PackageManager pManager = App.getAppContext().getPackageManager();
        // Only activities that answer the launcher intent are listed, so an installed package that
        // has no launcher entry is reported as 0.
        final List allApps = pManager.queryIntentActivities(main_intent, 0);

        for (Object a : allApps) {
            ResolveInfo ri = (ResolveInfo) a;
            // The package name is compared ignoring case. The first match ends the search with its
            // version code, or with 0.
            if (ri.activityInfo.applicationInfo.packageName.equalsIgnoreCase("fr.synapps.donate")) {
                try {
                    PackageInfo pinfo = App.getAppContext().getPackageManager().getPackageInfo(ri.activityInfo.applicationInfo.packageName, 0);
                    return pinfo.versionCode;
                } catch (PackageManager.NameNotFoundException e) {
                }
                // This line is reached only when getPackageInfo throws for the matched package.
                return 0;
            }
        }
        return 0;
    }

    /**
     * getApplicationInfo throws NameNotFoundException for a package that is not found. info then
     * stays null and the method returns false.
     */
    public static boolean isSamsungVRInstalled() {
        PackageManager pManager = App.getAppContext().getPackageManager();
        ApplicationInfo info = null;
        try {
            info = pManager.getApplicationInfo("com.samsung.vrvideo", 0);
        } catch (PackageManager.NameNotFoundException e) {

        }
        return info != null;
    }

}
