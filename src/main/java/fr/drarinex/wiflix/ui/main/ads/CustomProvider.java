/*
 * Shows or hides an ad banner in a WebView based on the stored licence level. Each constructor
 * calls updateAdView at once. The host must call onResume and onPause so that the provider listens
 * to the default shared preferences only while it is active, and any preference change re-runs
 * updateAdView. On the free licence the page is reloaded and shown. With the timer option, a task
 * posted on a Handler then hides the banner after the set number of seconds.
 */
package fr.drarinex.wiflix.ui.main.ads;

import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;

import fr.drarinex.wiflix.App;
import fr.drarinex.wiflix.Config;
import fr.drarinex.wiflix.utils.PrefUtils;

import java.util.Date;

public class CustomProvider implements SharedPreferences.OnSharedPreferenceChangeListener {
    private WebView _webView;
    private boolean _hasTimer = false;
    private int _timerDuration = 30;
    /**
     * The no-argument Handler binds to the looper of the thread that builds this object, so
     * construction must happen on a thread that has a looper, such as the main thread.
     */
    private Handler _hideBannerHandler = new Handler();
    private Runnable _hideBannerRunner = new Runnable() {
        @Override
        public void run() {
            _webView.setVisibility(View.GONE);
        }
    };

    // Hides the banner once _timerDuration seconds have passed
    private void startTimer() {
        // The value is in seconds, so 30 becomes a 30000 ms delay. Each free-licence updateAdView
        // call posts another hide task, and earlier tasks stay queued.
        _hideBannerHandler.postDelayed(_hideBannerRunner, _timerDuration * 1000);
    }


    public CustomProvider(WebView webView) {
        _webView = webView;
        updateAdView();
    }

    public CustomProvider(WebView webView, boolean withTimer) {
        _webView = webView;
        _hasTimer = withTimer;
        updateAdView();
    }

    public void onResume() {
        PreferenceManager.getDefaultSharedPreferences(App.getAppContext()).registerOnSharedPreferenceChangeListener(this);
    }

    public void onPause() {
        PreferenceManager.getDefaultSharedPreferences(App.getAppContext()).unregisterOnSharedPreferenceChangeListener(this);
    }

    public void updateAdView() {
        if (PrefUtils.getLicence() == Config.LICENCE_FREE) {
            _webView.getSettings().setJavaScriptEnabled(true);
            // The current time in milliseconds makes each load's URL differ, so a cached copy of
            // the page is not reused.
            _webView.loadUrl("http://cdn.example/ads/custom.html?dc=" + new Date().getTime());
            _webView.setVisibility(View.VISIBLE);
            if(_hasTimer){
                startTimer();
            }
        } else {
            // INVISIBLE keeps the banner's space in the layout, unlike the GONE used by the timer.
            _webView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The changed key is ignored, so a change to any preference reloads or hides the banner.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String s) {
        updateAdView();
    }

}
