/*
 * Main tabbed screen of the app. It checks a stored login flag, then builds the toolbar, the tab
 * pager and a WebView-backed API object on the App, and can ping a backend for licence, message
 * and update callbacks. It resolves a server host and then loads tops, movies and series one after
 * another, storing each list on the App for the tab fragments to read. Search and home scraping
 * run in the WebView, whose injected scripts call back through the "AndroidCB" bridge; those
 * callbacks post to the main-thread handler. The static Config host fields are shared by the
 * server lookup and the next-server retry.
 */
package fr.drarinex.wiflix;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;

import fr.drarinex.wiflix.api.FunctionsApi;
import fr.drarinex.wiflix.api.WiflixApi;
import fr.drarinex.wiflix.databinding.ActivityTabBinding;
import fr.drarinex.wiflix.login.LoginActivity;
import fr.drarinex.wiflix.model.Category;
import fr.drarinex.wiflix.model.Mapper;
import fr.drarinex.wiflix.model.Media;
import fr.drarinex.wiflix.ui.main.PlaceholderFragment;
import fr.drarinex.wiflix.ui.main.SectionsPagerAdapter;
import fr.drarinex.wiflix.utils.HttpUtils;
import fr.drarinex.wiflix.utils.LicenceUtils;
import fr.drarinex.wiflix.utils.PrefUtils;
import fr.drarinex.wiflix.utils.VersionManager;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

public class TabActivity extends AppCompatActivity {

    private static final String TAG = "WIFLIXWRAPPER.TABACTIVITY";

    /**
     * Null until onCreate passes the login check; every method that touches views through it
     * assumes that early return was not taken.
     */
    private ActivityTabBinding binding;
    /**
     * Only assigned when Config.ENABLE_ANALYTICS is on, otherwise it stays null.
     */
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * check for login
     * @return true if logged false otherwise
     */
    private boolean checkLogin() {
        // Login state is an int pref where a missing key reads as 0, so a fresh install counts as
        // logged out; the activity finishes so it does not stay under the login screen.
        if (PrefUtils.get(getApplication(), "logged", 0) == 0) {
            LoginActivity.startLoginActivity(this,1);
            finish();
            return false;
        }
        return true;
    }

    /**
     * Main-looper handler created in onCreate; bridge and network callbacks post their UI work
     * through it.
     */
    private Handler _handler;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        if(Config.ENABLE_ANALYTICS) {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        }

        // On a failed check the activity is already finishing, so all view and network setup below
        // is skipped and binding stays null.
        if(!checkLogin()) {
            return;
        }

        binding = ActivityTabBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        if(Config.PING_AT_STARTUP){
            FunctionsApi functionsApi = new FunctionsApi();
            functionsApi.ping(new FunctionsApi.IPingListener() {
                @Override
                public void onLicence(int licence) {
                    Log.d(TAG, "onLicence: " + licence);
                    // The licence is stored first, then the subtitle is rebuilt, because onCreate
                    // wrote it from the licence known before the ping answered.
                    PrefUtils.setLicence(licence);
                    TabActivity.this.updateVersionDependantTitle();
                }
                @Override
                public void onReady() {
                    // Only free-licence users get the donate prompt once the ping reports ready.
                    if(PrefUtils.getLicence() == Config.LICENCE_FREE) {
                        Paypal.promptDonate(TabActivity.this);
                    }
                }

                @Override
                public void onMessage(String message) {
                    // Icon id 0 means no icon; after the user taps ok, free-licence users are
                    // offered the donate prompt.
                    showAlertUI(TabActivity.this, message, 0, ()-> {
                        if(PrefUtils.getLicence() == Config.LICENCE_FREE) {
                            Paypal.promptDonate(TabActivity.this);
                        }
                    });
                }

                @Override
                public void onNewVersion(boolean forceClose) {
                    Log.d(TAG, "onNewVersion: " + forceClose);
                    // Posted to the main handler because the dialog must be built on the UI
                    // thread.
                    _handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // forceClose is passed on so that the dialog's dismiss button also
                            // finishes the activity.
                            newVersionDialog("Une nouvelle version est disponible", Config.DOWNLOAD_APK_URL, forceClose);
                        }
                    });
                }

