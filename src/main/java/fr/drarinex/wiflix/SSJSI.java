/*
 * Bridges page JavaScript to an SSJSIListener. setSearchResult posts its JSON through the handler.
 * videoFound, deletedVideo and setPlayersLinks call the listener directly on the WebView bridge
 * thread. The other methods only log.
 */
package fr.drarinex.wiflix;

import android.os.Handler;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

  public class SSJSI
    {
        private String TAG = "WIFLIXWRAPPER-SSJSI";
        private WebView _webView;
        private Handler _handler;
    private final SSJSIListener _listener;
        /**
         * The handler should belong to the main thread, since setSearchResult posts UI work
         * through it.
         */
        SSJSI(WebView webView, Handler handler, SSJSIListener listener) {
            _webView = webView;
            _handler = handler;
            _listener = listener;

        }
        @JavascriptInterface
        public void setStreamUrl(String url) {
            Log.d(TAG,"setStreamUrl " + url);

        }
        @JavascriptInterface
        public void videoFound(String url) {
          Log.d(TAG,"video found " + url);
            // Called on the bridge thread, so the listener must switch threads itself before
            // touching views.
            _listener.videoFound(url);

        }
        @JavascriptInterface
        public void onError(String message) {
            Log.d(TAG,"onError: " + message);
        }
        @JavascriptInterface
        public void deletedVideo() {
            Log.d(TAG,"deletedVideo");
            _listener.deletedVideo();
        }
        @JavascriptInterface
        public void onContinue(String message) {
            Log.d(TAG,"onContinue: " + message);
        }
        @JavascriptInterface
        public void load(String url) {
            Log.d(TAG,"load: " + url);

        }
        @JavascriptInterface
        public void logError(String message) {
            Log.d(TAG,"logError: " + message);
        }
        @JavascriptInterface
        public void logMessage(String message) {
            Log.d(TAG,"logmessage: " + message);

        }
        @JavascriptInterface
        public void setSearchResult(final String json) {
            Log.d(TAG,"setSearchResult: " + json);
            _handler.post(new Runnable() {
                @Override
                public void run() {
                    _listener.setSearchResultUI(json);
                }
            });

        }
        @JavascriptInterface
        public void setPlayersLinks(final String jsonLinks, String jsonMeta) {
            Log.d(TAG,"setPlayersLinks: " + jsonLinks);
            Log.d(TAG,"metadatas: " + jsonMeta);
            // Links are delivered before metadata, and both run on the bridge thread.
            _listener.setPlayersLinksUI(jsonLinks);
            _listener.setPlayersMetaUI(jsonMeta);
        }
        @JavascriptInterface
        public void showToast(String webMessage) {
            Log.d(TAG,"showToast=" + webMessage);
        }

    /**
     * Only setSearchResultUI arrives on the handler's thread; the other methods run on whatever
     * thread the WebView uses for bridge calls.
     */
    public interface SSJSIListener {
        void setPlayersLinksUI(String json);

        void setPlayersMetaUI(String json);

        void setSearchResultUI(String json);

        void deletedVideo();
        void videoFound(String url);
        }
    }
