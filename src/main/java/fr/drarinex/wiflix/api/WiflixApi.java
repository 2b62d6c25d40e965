/*
 * Drives a single shared WebView to scrape a site, instead of making plain HTTP calls. Each search
 * swaps in its own WebViewClient and re-registers a SearchMainServerNameSSJSI bridge as
 * "AndroidCB", then loads a page. That client's onPageFinished injects JavaScript that reads the
 * DOM and calls back through the bridge with JSON. Along with the base URL and mirror index held
 * in Config, _busy tracks whether a search is running; it is set when a search starts and cleared
 * in resetWebView. When the page shows a connection check, tryNextServer moves to the next mirror
 * URL and reloads. Work that touches the WebView goes through _handler.
 */
package fr.drarinex.wiflix.api;

import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import fr.drarinex.wiflix.Config;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

public class WiflixApi {
    private static final String TAG = "WIFLIXWRAPPER.WIFLIXAPI";

    /**
     * Used by the searchTops overload and by searchMedias; its run is always posted to _handler,
     * never called on the bridge thread.
     */
    public interface JsonListener {
        void run(String json);
    }
    public interface SimpleListener {
        void success(String json);
        void success(List<String> arrayList);
        void failure(String reason);
    }
    /**
     * Page scripts call these methods as "AndroidCB.*". WebView runs them on its own background
     * thread, not the main thread, so any WebView work here must go through _handler. The
     * listener's success and failure methods run directly on that bridge thread, except for the
     * final failure in tryNextServer, which is posted to _handler.
     */
    public class SearchMainServerNameSSJSI {

        SimpleListener _listener;

        public SearchMainServerNameSSJSI(SimpleListener listener) {
            _listener = listener;
        }

        @JavascriptInterface
        public void setServerUrl(String serverName) {
            Log.d(TAG, "setServerName: "+serverName);
            // resetWebView only posts its work, so the listener is told before the WebView is
            // actually blanked and before _busy drops.
            resetWebView();
            _listener.success(serverName);
        }

