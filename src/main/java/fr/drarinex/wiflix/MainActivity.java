/*
 * Wraps the streaming site in a WebView and turns its pages into a native list, one stage at a
 * time. Each stage installs its own WebViewClient before loading a URL, and its onPageFinished
 * injects JavaScript that scrapes the page and calls back through the "AndroidCB" bridge. The
 * bridge posts the JSON to setSearchResultUI or setStreamResultUI on the main thread, which refill
 * the ListView. Tapping a row moves on: home or search results lead to openPage, host links lead
 * to openStream (Unlocker), and a found video goes to openVideo, which plays it in an external app
 * or on a Cast session. _pageLevel and _currentMedia carry state between these stages.
 */
package fr.drarinex.wiflix;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.text.format.Formatter;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadRequestData;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.common.images.WebImage;

import fr.drarinex.wiflix.model.Media;
import fr.drarinex.wiflix.proxy.VideoProxy;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    /**
     * The JavaScript bridge logs under this tag with "-SSJSI" appended.
     */
    private static final String TAG = "WIFLIXWRAPPER";
    private WebView _webView;
    private VideoProxy _videoProxy;
    /**
     * A new one is built on each openStream call; openVideo reads it, so openVideo needs
     * openStream to have run first.
     */
    private Unlocker _unlocker;
    /**
     * Bound to the main looper: bridge methods run on a WebView background thread and must post
     * any view work through this handler.
     */
    private Handler _handler;
    /**
     * Holds at most one pending timeout: startTimeout replaces it and stopTimeout cancels it.
     */
    private Handler _timeoutHandler;
    private Runnable _timeoutRunnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Created before the WebView loads anything, so the first bridge callback already has a
        // handler to post to.
        _handler = new Handler(getMainLooper());

        // Permet d'utiliser les reqêtes réseaux dans la mainThread
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        _webView = findViewById(R.id.webView);
        // Links that ask for a new window load in this same view instead, so the stage client's
        // shouldOverrideUrlLoading still filters them.
        _webView.getSettings().setSupportMultipleWindows(false);
        _webView.getSettings().setJavaScriptEnabled(true);
        SSJSI ssjsi = new SSJSI();
        // The name must match the injected scripts below, which call AndroidCB.setSearchResult,
        // setStreamResult and deletedVideo.
        _webView.addJavascriptInterface(ssjsi, "AndroidCB");

        _webView.setWebViewClient(mainClient);
        // The home page; onBackPressed returns here.
        _webView.loadUrl("https://"+Config.WIFLIX_BASE_URL);
        // Initialises the shared Cast context early so the menu's route button and openVideo find
        // it ready.
        CastContext.getSharedInstance(this);

        EditText search = findViewById(R.id.editTextTextSearch);
        // The keyboard's search key takes the same path as the search button; returning false for
        // other actions leaves them to the default handling.
        search.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH){
                onSearchClick(v);
                return true;
            }
            return false;
        });

        // Created idle: openVideo starts it only when the Unlocker needs a proxy, and onDestroy
        // stops it.
        _videoProxy = new VideoProxy();
    }
    /**
     * Depth counter: onSearchClick and openPage each add one, openStream leaves it unchanged, and
     * back resets it to zero.
     */
    private int _pageLevel = 0;

    @Override
    public void onBackPressed() {
        // Back from any depth jumps straight home rather than up one level. For example, after a
        // search and then a title page the level is 2, and one back press returns to level 0.
        // mainClient must be reinstalled because the current client belongs to a deeper stage.
        if(_pageLevel != 0) {
            _webView.setWebViewClient(mainClient);
            _webView.loadUrl("https://"+Config.WIFLIX_BASE_URL);
            _pageLevel = 0;
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");
    }

    @Override
    protected void onDestroy() {
        // Stops the proxy that openVideo may have started, before the activity itself is torn
        // down.
        _videoProxy.stop();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main_menu, menu);
        // Binds the Cast route button to the menu item; this relies on the CastContext set up in
        // onCreate.
        CastButtonFactory.setUpMediaRouteButton(getApplicationContext(), menu,
                R.id.media_route_menu_item);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.hide_webpage) {
            // INVISIBLE keeps the WebView in the layout, so it keeps loading pages and running the
            // scraping scripts while hidden.
            _webView.setVisibility(_webView.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
            int visibility = _webView.getVisibility();
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams)_webView.getLayoutParams();
            // Visible height is one dp in pixels times 300. At density 2.0 that gives 2 × 300 =
            // 600 px. Hidden, the view shrinks to 1 px.
            layoutParams.height = visibility == View.VISIBLE ?
                    (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics())
                            * 300 : 1;
            _webView.setLayoutParams(layoutParams);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Home-page stage.
     */
    WebViewClient mainClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest url) {
            Log.d(TAG, "shouldOverrideUrlLoading: " + url.getUrl());
            // Returning true cancels the navigation. Only URLs that contain the site's base
            // address load here; any other link is dropped rather than opened elsewhere.
            return !url.getUrl().toString().contains(Config.WIFLIX_BASE_URL);
        }
        public void onPageFinished(WebView view, String url) {
            Log.d(TAG, "onPageFinished: " + url);
            // Reads every carousel anchor except the '.cloned' copies that the carousel
            // duplicates. For each one it collects href, the img src as poster and the span text
            // as title, then sends the array as a JSON string.
            String jsCode = "javascript:AndroidCB.setSearchResult(JSON.stringify(" +
                    "[].map.call(document.querySelectorAll('.owl-item:not(.cloned) a')," +
                    "(l) => { return { href: l.href, poster: l.querySelector('img').src, title: l.querySelector('span').innerText } })" +
                    "))";
            view.loadUrl(jsCode);
            super.onPageFinished(view, url);
        }
    };

    public void onSearchClick(View view) {
        TextView search = findViewById(R.id.editTextTextSearch);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard before leaving the page.
        imm.hideSoftInputFromWindow(search.getWindowToken(), 0);
        // The client is switched before loading so that the search page's onPageFinished runs the
        // search scraper. The query is escaped with Uri.encode, e.g. "le roi" becomes
        // story=le%20roi.
        _webView.setWebViewClient(searchClient);
        _webView.loadUrl("https://"+Config.WIFLIX_BASE_URL+"/?do=search&mode=advanced&subaction=search&story="+Uri.encode(search.getText().toString()));
        _pageLevel++;
    }

    WebViewClient searchClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
            return super.shouldOverrideKeyEvent(view, event);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest url) {
            Log.d(TAG, "shouldOverrideUrlLoading: " + url.getUrl());

            return !url.getUrl().toString().contains(Config.WIFLIX_BASE_URL);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            // Hands any resource whose URL contains ".mp4" to an external player, skipping image
            // URLs such as "x.mp4.jpg", then replaces the page with a blank one.
            if(url.contains(".mp4") && !url.endsWith(".png") && !url.endsWith(".jpg")) {
                Log.d(TAG, "onLoadResource: " + url);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(url), "video/mp4");
                MainActivity.this.startActivity(intent);
                _webView.loadUrl("about:blank");
            }
            super.onLoadResource(view, url);
        }

        public void onPageFinished(WebView view, String url) {
            Log.d(TAG, "onPageFinished: " + url);
            // Each '.mov-t.nowrap' link becomes one entry. If a sibling '.block-sai' exists, its
            // first two words form the season, e.g. "Saison 2 épisode 5" gives "Saison 2" and the
            // title "Name - Saison 2". Without one, season is '' and the title stays bare. No
            // poster or type is sent; setSearchResultUI derives the type.
            String jsCode = "javascript:AndroidCB.setSearchResult(JSON.stringify("+
                    "[].map.call(" +
                    "  document.querySelectorAll('.mov-t.nowrap')," +
                    "  function(l) {"+
                    "    var seasonObj = l.parentNode.querySelector('.block-sai');" +
                    "     var season = seasonObj == null ? '' : seasonObj?.innerText.split(' ')[0] + ' ' + seasonObj?.innerText.split(' ')[1];" +
                    "    var title = seasonObj == null ? l.innerText :  l.innerText + ' - ' + season;" +
                    "    return {" +
                    "       title: title," +
                    "       season: season," +
                    "       href: l.href"+
                    "    }" +
                  "   })" +
                "))";
            view.loadUrl(jsCode);
            super.onPageFinished(view, url);
        }
    };

    /**
     * Set by openPage and openStream. searchPlayerClient reads its type, and openVideo uses its
     * title and poster for Cast metadata.
     */
    Media _currentMedia = null;
    public void openPage(Media media) {
        _currentMedia = media;
        // The client is switched before the load so the title page gets the host-link scraper.
        _webView.setWebViewClient(searchPlayerClient);
        _webView.loadUrl(media.href);
        _pageLevel++;
    }

    WebViewClient searchPlayerClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest url) {
            Log.d(TAG, "shouldOverrideUrlLoading: " + url.getUrl());
            return !url.getUrl().toString().contains(Config.WIFLIX_BASE_URL);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Log.d(TAG, "onPageFinished: " + url);
            // For "film", each '.linkstab a' becomes an entry with one link and its text as title.
            // Otherwise each '.hostsblock div' becomes an entry titled by its class name, holding
            // all its anchors, and divs without links are dropped. Both add the page's
            // '#posterimg' source. A non-null _currentMedia from openPage is required.
            String jsCode = "javascript:AndroidCB.setStreamResult(JSON.stringify(" +
                    (_currentMedia.type.equals("film") ?
                            "[].map.call(" +
                            "  document.querySelectorAll('.linkstab a')," +
                            "   function(d) {" +
                            "    return {" +
                            "       title: d.innerText," +
                            "      poster: document.querySelector('#posterimg').src," +
                            "       links: [ d.href ]" +
                            "    }})"
                            :
                            "[].map.call(document.querySelectorAll('.hostsblock div'), function(d) {" +
                            "   return {" +
                            "     title: d.className," +
                            "     poster: document.querySelector('#posterimg').src," +
                            "     links: [].map.call(" +
                            "      d.querySelectorAll('a')," +
                            "       function(l) { return l.href }" +
                            "    )" +
                            " } }).filter(o => o.links.length > 0)"
                    ) +
                    "))";

            view.loadUrl(jsCode);
            super.onPageFinished(view, url);
        }
    };

    /**
     * Gives each row an id equal to its index in the constructor's list. Entries that are equal as
     * HashMap keys share the later index.
     */
    private class StableArrayAdapter extends ArrayAdapter<Media> {

        HashMap<Media, Integer> mIdMap = new HashMap<Media, Integer>();

        public StableArrayAdapter(Context context, int textViewResourceId, List<Media> objects) {
            super(context, textViewResourceId, objects);
            for (int i = 0; i < objects.size(); ++i) {
                mIdMap.put(objects.get(i), i);
            }
        }

        @Override
        public long getItemId(int position) {
            Media item = getItem(position);
            return mIdMap.get(item);
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

    }

    String getIp()    {
        WifiManager wifiMgr = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
        int ip = wifiInfo.getIpAddress();
        String ipAddress = Formatter.formatIpAddress(ip);
        Log.d("ES-PROXY", "ip:" +ipAddress);
        return ipAddress;
    }

    public void openVideo(String url)
    {
        if(_unlocker.videoNeedProxy()) {
            _videoProxy.stop();
            _videoProxy.start();
            url = "http://" + getIp() + ":" + VideoProxy.DEFAULT_PROXY_PORT + "/get?url=" + URLEncoder.encode(url) + "&referer=" + URLEncoder.encode(_unlocker.getPlayerUrl());
        }

        // With no Cast session the video goes to an external app as video/mp4. Otherwise the
        // receiver loads it as a buffered stream with a fixed title and the current media's title
        // and poster.
        CastSession castSession = CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession();
        if(castSession == null) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse(url), "video/mp4");
            startActivity(intent);
        } else {
            MediaMetadata movieMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
            movieMetadata.putString(MediaMetadata.KEY_TITLE, "TITLE");
            movieMetadata.putString(MediaMetadata.KEY_SUBTITLE, _currentMedia.title);
            movieMetadata.addImage(new WebImage(Uri.parse(_currentMedia.poster)));
            MediaInfo mediaInfo = new MediaInfo.Builder(url)
                    .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                    .setContentType("video/mp4")
                    .setMetadata(movieMetadata)
                    .build();
            castSession.getRemoteMediaClient().load(new MediaLoadRequestData.Builder()
                    .setMediaInfo(mediaInfo)
                    .build());

        }
    }

    public void openStream(Media media) {
        _currentMedia = media;
        // Detaching the stage client stops stage scraping while the Unlocker drives the WebView.
        // Of the listener callbacks, only unknownPlayer and videoFound act; videoFound ignores
        // expectedLength.
        _webView.setWebViewClient(null);
        _unlocker = new Unlocker(_webView, new Unlocker.IUnlockerListener() {
            @Override
            public void unknownPlayer(String url) {
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setMessage("Type de video non reconnus.\r\n\r\nOuvrir la page web ?\r\n")
                        .setTitle("Format inconnu")
                        .setPositiveButton("Oui", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                // Opens the media page itself in a browser as text/html.
                                intent.setDataAndType(Uri.parse(media.href), "text/html");
                                MainActivity.this.startActivity(intent);
                            }
                        })
                        .setNegativeButton("Non", (dialog, id) -> {
                            // User cancelled the dialog
                        });
                // Create the AlertDialog object and show it
                builder.create();
                builder.show();
            }

            @Override
            public void videoFound(String url, long expectedLength) {
                openVideo(url);
            }

            public void videoDeleted() {
            }
            @Override
            public void cancelling() {
            }
        });
        _unlocker.unlockVideo(media.href);
    }
    public void setStreamResultUI(String json) {
        ListView listView = findViewById(R.id.listView);
        final ArrayList<Media> list = new ArrayList<>();
        try {
            JSONArray ar = new JSONArray(json);
            for(int idx = 0; idx < ar.length(); idx++) {
                JSONObject ob = (JSONObject)ar.get(idx);
                String title = ob.getString("title");
                String poster = ob.getString("poster");
                JSONArray links = ob.getJSONArray("links");
                for(int lidx = 0; lidx < links.length(); lidx++) {
                    Media media = new Media();
                    media.title = title;
                    media.href = links.getString(lidx).replace("https://"+Config.WIFLIX_BASE_URL+"/vd.php?u=","");
                    media.poster = poster;
                    list.add(media);

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Binding resources Array to ListAdapter
        StableArrayAdapter adapter = new StableArrayAdapter(this, android.R.layout.simple_list_item_1, list);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {
                Media elem = (Media) parent.getItemAtPosition(position);
                openStream(elem);
            }

        });
    }

    public void setSearchResultUI(String json) {
        ListView listView = findViewById(R.id.listView);
        final ArrayList<Media> list = new ArrayList<>();
        try {
            JSONArray ar = new JSONArray(json);
            for(int idx = 0; idx < ar.length(); idx++) {
                Media media = new Media();
                JSONObject ob = (JSONObject)ar.get(idx);
                media.href = ob.getString("href");
                media.title = ob.getString("title");
                // Le type est déduit de l'URL
                media.type = media.href.indexOf("film") > 0 ? "film" : "serie";
                list.add(media);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        StableArrayAdapter adapter = new StableArrayAdapter(this, android.R.layout.simple_list_item_1, list);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {
                Media elem = (Media) parent.getItemAtPosition(position);
                openPage(elem);
            }

        });
    }

    /**
     * Methods are called by page JavaScript on a WebView thread, not the UI thread, so any view
     * work is posted to _handler. Most of them only log.
     */
    class SSJSI {
        private SSJSI() {
        }
        @JavascriptInterface
        public void setStreamUrl(String url) {
            Log.d(TAG + "-SSJSI","setStreamUrl " + url);
        }
        @JavascriptInterface
        public void onError(String message) {
        Log.d(TAG + "-SSJSI","onError: " + message);
    }
        @JavascriptInterface
        public void deletedVideo() {
        Log.d(TAG + "-SSJSI","deletedVideo");
        // Cancels the retry timeout first, then blanks the page on the main thread, since the
        // WebView must be used from there.
        stopTimeout();
        _handler.post(new Runnable() {
            @Override
            public void run() {
                _webView.loadUrl("about:blank");
            }
        });
    }
        @JavascriptInterface
        public void onContinue(String message) {
        Log.d(TAG + "-SSJSI","onContinue: " + message);
    }
        @JavascriptInterface
        public void load(String url) {
        Log.d(TAG + "-SSJSI","load: " + url);

    }
        @JavascriptInterface
        public void logError(String message) {
        Log.d(TAG + "-SSJSI","logError: " + message);
    }
        @JavascriptInterface
        public void logMessage(String message) {
        Log.d(TAG + "-SSJSI","logmessage: " + message);

    }
        @JavascriptInterface
        public void setSearchResult(String json) {
        Log.d(TAG + "-SSJSI","setSearchResult: " + json);
        _handler.post(new Runnable() {
            @Override
            public void run() {
                setSearchResultUI(json);
            }
        });

    }
        @JavascriptInterface
        public void setStreamResult(String json) {
        Log.d(TAG + "-SSJSI","setStreamResult: " + json);
        _handler.post(new Runnable() {
            @Override
            public void run() {
                setStreamResultUI(json);
            }
        });
    }
        @JavascriptInterface
        public void showToast(String webMessage) {
        Log.d(TAG + "-SSJSI","showToast=" + webMessage);
    }
    }

    final WebViewClient openStreamClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest url) {
            Log.d(TAG, "shouldOverrideUrlLoading: " + url.getUrl());
            return !url.getUrl().toString().startsWith("https://"+Config.WIFLIX_BASE_URL);
        }


        @Override
        public void onLoadResource(WebView view, String url) {
            Log.d(TAG, "onLoadResource=" + url);
            // A URL containing ".mp4?md5=" or ending in ".mkv.mp4" counts as the video: the retry
            // is cancelled, the URL goes to openVideo and the page is blanked.
            if(url.contains(".mp4?md5=") || url.endsWith(".mkv.mp4")) {
                stopTimeout();
                Log.d(TAG, "onLoadResource video found =" + url);
                MainActivity.this.openVideo(url);
                _webView.loadUrl("about:blank");
            }
            super.onLoadResource(view,url);
        }

        public void onPageFinished(WebView view, final String url) {
            Log.d(TAG, "onPageFinished: " + url);
            // Skipping the blank page keeps the blanking step from restarting the script and the
            // retry.
            if(url.equals("about:blank"))
                return;
            Log.d(TAG, "onPageFinished: SEND JAVASCRIPT");
            // After 500 ms, the script calls deletedVideo if the page shows the deletion message.
            // Otherwise it clicks the overlay and the play button through the page's own jQuery
            // ($).
            String jsCode = "javascript:" +
                    "setTimeout(" +
                    "function(){" +
                    "if(document.querySelector('#encoding_msg')!=null && document.querySelector('#encoding_msg').innerText=='La vidéo a été supprimée') " +
                    "{ AndroidCB.deletedVideo(); } " +
                    "else {" +
                    "$('#videooverlay').click();" +
                    "$('.vjs-big-play-button').click();" +
                    "}" +
                    "},500);";
            _webView.loadUrl(jsCode);
            // If no video resource arrives within 2000 ms, the same URL is reloaded. That runs
            // this method again, so it keeps retrying until a video is found or the deletion
            // message shows.
            startTimeout(2000, new Runnable() {
                @Override
                public void run() {
                    stopTimeout();
                    _handler.post(new Runnable() {
                        @Override
                        public void run() {
                            _webView.loadUrl(url);
                        }
                    });
                }
            });
            super.onPageFinished(view, url);

        }

    };

    /**
     * Cancels any pending timeout so only one stays queued. new Handler() binds to the calling
     * thread's looper, which is the UI thread when called from onPageFinished.
     */
    private void startTimeout(long timeoutMs, Runnable callback) {
        stopTimeout();
        _timeoutRunnable = callback;
        _timeoutHandler = new Handler();
        _timeoutHandler.postDelayed(_timeoutRunnable, timeoutMs);
    }

    /**
     * Does nothing before the first startTimeout.
     */
    private void stopTimeout() {
        if (_timeoutHandler != null) {
            _timeoutHandler.removeCallbacks(_timeoutRunnable);
        }
    }
}
