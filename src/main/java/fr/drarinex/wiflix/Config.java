package fr.drarinex.wiflix;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public class Config {
    // host used when the name server gives no mirror list
    public static final String WIFLIX_BASE_URL_FALLBACK = "streaming-site.example";
    // page that lists the site's current mirrors
    public static final String WIFLIX_NAME_SERVER_URL = "mirrors.example";

    // the chosen mirror: set from the name server's list at start
    public static String WIFLIX_BASE_URL = WIFLIX_BASE_URL_FALLBACK;
    public static List<String> WIFLIX_BASE_URLS = new ArrayList<>();
    public static int WIFLIX_BASE_URL_INDEX = 0;

    public static final int LICENCE_FREE = 0;
    public static final int LICENCE_FULL = 1;

    public static final boolean ENABLE_ANALYTICS = true;
    public static final boolean PING_AT_STARTUP = true;
    public static final boolean EXPERIMENTAL_FETURE_PLAY_UNKNOWN_LINKS = false;

    public static final String DOWNLOAD_APK_URL = "https://downloads.example/EverStream.apk";

    private static PackageInfo packageInfo() {
        Context context = App.getAppContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String getVersionName() {
        return packageInfo().versionName;
    }

    public static Integer getVersionCode() {
        return packageInfo().versionCode;
    }

    public static String getServerUrl() {
        return App.getAppContext().getString(R.string.server_url);
    }

    public static String getApiKey() {
        return App.getAppContext().getString(R.string.api_key);
    }
}