                @Override
                public void onForceClose() {
                    Log.d(TAG, "onForceClose");
                    finish();
                }
            });
        }else {
            Snackbar.make(binding.getRoot(), "PING DISABLED", Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show();
        }
        setSupportActionBar(binding.toolbar);
        getSupportActionBar().setTitle("EverStream");
        // Subtitle is "v" plus the version name, with ".free" appended for the free licence.
        getSupportActionBar().setSubtitle("v" + Config.getVersionName() + (PrefUtils.getLicence() == Config.LICENCE_FREE ? ".free" : ""));
        _handler = new Handler(getMainLooper());
        ((App)getApplication()).wiflixApi = new WiflixApi(_handler, binding.webView);

        // ----> Page loading
        ((App)getApplication()).getLoadingPageIndicator().observe(this, b -> {
            // The observer is bound to this activity's lifecycle and shows the pageLoading overlay
            // while the App reports true.
            View pl = findViewById(R.id.pageLoading);
            if (b) {
                pl.setVisibility(View.VISIBLE);
            } else {
                pl.setVisibility(View.GONE);
            }
        });
        // <---- Page loading

        CastContext.getSharedInstance(this);

        // The adapter supplies one fragment per tab, and setupWithViewPager keeps the tab strip
        // and the pages in step.
        SectionsPagerAdapter sectionsPagerAdapter = new SectionsPagerAdapter(this, getSupportFragmentManager());
        ViewPager viewPager = binding.viewPager;
        viewPager.setAdapter(sectionsPagerAdapter);
        TabLayout tabs = binding.tabs;
        tabs.setupWithViewPager(viewPager);
        FloatingActionButton fab = binding.fab;
        // The buy button opens BuyActivity; it is hidden below when the licence is already full.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TabActivity.this.getApplicationContext(), BuyActivity.class);
                startActivity(intent);
            }
        });

        if (PrefUtils.getLicence() == Config.LICENCE_FULL) {
            fab.setVisibility(View.GONE);
        }

        App application = (App)getApplication();
        // Host saved by the last run, defaulting to the current Config host; it is compared with
        // the lookup result to tell whether the server changed.
        String wiflixServerName = PrefUtils.get(application, "wiflixservername", Config.WIFLIX_BASE_URL );
        application.wiflixApi.searchServerUrl(new WiflixApi.SimpleListener() {
            @Override
            public void success(List<String> bases) {
                // Runs on the main thread because it rewrites the shared Config host fields and
                // starts UI loads.
                _handler.post(() -> {
                    if(bases.size() != 0) {
                        // The current index selects the host from the list, e.g. list [a, b, c]
                        // with index 0 gives a; the whole list is kept so tryNextServer can move
                        // on to later entries.
                        Config.WIFLIX_BASE_URL = bases.get(Config.WIFLIX_BASE_URL_INDEX);
                        Config.WIFLIX_BASE_URLS = bases;
                        // When the chosen host differs from the saved one, the App is told to
                        // switch servers and the new name is persisted for the next launch.
                        if(!wiflixServerName.equals( bases.get(Config.WIFLIX_BASE_URL_INDEX)) ) {
                            application.updateWiflixServer(wiflixServerName, bases.get(Config.WIFLIX_BASE_URL_INDEX));
                            PrefUtils.set(application, "wiflixservername", bases.get(Config.WIFLIX_BASE_URL_INDEX) );
                        }
                        Log.d(TAG, "run: GOT SERVER NAMES");
                    }else{
                        Log.d(TAG, "could not get server names: use default= " + Config.WIFLIX_BASE_URL_FALLBACK);
                        // An empty list keeps Config.WIFLIX_BASE_URLS unchanged and uses the
                        // fallback host.
                        Config.WIFLIX_BASE_URL = Config.WIFLIX_BASE_URL_FALLBACK;
                    }
                    // load default movies tops
                    application.wiflixApi.searchTops((t) -> {
                        setTopsUI(t);
                        // load movies
                        application.wiflixApi.searchMedias("/film-en-streaming/page/1/", (m) -> {
                            setMoviesUI(m);
                            // load series
                            application.wiflixApi.searchMedias("/serie-en-streaming/page/1/", (s) -> {
                                setSeriesUI(s);
                            });
                        });
                    });
                });
            }
            @Override
            public void failure(String reason) {
                // no mirror found: the fallback host is used, as with an empty list
                success(new ArrayList<>());
            }

            @Override
            public void success(String id) {

            }
        });
    }

    /**
     * Rebuilds the subtitle from the current licence; any exception, such as a null action bar, is
     * printed and ignored.
     */
    private void updateVersionDependantTitle(){
        try {
            getSupportActionBar().setSubtitle("v" + Config.getVersionName() + (PrefUtils.getLicence() == Config.LICENCE_FREE ? ".free" : ""));
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.main_menu, menu);

        // Binds the cast route button to its menu item before the search bar and the checkable
        // items are set up.
        CastButtonFactory.setUpMediaRouteButton(
                getApplicationContext(),
                menu,
                R.id.media_route_menu_item);
        initSearchBar(menu);
        // The item that toggles the WebView is hidden; its handler in onOptionsItemSelected still
        // exists.
        menu.findItem(R.id.hide_webpage).setVisible(false);
        // Both checkboxes mirror their prefs, which default to true when never set.
        menu.findItem(R.id.network_localhost).setChecked(PrefUtils.get(getApplication(), "proxy_localhost", true));
        menu.findItem(R.id.local_player).setChecked(PrefUtils.get(getApplication(), "local_player", true));
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back first leaves search mode and brings the tabs back; only outside search does it
        // finish the activity.
        if(_searchStatus) {
            closeSearch();
        } else {
            Log.d(TAG, "onBackPressed: ");
            finish();
        }
    }

    /**
     * True from a submitted query until closeSearch; it decides what back does.
     */
    private boolean _searchStatus = false;
    private void initSearchBar(Menu menu) {
        MenuItem searchItem = menu.findItem(R.id.app_bar_search);
        SearchView searchView = (SearchView) searchItem.getActionView();
        // Submitting marks search mode, clears focus so the keyboard hides, and starts the WebView
        // search; returning false leaves the SearchView's own handling in place.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                _searchStatus = true;
                searchView.clearFocus();
                search(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                Log.d(TAG, "search onQueryTextChange: " + newText);
                return false;
            }
        });

        // Closing the search view hides the spinner and restores the tab pager.
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                binding.loadingPanel.setVisibility(View.GONE);
                closeSearch();
                return false;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.hide_webpage) {
            // Switches the WebView between visible and invisible, letting the scraped page be
            // seen.
            binding.webView.setVisibility(binding.webView.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
            return true;
        }
        // Logout writes 0 so checkLogin sends the next start to the login screen, then opens it
        // now and finishes.
        if (item.getItemId() == R.id.logout) {
            PrefUtils.set(getApplication(), "logged", 0);
            LoginActivity.startLoginActivity(this, 1);
            finish();
            return true;
        }
        // No return here, so this path also reaches the super call at the end.
        if (item.getItemId() == R.id.action_donate) {
            Intent intent = new Intent(getApplicationContext(), BuyActivity.class);
            startActivity(intent);
        }
        if(item.getItemId() == R.id.network_localhost) {
            // Checkable menu items are not toggled by the framework, so the state is flipped by
            // hand and then stored in proxy_localhost.
            if(item.isChecked())
                item.setChecked(false);
            else
                item.setChecked(true);

            PrefUtils.set(getApplication(), "proxy_localhost", item.isChecked());
        }
        if(item.getItemId() == R.id.local_player){
            // Only licences allowed an external player may toggle the item; otherwise the pref is
            // forced back to true and an upgrade dialog is shown.
            if (LicenceUtils.canUseExternalPlayer()) {
                if (item.isChecked())
                    item.setChecked(false);
                else
                    item.setChecked(true);
                PrefUtils.set(getApplication(), "local_player", item.isChecked());
            } else{
                PrefUtils.set(getApplication(), "local_player", true);
                View dialogLayout = getLayoutInflater().inflate(R.layout.fragment_dialog_new_version, null, false);
                ((TextView)dialogLayout.findViewById(R.id.synopsis)).setText("L'utilisation d'un player externe n'est pas disponible pour la version gratuite !\n\nDébloquer la version ?");
                AlertDialog alertDialog = new AlertDialog.Builder(this, R.style.AppTheme_Login_Dark_Dialog)
                        .setView(dialogLayout)
                        .setCancelable(false)
                        .setPositiveButton("Ok !", (dialog, which) -> {
                            dialog.dismiss();
                            Intent intent = new Intent(getApplicationContext(), BuyActivity.class);
                            startActivity(intent);
                        })
                        .setNeutralButton("Plus tard", (dialog, which) -> {
                            dialog.dismiss();
                        })
                        .create();
                alertDialog.show();
            }
        }
        // Every path except hide_webpage and logout reaches the super call.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Update ui for the new tops
     * @param tops
     */
    private void setTopsUI(String tops) {
        ((App)getApplication()).setMediaTops(Mapper.getMediasFromJson(tops));
        // Each of the three chained loads hides the spinner, so it disappears as soon as the first
        // list arrives.
        binding.loadingPanel.setVisibility(View.GONE);
    }

    /**
     * Update ui for the new movies
     * @param movies
     */
    private void setMoviesUI(String movies) {
        ((App)getApplication()).setMediaMovies(Mapper.getMediasFromJson(movies));
        binding.loadingPanel.setVisibility(View.GONE);
    }

    /**
     * Update ui for the new series
     * @param series
     */
    private void setSeriesUI(String series) {
        ((App)getApplication()).setMediaSeries(Mapper.getMediasFromJson(series));
        binding.loadingPanel.setVisibility(View.GONE);
    }

    /**
     * Update & show ui for the last added
     * @param lastsJson
     */
    private void setLastsUI(String lastsJson) {
        // The parsed list is stored on the App before any poster is fetched, so the items show at
        // once and gain posters later.
        List<Media> medias = Mapper.getMediasFromJson(lastsJson);
        ((App)getApplication()).setMediaLastAdded(medias);
        binding.loadingPanel.setVisibility(View.GONE);

        for(Media media: medias) {
            // One task per media item; with execute() on AsyncTask's default serial executor the
            // tasks run one after another.
            new SearchPosterTask().execute(media);
        }
    }

    /**
     * Receives both lists scraped from the home page by mainClient; the last-added entries carry
     * no poster, so each gets a poster task.
     */
    private void setTopsAndLastsUI(String topsJson, String lastsJson) {

        ((App)getApplication()).setMediaTops(Mapper.getMediasFromJson(topsJson));

        List<Media> medias = Mapper.getMediasFromJson(lastsJson);
        // update media (adapter)
        ((App)getApplication()).setMediaLastAdded(medias);
        // hide status
        binding.loadingPanel.setVisibility(View.GONE);

        for(Media media: medias) {
            // load poster
            new SearchPosterTask().execute(media);
        }
    }

    /**
     * Fills in missing posters by downloading each media page and cutting the image path out of
     * the HTML.
     */
    private class SearchPosterTask extends AsyncTask<Media, Integer,  Void> {

        @Override
        protected Void doInBackground(Media... medias) {
            String htmlPageContent;
            String posterBlock;
            int i = 0;
            for(Media media: medias){
                // Items that already have a non-empty poster are skipped, and no request is made
                // for them.
                if( media.poster == null || "".equals(media.poster) ) {
                    try {
                        htmlPageContent = HttpUtils.readUrlContent(media.href);
                        posterBlock = htmlPageContent.split("id=\"posterimg\"")[1].split("alt=")[0];
                        media.poster = "https://" + Config.WIFLIX_BASE_URL + posterBlock.split("\"")[1];
                    } catch (Exception e) {
                    }
                }
                // Progress is published after every item, even a failed one, so the list is
                // redrawn on the UI thread as posters arrive.
                publishProgress(i);
                // Cancellation is checked only after the current item is published, so a started
                // download always finishes.
                if(isCancelled()) break;
                i++;
            }
            return null;
        }


        @Override
        protected void onProgressUpdate(Integer... progress) {
            // Redraws the whole shared list; any exception, such as no recycler view yet, is
            // ignored.
            try{
                ((App)getApplication()).recyclerView.getAdapter().notifyDataSetChanged();
            }catch (Exception ee) {
            }
        }

        @Override
        protected void onPostExecute(Void result) {

        }
    }

    /**
     * listen search result
      */
    boolean _hasSearchResult = false;
    /**
     * Drives the WebView while it shows a search results page.
     */
    WebViewClient searchClient = new WebViewClient() {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            Log.d(TAG, "shouldOverrideUrlLoading: " + request.getUrl());
            // Returning true blocks navigation, so any link whose URL does not contain the current
            // host string stays on this page.
            return !request.getUrl().toString().contains(Config.WIFLIX_BASE_URL);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Log.d(TAG, "onPageFinished: " + url);
            // Maps every result block to {poster, title, href}, with the title built as name plus
            // ' - ' plus the second info field, and passes the JSON string to setSearchResult.
            view.loadUrl("javascript:AndroidCB.setSearchResult(JSON.stringify(" +
                    "[].map.call(document.querySelectorAll('.mov.clearfix'), l => {" +
                    "   return {" +
                    "     poster: l.querySelector('img').src," +
                    "     title: l.querySelector('.mov-t').innerText + ' - ' + l.querySelector('.nbloc1-2').innerText," +
                    "     href: l.querySelector('.mov-t').href" +
                    "  }})" +
                    "))");
            super.onPageFinished(view, url);
        }
    };

    /**
     * listen main result
     */
    WebViewClient mainClient = new WebViewClient() {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            Log.d(TAG, "shouldOverrideUrlLoading: " + request.getUrl());
            return !request.getUrl().toString().contains(Config.WIFLIX_BASE_URL);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            Log.d(TAG, "shouldInterceptRequest: " + request.getUrl());
            // Only URLs containing the current host are fetched; any other request gets an empty
            // body, so third-party resources never load.
            if( request.getUrl().toString().contains(Config.WIFLIX_BASE_URL)) {
                return super.shouldInterceptRequest(view, request);
            }
            return new WebResourceResponse("", "", new ByteArrayInputStream(new byte[0]));
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Log.d(TAG, "onPageFinished: " + url);

            // If the page body holds the connection check text, the bridge is asked to switch
            // hosts; otherwise non-cloned carousel links become tops and the list links become
            // last added.
            view.loadUrl("javascript:if(document.body.innerHTML.indexOf('Checking if the site connection is secure') > 0) { " +
                    " AndroidCB.tryNextServer();" +
                    "} else { " +
                    " AndroidCB.setTopsAndLastAdded(" +
                    "    JSON.stringify(" +
                    "[].map.call(document.querySelectorAll('.owl-item:not(.cloned) a')," +
                    "(l) => { return { href: l.href, poster: l.querySelector('img').src, title: l.querySelector('span').innerText } })" +
                    "),"+
                    "    JSON.stringify(" +
                    "[].map.call(document.querySelectorAll('.block-inside ul li a'), function(o) { return { title: o.title, href:o.href } })" +
                    ")" +
                    "  );" +
                    "}");
            super.onPageFinished(view, url);
        }
    };

    /**
     * After a media page loads, passes the #posterimg source to the bridge's setPoster.
     */
    WebViewClient loadPosterClient = new WebViewClient() {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return !request.getUrl().toString().contains(Config.WIFLIX_BASE_URL);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            view.loadUrl("javascript:AndroidCB.setPoster(url, " +
                    "document.querySelector('#posterimg').src" +
            ")");
            super.onPageFinished(view, url);
        }
                };

    /**
     * Handler and runnable from the latest startTimeout; stopTimeout needs both to cancel it.
     */
    private Handler _timeoutHandler;
    private Runnable _timeoutRunnable;
    class SSJSI {
        String SSJSI_TAG = "WIFLIXWRAPPER-SSJSI";

        private SSJSI() {
        }

        @JavascriptInterface
        public void setStreamUrl(String stream) {
            Log.d(SSJSI_TAG, "setStreamUrl " + stream);
        }

        @JavascriptInterface
        public void onError(String message) {
            Log.d(SSJSI_TAG, "onError: " + message);
        }
        @JavascriptInterface
        public void deletedVideo() {
            Log.d(SSJSI_TAG, "deletedVideo");
            // The pending timeout is cancelled before blanking the page, so it cannot fire after
            // the video is reported gone.
            stopTimeout();
            _handler.post(new Runnable() {
                @Override
                public void run() {
                    binding.webView.loadUrl("about:blank");
                }
            });
        }

        @JavascriptInterface
        public void onContinue(String message) {
            Log.d(SSJSI_TAG, "onContinue: " + message);
        }

        @JavascriptInterface
        public void load(String message) {
            Log.d(SSJSI_TAG, "load: " + message);
        }

        @JavascriptInterface
        public void logError(String message) {
            Log.d(SSJSI_TAG, "logError: " + message);
        }

        @JavascriptInterface
        public void logMessage(String message) {
            Log.d(SSJSI_TAG, "logmessage: " + message);
        }

        @JavascriptInterface
        public void setTopsAndLastAdded(String jsonTop, String jsonLast) {
            Log.d(SSJSI_TAG, "setSearchResult top: " + jsonTop);
            Log.d(SSJSI_TAG, "setSearchResult last: " + jsonLast);
            _handler.post(new Runnable() {
                @Override
                public void run() {
                    // The WebView is reset before the UI is filled, which drops the client so the
                    // blank page triggers no further scraping.
                    TabActivity.this.resetWebView();
                    TabActivity.this.setTopsAndLastsUI(jsonTop, jsonLast);
                }
            });
        }

        @JavascriptInterface
        public void tryNextServer() {
            // Advances to the next host, e.g. with three hosts and index 1 it moves to index 2 and
            // reloads; from index 2 it reaches 3, which is past the end, so an alert whose ok
            // finishes the activity is shown.
            Config.WIFLIX_BASE_URL_INDEX++;
            if(Config.WIFLIX_BASE_URL_INDEX < Config.WIFLIX_BASE_URLS.size() ) {
                Config.WIFLIX_BASE_URL = Config.WIFLIX_BASE_URLS.get(Config.WIFLIX_BASE_URL_INDEX);
                _handler.post(() -> {
                    TabActivity.this.restartWebView();
                });
            } else {
                _handler.post(() -> {
                    TabActivity.this.resetWebView();
                    TabActivity.showAlertUI(TabActivity.this,"OUPS !!\n\nPetit problème en cours !\n\n" +
                            "Le serveur est indisponible pour le moment !\n\n" +
                            "Merci de ré-essayer ultérieurement !\n", 0, ()->{
                                TabActivity.this.finish();
                            });
                });
            }
        }
        @JavascriptInterface
        public void setSearchResult(String json) {
            _handler.post(new Runnable() {
                @Override
                public void run() {
                    // Same order as for the home lists: drop the client, then show the parsed
                    // results.
                    TabActivity.this.resetWebView();
                    TabActivity.this.setSearchResultUI(json);
                }
            });
        }

        @JavascriptInterface
        public void setStreamResult(String json) {
            Log.d(SSJSI_TAG, "setStreamResult: " + json);
            _handler.post(new Runnable() {
                @Override
                public void run() {
                    TabActivity.this.setStreamResultUI(json);
                }
            });
        }

        @JavascriptInterface
        public void showToast(String toast) {
            Log.d(SSJSI_TAG, "showToast=" + toast);
        }
    }

    private void setStreamResultUI(String json) {
    }

    /**
     * Update & show ui for the result
     * @param searchResult
     */
    private void setSearchResultUI(String searchResult) {
        ((App)getApplication()).setMediaSearch(Mapper.getMediasFromJson(searchResult));

        // The search fragment is added once; later searches only replace the App's search list,
        // which the fragment already shows.
        if(!_hasSearchResult) {
            _hasSearchResult = true;
            Bundle bundle = new Bundle();
            // section_number carries Category.SEARCH's ordinal so PlaceholderFragment picks the
            // search list.
            bundle.putInt("section_number", Category.SEARCH.ordinal());
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            fragmentTransaction.setReorderingAllowed(true)
                    .replace(R.id.fragment_searchResult, PlaceholderFragment.class, bundle)
                    .commit();
        }
        // Swaps the pager for the search fragment and hides the spinner that search() showed.
        binding.fragmentSearchResult.setVisibility(View.VISIBLE);
        binding.tabs.setVisibility(View.GONE);
        binding.viewPager.setVisibility(View.GONE);
        binding.loadingPanel.setVisibility(View.GONE);
    }

    /**
     * JavaScript must be on for the injected scraping scripts, and the bridge is registered before
     * the first load so those scripts can reach it.
     */
    private void initWebView() {
        binding.webView.getSettings().setSupportMultipleWindows(false);
        binding.webView.getSettings().setJavaScriptEnabled(true);
        // A desktop browser user agent is sent, so the site serves its desktop pages.
        binding.webView.getSettings().setUserAgentString("Mozilla/5.0 (Windows NT " +
                "10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) " +
                "Chrome/96.0.4664.45 Safari/537.36");
        // Third-party cookies are enabled per WebView from Lollipop on; older versions only have
        // the global accept switch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(binding.webView, true);
        } else {
            CookieManager.getInstance().setAcceptCookie(true);
        }

        SSJSI ssjsi = new SSJSI();
        binding.webView.addJavascriptInterface(ssjsi, "AndroidCB");
        binding.webView.setWebViewClient(mainClient);
        binding.webView.loadUrl("https://" + Config.WIFLIX_BASE_URL);
    }
    private void resetWebView() {
        // The client is removed first so loading about:blank runs no onPageFinished scraping.
        binding.webView.setWebViewClient(null);
        binding.webView.loadUrl("about:blank");
    }
    private void restartWebView() {
        // Reloads the home page at the current Config host, keeping the installed client;
        // tryNextServer calls it after changing that host.
        binding.webView.loadUrl("https://" + Config.WIFLIX_BASE_URL);
    }

    /**
     * Configures the WebView as initWebView does but installs searchClient, so onPageFinished
     * scrapes results rather than the home lists.
     */
    private void search(String searchTerm) {
        Log.d(TAG, "searching for: " + searchTerm);
        binding.webView.getSettings().setSupportMultipleWindows(false);
        binding.webView.getSettings().setJavaScriptEnabled(true);
        binding.webView.getSettings().setUserAgentString("Mozilla/5.0 (Windows NT " +
                "10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) " +
                "Chrome/96.0.4664.45 Safari/537.36");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(binding.webView, true);
        } else {
            CookieManager.getInstance().setAcceptCookie(true);
        }

        SSJSI ssjsi = new SSJSI();
        binding.webView.addJavascriptInterface(ssjsi, "AndroidCB");
        binding.loadingPanel.setVisibility(View.VISIBLE);
        binding.webView.setWebViewClient(searchClient);
        // The term is percent-encoded, e.g. "la casa" becomes "la%20casa", before it is appended
        // as the story parameter.
        binding.webView.loadUrl("https://" + Config.WIFLIX_BASE_URL + "/?do=search&mode=advanced&subaction=search&titleonly=3&story=" + Uri.encode(searchTerm));
    }
    /**
     * Leaves the search fragment attached, so _hasSearchResult stays true and the next search
     * reuses it.
     */
    private void closeSearch() {
        _searchStatus = false;
        binding.loadingPanel.setVisibility(View.GONE);
        binding.tabs.setVisibility(View.VISIBLE);
        binding.viewPager.setVisibility(View.VISIBLE);
        binding.fragmentSearchResult.setVisibility(View.GONE);
    }

    /**
     * The no-argument Handler binds to the calling thread's looper; only the latest runnable is
     * remembered, so an earlier one can no longer be cancelled.
     */
    private void startTimeout(long delay, Runnable callback) {
        _timeoutRunnable = callback;
        _timeoutHandler = new Handler();
        _timeoutHandler.postDelayed(callback,delay);
    }
    private void stopTimeout() {
        if(_timeoutHandler != null)
            _timeoutHandler.removeCallbacks(_timeoutRunnable);
    }

    /**
     * Starts the download through VersionManager, then shows a dialog that cannot be dismissed
     * except by opening the manual download.
     */
    private void runInstallation(){
        VersionManager versionManager = new VersionManager(this);
        String url = Config.DOWNLOAD_APK_URL;
        versionManager.startUpdate(url, "EverStream.apk", "EverStream", "mise à jour");

        View dialogLayout = getLayoutInflater().inflate(R.layout.fragment_dialog_new_version, null, false);
        ((TextView)dialogLayout.findViewById(R.id.synopsis)).setText("Téléchargement et installation\n" +
                "En cours...\n\n" +
                "Veuillez patienter quelques instants.\n\n" +
                "En cas d'échec, démarrer :");

        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setView(dialogLayout)
                .setCancelable(false)
                .setPositiveButton("L'installation manuelle", (dialog, which) -> {
                    runManualInstallation();
                })
                .create();

        alertDialog.show();
    }

    /**
     * Hands the APK URL to whatever app handles a view intent, usually a browser.
     */
    private void runManualInstallation() {
        Intent i = new Intent(Intent.ACTION_VIEW,
                Uri.parse(Config.DOWNLOAD_APK_URL));
        startActivity(i);
    }

    /**
     * The dismiss button finishes the activity only when the update is forced; Installer starts
     * the chain storage permission, then install permission, then runInstallation.
     */
    private void newVersionDialog(String title, final String apkUrl, final boolean force) {
        View dialogLayout = getLayoutInflater().inflate(R.layout.fragment_dialog_new_version, null, false);
        ((TextView)dialogLayout.findViewById(R.id.synopsis)).setText(title);

        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setView(dialogLayout)
                .setCancelable(false)
                .setPositiveButton("pas maintenant !", (dialog, which) -> {
                    dialog.dismiss();
                    if(force) {
                        finish();
                    }
                })
                .setNeutralButton("Installer", (dialog, which) -> {
                    dialog.dismiss();
                    checkPermissionStorage();
                })
                .create();

        alertDialog.show();

    }


    /* check permissions */
    private ActivityResultLauncher<Intent> permissionInstall = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                // The result code is only logged; the decision re-reads canRequestPackageInstalls,
                // since the settings screen reports no grant.
                Log.d(TAG, "permissionInstall: " + result.getResultCode());
                Log.d(TAG, "permission=" + getPackageManager().canRequestPackageInstalls());
                if(getPackageManager().canRequestPackageInstalls()) {
                    runInstallation();
                }else {
                    showAlertUI(TabActivity.this, "Vous n'avez pas accordé l'autorisation d'installation" +
                            "\n\nDémarrage manuel du téléchargement.",0, ()->{
                        runManualInstallation();
                        finish();
                    });
                }
            }
    );

    /**
     * Registered as a field initializer, since launchers must be registered before the activity
     * starts; a denial falls back to the manual download and finishes.
     */
    private ActivityResultLauncher<String> permissionStringLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(),
            isGranted -> {
                Log.d(TAG, "permission=" + isGranted);
                if (isGranted) {
                    checkPermissionInstall();
                } else {
                    showAlertUI(TabActivity.this, "Vous n'avez pas accordé l'autorisation d'accès au stockage" +
                            "\n\nDémarrage manuel du téléchargement.",0, ()->{
                                runManualInstallation();
                                finish();
                    });
                }
            });

    private void checkPermissionInstall() {
        // An explanation is shown first, then the per-app unknown sources settings are opened with
        // a "package:" plus package name URI.
        if(!getPackageManager().canRequestPackageInstalls()) {
            showAlertUI(this, "L'écran suivant vas vous demander d'autoriser l'installation d'application." +
                    "\n\nCette autorisation est nécessaire pour l'installation des mise à jour." +
                    "\n\nNB: refuser nécessitera de télécharger et d'installer les mises à jour manuellement." ,
                            R.drawable.permission_install,
                    ()->{
                            permissionInstall.launch(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES)
                                    .setData(Uri.parse(String.format("package:%s", getPackageName()))));
                    });
        } else{
            runInstallation();
        }
    }

    private void checkPermissionStorage(){
        // Storage permission is checked before install permission; when already granted the chain
        // moves straight on.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            showAlertUI(this, "L'écran suivant vas vous demander d'autoriser l'accès au stockage." +
                            "\n\nCette autorisation est nécessaire pour le téléchargement des mises à jour." +
                            "\n\nNB: refuser nécessitera de télécharger et d'installer les mises à jour manuellement." ,
                    0,
                    ()->{
                        permissionStringLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    });
        } else {
            checkPermissionInstall();
        }
    }

    /**
     * Shared alert builder: the icon shows only when the resource id is non-zero, and the dialog
     * cannot be cancelled, so the callback runs only from ok and must not be null.
     */
    public static void showAlertUI(AppCompatActivity context, String message, int message_icon_rid, Runnable callback) {
        Log.d(TAG, "showAlertUI: receive message " + message);
        View dialogLayout = context.getLayoutInflater().inflate(R.layout.fragment_dialog_new_version, null, false);
        ((TextView)dialogLayout.findViewById(R.id.synopsis)).setText(message);
        if(message_icon_rid != 0) {
            ImageView message_icon = dialogLayout.findViewById(R.id.message_icon);
            message_icon.setImageResource(message_icon_rid);
            message_icon.setVisibility(View.VISIBLE);
        }

        AlertDialog alertDialog = new AlertDialog.Builder(context)
                .setView(dialogLayout)
                .setCancelable(false)
                .setPositiveButton("ok", (dialog, which) -> {
                    callback.run();
                })
                .create();

        alertDialog.show();

    }

    /**
     * The remaining lifecycle overrides only log and defer to the superclass.
     */
    @Override
    protected void onRestart() {
        Log.d(TAG, "onRestart");
        super.onRestart();
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();
    }

    @Override
    protected void onPause() {
        Log.d(TAG, "onPause");
        super.onPause();
    }
}