        @JavascriptInterface
        public void setServerUrls(String jsonString) {
            Log.d(TAG, "setServerNames: "+jsonString);
            resetWebView();
            // If the string is not a valid JSON array, success still receives whatever was parsed
            // before the error, possibly an empty list.
            ArrayList<String> list = new ArrayList<>();

            try {
                JSONArray array = new JSONArray(jsonString);
                for(int i = 0; i <  array.length(); i++) {
                    list.add(array.getString(i));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            _listener.success(list);
        }

        @JavascriptInterface
        public void setResult(String json) {
            Log.d(TAG, "setResult: "+json);
            resetWebView();
            _listener.success(json);
        }

        /**
         * Only logs; the page script uses it for progress notes.
         */
        @JavascriptInterface
        public void setMessage(String message) {
            Log.d(TAG, "setMessage: "+message);
        }

        /**
         * Advances the mirror index stored in Config, which all searches share. For example, with
         * 3 mirrors and the index at 1, it becomes 2 and mirror 2 loads; from 2 it becomes 3,
         * which is not below 3, so the listener gets the failure text and the WebView is reset.
         */
        @JavascriptInterface
        public void tryNextServer() {
            Config.WIFLIX_BASE_URL_INDEX ++;
            if (Config.WIFLIX_BASE_URL_INDEX < Config.WIFLIX_BASE_URLS.size()) {
                Config.WIFLIX_BASE_URL = Config.WIFLIX_BASE_URLS.get(Config.WIFLIX_BASE_URL_INDEX);
                _handler.post(() -> restartWebView());
            } else {
                _handler.post(() -> {
                    resetWebView();
                    _listener.failure("OUPS !!\n\nPetit problème en cours !\n\nLe serveur est indisponible pour le moment !\n\nMerci de ré-essayer ultérieurement !\n");
                });

            }
        }
    }
    /**
     * Posts to the thread that owns its looper; the WebView must be touched from that thread, not
     * from the bridge thread.
     */
    Handler _handler;

    /**
     * Only resetWebView sets this back to false, so it stays true until the bridge delivers a
     * result or tryNextServer runs out of mirrors.
     */
    boolean _busy = false;
    WebView _webView;

    public WiflixApi(Handler handler, WebView webView) {
        _webView = webView;
        _handler = handler;
        initWebView();
    }

    public boolean isBusy() {
        return _busy;
    }

    /**
     * The old bridge is removed before a new one is added under the same name. The bridge must be
     * in place before loadUrl, because a JavaScript interface only shows up in pages loaded after
     * it is added.
     */
    public void searchServerUrl(SimpleListener listener) {
        _busy = true;
        _webView.setWebViewClient(this.searchMainServerNameClient);
        _webView.removeJavascriptInterface("AndroidCB");
        _webView.addJavascriptInterface(new SearchMainServerNameSSJSI(listener), "AndroidCB");
        Log.d(TAG, "searchServerUrl: loadUrl");
        loadUrl("https://"+Config.WIFLIX_NAME_SERVER_URL);
    }

    public void searchTops(SimpleListener listener) {
        _busy = true;
        _webView.setWebViewClient(this.searchTopsClient);
        _webView.removeJavascriptInterface("AndroidCB");
        _webView.addJavascriptInterface(new SearchMainServerNameSSJSI(listener), "AndroidCB");
        loadUrl("https://" + Config.WIFLIX_BASE_URL);
    }


    /**
     * failure and the list variant are ignored, so when every mirror fails, this callback is never
     * called.
     */
    public void searchTops(JsonListener callback) {
        searchTops(new SimpleListener() {
            @Override
            public void success(String json) {
                _handler.post(() -> callback.run(json));
            }

            @Override
            public void success(List<String> arrayList) { }

            @Override
            public void failure(String reason) { }
        });

    }

    public void searchMedias(String page, JsonListener callback) {
        _busy = true;
        _webView.setWebViewClient(this.searchMediaClient);
        _webView.removeJavascriptInterface("AndroidCB");
        _webView.addJavascriptInterface(new SearchMainServerNameSSJSI(new SimpleListener() {
            @Override
            public void success(String json) {
                _handler.post(() -> callback.run(json));
            }

            @Override
            public void success(List<String> arrayList) { }

            @Override
            public void failure(String reason) { }
        }), "AndroidCB");
        Log.d(TAG, "searchMedias: loadUrl");
        loadUrl("https://"+Config.WIFLIX_BASE_URL+page);
    }

    /**
     * JavaScript must be on for the injected scraping scripts to run; caching is off so each load
     * fetches the live page.
     */
    void initWebView() {
        _webView.getSettings().setAppCacheEnabled(false);
        _webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        _webView.getSettings().setSupportMultipleWindows(false);
        _webView.getSettings().setJavaScriptEnabled(true);
        _webView.clearCache(true);
    }

    /**
     * The client is cleared before about:blank loads, so the previous client's onPageFinished does
     * not inject its script into the blank page. The synchronized block runs on the handler thread
     * like every other post.
     */
    void resetWebView() {
        _handler.post(() -> {
            _busy = false;
            synchronized (_webView) {
                _webView.setWebViewClient(null);
                loadUrl("about:blank");
            }
        });

    }

    /**
     * Keeps the WebView on the name-server host. Off-host navigation is cancelled by returning
     * true, and off-host subresources get an empty response, so only that host's content loads.
     */
    WebViewClient searchMainServerNameClient = new WebViewClient() {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            Log.d(TAG, "searchMainServerNameClient.shouldOverrideUrlLoading: "+request.getUrl());
            return !isOnHost(request.getUrl(), Config.WIFLIX_NAME_SERVER_URL);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            Log.d(TAG, "searchMainServerNameClient.shouldInterceptRequest: "+request.getUrl());
            if (isOnHost(request.getUrl(), Config.WIFLIX_NAME_SERVER_URL)) {
                return super.shouldInterceptRequest(view, request);
            }
            else {
                return new WebResourceResponse("","", new ByteArrayInputStream(new byte[]{}));
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Log.d(TAG, "searchMainServerNameClient.onPageFinished: "+url);
            // Reads the text of each link inside a success alert into a JSON array and hands it to
            // setServerUrls; a page with no such links yields "[]".
            _webView.loadUrl("javascript: AndroidCB.setServerUrls(JSON.stringify([].map.call(document.querySelectorAll('.alert-success .alert-link'), (o) => o.innerText)));");

            super.onPageFinished(view, url);

        }


    };

    /**
     * Keeps the current client and bridge, so the same search runs again against the newly chosen
     * mirror root.
     */
    private void restartWebView() {
        loadUrl("https://" + Config.WIFLIX_BASE_URL);
    }

    private static boolean isOnHost(Uri uri, String baseUrl) {
        if (uri == null || baseUrl == null) {
            return false;
        }
        String expected = Uri.parse("https://" + baseUrl).getHost();
        String host = uri.getHost();
        // An empty expected host would make "." + expected match almost any host, so it is
        // rejected here.
        if (expected == null || host == null || expected.isEmpty()) {
            return false;
        }
        expected = expected.toLowerCase(Locale.ROOT);
        host = host.toLowerCase(Locale.ROOT);
        return host.equals(expected) || host.endsWith("." + expected);
    }

    /**
     * Same host filtering as the name-server client, but against the current mirror in
     * Config.WIFLIX_BASE_URL, which tryNextServer may change mid-search.
     */
    WebViewClient searchTopsClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            Log.d(TAG, "searchTopsClient.shouldOverrideUrlLoading: "+request.getUrl());
            return !isOnHost(request.getUrl(), Config.WIFLIX_BASE_URL);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            Log.d(TAG, "searchTopsClient.shouldInterceptRequest: "+request.getUrl());
            if (isOnHost(request.getUrl(), Config.WIFLIX_BASE_URL)) {
                return super.shouldInterceptRequest(view, request);
            }
            else {
                return new WebResourceResponse("","", new ByteArrayInputStream(new byte[]{}));
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Log.d(TAG, "searchTopsClient.onPageFinished: "+url);
            // If the body shows the connection-check text in French or English, the script moves
            // to the next mirror. Otherwise it returns {href, poster, title} for each carousel
            // link, skipping ".cloned" copies so each item appears once.
            view.loadUrl(
                            "javascript:" +
                            "if(  document.body.innerHTML.indexOf('Checking if the site connection is secure') > 0   || document.body.innerHTML.indexOf('Vérification que la connexion au site est sécurisée.') > 0) {"+
                                  "  AndroidCB.tryNextServer();" +
                            "} else {" +
                                  "  AndroidCB.setMessage('reading content');" +
                                  "  AndroidCB.setResult(" +
                                    "    JSON.stringify(" +
                                        "[].map.call(" +
                                            "document.querySelectorAll('.owl-item:not(.cloned) a')," +
                                            "(l) => { return { href: l.href, poster: l.querySelector('img').src, title: l.querySelector('span').innerText } }" +
                                        ")"+
                                    ")"+
                                  "  );"+
                            "}");
        }
    };
    /**
     * Host filtering is the same as in searchTopsClient; it differs only in the page script it
     * injects.
     */
    WebViewClient searchMediaClient = new WebViewClient() {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            Log.d(TAG, "searchMediaClient.shouldOverrideUrlLoading: "+request.getUrl());
            return !isOnHost(request.getUrl(), Config.WIFLIX_BASE_URL);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            Log.d(TAG, "searchMediaClient.shouldInterceptRequest: "+request.getUrl());
            if (isOnHost(request.getUrl(), Config.WIFLIX_BASE_URL)) {
                return super.shouldInterceptRequest(view, request);
            }
            else {
                return new WebResourceResponse("","", new ByteArrayInputStream(new byte[]{}));
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Log.d(TAG, "searchMediaClient.onPageFinished: "+url);
                // Each ".mov.clearfix" card becomes {poster, title, href}, where the title is the
                // ".mov-t" text and the ".nbloc1-2" text joined by " - ". A card missing any of
                // these elements makes the script throw, so setResult is never called.
                view.loadUrl(
                                "javascript:" +
                                        "AndroidCB.setResult(" +
                                            "JSON.stringify(" +
                                                "[].map.call(" +
                                                    "document.querySelectorAll('.mov.clearfix'), " +
                                                    "l => {" +
                                                        "   return {" +
                                                        "     poster: l.querySelector('img').src," +
                                                        "     title: l.querySelector('.mov-t').innerText + ' - ' + l.querySelector('.nbloc1-2').innerText," +
                                                        "     href: l.querySelector('.mov-t').href" +
                                                        "  }})" +
                                                ")" +
                                            ")" );
                super.onPageFinished(view, url);

        }


    };

    /**
     * Every load, including about:blank resets, goes through here so the sequence of URLs shows in
     * the log.
     */
    private void loadUrl(String url) {
        Log.d(TAG, "loadUrl: "+url);
        _webView.loadUrl(url);
    }
}
