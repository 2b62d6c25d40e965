/*
 * Robolectric tests of the tab screen, driven through its WebView. Each test plays the site's
 * scripts by calling the page bridge with JSON, then waits until the screen loads its next URL or
 * shows the expected dialog, list or activity. Config's mirror fields are static and shared by
 * every test, so loggedIn resets them and marks the user logged in before each test, and
 * resetServer restores a plain ping reply after it. The start sequence runs in a fixed order: name
 * server, mirror list, tops, films page 1, then series page 1. Dialog, started-activity and idle
 * helpers come from Host.
 */
package fr.drarinex.wiflix;

import static fr.drarinex.wiflix.Host.bridge;
import static fr.drarinex.wiflix.Host.clickDialogButton;
import static fr.drarinex.wiflix.Host.dialogText;
import static fr.drarinex.wiflix.Host.item;
import static fr.drarinex.wiflix.Host.nextStarted;
import static fr.drarinex.wiflix.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;
import android.widget.SearchView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.mediarouter.app.MediaRouteActionProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import fr.drarinex.wiflix.api.WiflixApi;
import fr.drarinex.wiflix.login.LoginActivity;
import fr.drarinex.wiflix.model.Media;
import fr.drarinex.wiflix.utils.PrefUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(AppRunner.class)
public class TabActivityTest {
    /**
     * The '|' makes this link odd. tabsShowTheirListsWithTitlesAndFavouriteBadge clicks the second
     * top and checks that the opened media's href is this exact string, unchanged.
     */
    private static final String ODD_LINK = "https://m1.example/films/12-top|2.html";
    private final Application app = RuntimeEnvironment.getApplication();
    private TabActivity activity;
    private WebView webView;

    @Before
    public void loggedIn() {
        // Config's mirror fields are static, so without this reset a mirror chosen by an earlier
        // test, such as m2.example, would carry into the next one. Each test starts from the
        // fallback host with an empty mirror list and index 0. Setting logged to 1 keeps the tab
        // screen from handing over to the login screen, which StartTest shows it does with no
        // account.
        Config.WIFLIX_BASE_URL = Config.WIFLIX_BASE_URL_FALLBACK;
        Config.WIFLIX_BASE_URLS = new ArrayList<>();
        Config.WIFLIX_BASE_URL_INDEX = 0;
        PrefUtils.set(app, "logged", 1);
    }

    @After
    public void resetServer() {
        // Serves a reply with no message and both flags off (update, then close). Tests that make
        // no serverPing call of their own expect this reply.
        Host.serverPing("", false, false);
    }

    private void open() {
        // setup() runs create, start and resume. Each call builds a new activity, which
        // fabOpensTheUnlockScreenAndHidesWithTheFullLicence relies on to read a licence changed
        // after the first start.
        activity = Robolectric.buildActivity(TabActivity.class).setup().get();
        webView = activity.findViewById(R.id.webView);
    }

    private String lastUrl() {
        // The shadow records the last URL handed to the WebView, which tells which request the
        // screen is now waiting on.
        return shadowOf(webView).getLastLoadedUrl();
    }

    /** The pages of the start as the site's scripts send them: mirrors, tops, films and series. */
    private void loadStartPages(String mirrors) {
        open();
        // The first load goes to the name server, before any mirror is known.
        assertEquals("https://" + Config.WIFLIX_NAME_SERVER_URL, lastUrl());
        bridge(webView, "setServerUrls", mirrors);
        // With a one-mirror list, the base URL becomes that mirror and the screen loads its home
        // page.
        waitFor(() -> lastUrl().equals("https://" + Config.WIFLIX_BASE_URL));
        // the second top's addresses have no host that java.net.URI reads
        bridge(webView, "setResult", "[" + item("https://m1.example/films/11-top.html", "https://m1.example/img/11.jpg", "Top film") + ","
                + item(ODD_LINK, "data:image/gif;base64,R0lGODlhAQABAAAAACw=", "Top 2") + "]");
        // Each page is requested only after the previous result has been handed in, so the waits
        // must follow this order: tops, films, series.
        waitFor(() -> lastUrl().endsWith("/film-en-streaming/page/1/"));
        bridge(webView, "setResult", page("film", "21-dune", "Dune - 2021"));
        waitFor(() -> lastUrl().endsWith("/serie-en-streaming/page/1/"));
        bridge(webView, "setResult", page("serie", "31-lost-saison-1", "Lost Saison 1 - VF"));
        // The series list being set in App marks the end of the start sequence.
        waitFor(() -> ((App) app).getMediaSeries().getValue() != null);
    }

    /** A first page of 30 items, as long as the site's pages. */
    private static String page(String kind, String first, String title) {
        // One first item plus 29 fillers numbered 100 to 128 makes 30. A one-item second page then
        // brings the films to 31, as scrollingFilmsLoadsTheNextPage checks.
        StringBuilder items = new StringBuilder("[" + item("https://m1.example/" + kind + "-en-streaming/" + first + ".html", "https://m1.example/img/" + first + ".jpg", title));
        for (int i = 100; i < 129; i++) {
            items.append(",").append(item("https://m1.example/" + kind + "-en-streaming/" + i + "-x.html", "", kind + " " + i));
        }
        return items + "]";
    }

    private RecyclerView tabList(int position) {
        ViewPager pager = activity.findViewById(R.id.view_pager);
        // Bringing the tab to the front and idling lets the pager create and attach its fragment's
        // view before the list is read.
        pager.setCurrentItem(position);
        Host.idle();
        return tab(position).findViewById(R.id.ui_recyclerView);
    }

    /** The view of a tab's fragment, whether or not that tab is in front. */
    private View tab(int position) {
        // the tag under which FragmentPagerAdapter adds each tab's fragment
        String tag = "android:switcher:" + R.id.view_pager + ":" + position;
        // getView() returns null once the pager has destroyed the tab's view, as
        // scrollingFilmsLoadsTheNextPage asserts. The fragment itself must still be registered, or
        // this call throws.
        return activity.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    @Test
    public void pingStoresTheFreeLicenceAndPromptsTheUnlock() {
        // The full licence is set first, so the wait below can only pass once the ping reply has
        // overwritten it with the free one.
        PrefUtils.setLicence(Config.LICENCE_FULL);
        open();
        waitFor(() -> PrefUtils.getLicence() == Config.LICENCE_FREE);
        waitFor(() -> dialogText() != null);
        // The toolbar subtitle follows the stored licence, and ends in .free after the ping.
        assertTrue(activity.getSupportActionBar().getSubtitle().toString().endsWith(".free"));
        assertTrue(dialogText().startsWith("Débloquez la version complète"));
    }

    @Test
    public void freeLicenceFavouritesTabOpensTheUnlockScreen() {
        open();
        // Waiting for the unlock prompt makes sure the ping has stored the free licence before the
        // favourites tab is shown.
        waitFor(() -> dialogText() != null);
        ViewPager pager = activity.findViewById(R.id.view_pager);
        // Tab 3 is the favourites tab. Under the free licence it shows the unlock button instead
        // of its list.
        pager.setCurrentItem(3);
        Host.idle();
        activity.findViewById(R.id.ui_btn_buy).performClick();
        assertEquals(BuyActivity.class.getName(), nextStarted(activity));
    }

    @Test
    public void pingShowsTheServerMessageThenTheUnlock() {
        // A non-empty message is shown first. The unlock prompt only appears after that dialog's
        // positive button is pressed.
        Host.serverPing("Maintenance ce soir", false, false);
        open();
        waitFor(() -> "Maintenance ce soir".equals(dialogText()));
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> dialogText() != null && dialogText().startsWith("Débloquez"));
    }

    @Test
    public void pingCloseFlagClosesTheApp() {
        // With the close flag set and no message, the ping reply alone finishes the activity.
        Host.serverPing("", false, true);
        open();
        waitFor(activity::isFinishing);
    }

    @Test
    public void mirrorListChoosesTheMirrorAndMovesStoredPosters() {
        // A favourite stored while the server name was old.example keeps a poster on that host.
        Media stored = new Media();
        stored.id = "5";
        stored.poster = "https://old.example/img/5.jpg";
        ((App) app).toggleMediaFavorite(stored);
        PrefUtils.set(app, "wiflixservername", "old.example");
        open();
        bridge(webView, "setServerUrls", "[\"m1.example\",\"m2.example\"]");
        waitFor(() -> lastUrl().equals("https://m1.example"));
        assertEquals("m1.example", Config.WIFLIX_BASE_URL);
        assertEquals("m1.example", PrefUtils.get(app, "wiflixservername", ""));
        assertEquals("https://m1.example/img/5.jpg", App.getDatabase().mediaDao().findById("5").poster);
    }

    @Test
    public void noMirrorListFallsBackToTheFallbackHost() {
        // A stale base URL shows that unreadable mirror JSON replaces the host with the fallback
        // rather than keeping the old one.
        Config.WIFLIX_BASE_URL = "stale.example";
        open();
        bridge(webView, "setServerUrls", "not json");
        waitFor(() -> lastUrl().equals("https://" + Config.WIFLIX_BASE_URL_FALLBACK));
        assertEquals(Config.WIFLIX_BASE_URL_FALLBACK, Config.WIFLIX_BASE_URL);
    }

    @Test
    public void tabsShowTheirListsWithTitlesAndFavouriteBadge() {
        // This favourite is saved with id 21, matching the 21-dune film link that page() puts
        // first in the film list.
        Media favourite = new Media();
        favourite.id = "21";
        favourite.title = "Dune - 2021";
        ((App) app).toggleMediaFavorite(favourite);
        loadStartPages("[\"m1.example\"]");
        // The loading panel is hidden once all the start pages have arrived.
        assertEquals(View.GONE, activity.findViewById(R.id.loadingPanel).getVisibility());
        // the ping has stored the server's free licence; the full one is this test's own setting
        waitFor(() -> dialogText() != null);
        PrefUtils.setLicence(Config.LICENCE_FULL);

        // These are the expected first titles of tabs 0 to 3: tops, films, series, favourites. The
        // badge check shows the badge on odd tabs only, because the Dune film and the favourites
        // tab hold favourite 21, while the first top and the series do not.
        String[] titles = {"Top film", "Dune - 2021", "Lost Saison 1 - VF", "Dune - 2021"};
        for (int tab = 0; tab < 4; tab++) {
            RecyclerView list = tabList(tab);
            // A tab's list fills only after its adapter binds, so the wait must come before the
            // first cell is read.
            waitFor(() -> list.getChildCount() > 0);
            View cell = list.getChildAt(0);
            assertEquals(titles[tab], ((TextView) cell.findViewById(R.id.ui_title)).getText().toString());
            assertEquals(tab % 2 == 0 ? View.INVISIBLE : View.VISIBLE, cell.findViewById(R.id.ui_fav).getVisibility());
        }
        RecyclerView tops = tabList(0);
        // The second top carries ODD_LINK. Clicking it must pass the href through unchanged in the
        // media extra, even though its host cannot be parsed.
        waitFor(() -> tops.getChildCount() > 1);
        tops.getChildAt(1).performClick();
        Media opened = shadowOf(activity).getNextStartedActivity().getParcelableExtra("media");
        assertEquals(ODD_LINK, opened.href);
    }

    @Test
    public void scrollingFilmsLoadsTheNextPage() {
        loadStartPages("[\"m1.example\"]");
        // Scrolling 3000 px reaches the end of the 30 items of page 1. This requests page 2 and
        // shows the page-loading bar until the result arrives.
        RecyclerView films = tabList(1);
        waitFor(() -> films.getChildCount() > 0);
        films.scrollBy(0, 3000);
        waitFor(() -> lastUrl().endsWith("/film-en-streaming/page/2/"));
        assertEquals(2, ((App) app).mediaMoviesPage);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pageLoading).getVisibility());
        // A one-item page 2 is appended after the 30 items, so the adapter holds 31 and the new
        // film sits at index 30. The page-loading bar then hides.
        bridge(webView, "setResult", "[" + item("https://m1.example/film-en-streaming/22-alien.html", "", "Alien - 1979") + "]");
        waitFor(() -> films.getAdapter().getItemCount() == 31);
        assertEquals("Alien - 1979", ((App) app).getMediaMovies().getValue().get(30).title);
        assertEquals(View.GONE, activity.findViewById(R.id.pageLoading).getVisibility());

        // the next page comes after the user has left for the favourites tab, which drops the films tab's view
        films.scrollBy(0, 3000);
        waitFor(() -> lastUrl().endsWith("/film-en-streaming/page/3/"));
        ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(3, false);
        Host.idle();
        assertEquals(null, tab(1));
        // The result must still reach App's film list even with no view to show it: 31 plus 1
        // makes 32.
        bridge(webView, "setResult", "[" + item("https://m1.example/film-en-streaming/23-aliens.html", "", "Aliens - 1986") + "]");
        waitFor(() -> ((App) app).getMediaMovies().getValue().size() == 32);
    }

    private MenuItem menuItem(int id) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(id);
    }

    @Test
    public void logoutGoesBackToLogin() {
        open();
        activity.onOptionsItemSelected(menuItem(R.id.logout));
        // The read's default of 1 means a 0 can only come from the logout writing it. The login
        // screen is started and this screen finishes.
        assertEquals(0, PrefUtils.get(app, "logged", 1));
        assertEquals(LoginActivity.class.getName(), nextStarted(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void searchShowsItsResultsOverTheTabsUntilClosed() {
        open();
        ((SearchView) menuItem(R.id.app_bar_search).getActionView()).setQuery("dune", true);
        assertTrue(lastUrl().startsWith("https://" + Config.WIFLIX_BASE_URL + "/?do=search"));
        assertTrue(lastUrl().endsWith("&story=dune"));
        // Search results go through a separate bridge call. They are shown in their own view over
        // the tabs, which are hidden meanwhile.
        bridge(webView, "setSearchResult", "[" + item("https://m1.example/film-en-streaming/21-dune.html", "", "Dune - 2021") + "]");
        View results = activity.findViewById(R.id.fragment_searchResult);
        waitFor(() -> results.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.tabs).getVisibility());
        RecyclerView list = results.findViewById(R.id.ui_recyclerView);
        waitFor(() -> list.getChildCount() > 0);
        assertEquals("Dune - 2021", ((TextView) list.getChildAt(0).findViewById(R.id.ui_title)).getText().toString());

        // Back closes the search first: the results hide, the tabs come back and the activity
        // stays open.
        activity.onBackPressed();
        assertEquals(View.GONE, results.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tabs).getVisibility());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void menuTogglesAreStoredAndTheExternalPlayerNeedsTheFullLicence() {
        open();
        // Waits for the unlock prompt, so the ping's free licence is in place before the menu is
        // used. The cast item must carry a media-route action provider.
        waitFor(() -> dialogText() != null);
        assertTrue(MenuItemCompat.getActionProvider(menuItem(R.id.media_route_menu_item)) instanceof MediaRouteActionProvider);
        MenuItem localhost = menuItem(R.id.network_localhost);
        assertTrue(localhost.isChecked());
        // Selecting the checked localhost item stores false. The read's default of true shows that
        // the value was written.
        activity.onOptionsItemSelected(localhost);
        assertFalse(PrefUtils.get(app, "proxy_localhost", true));

        MenuItem player = menuItem(R.id.local_player);
        // Under the free licence, the external-player item still stores true. It also shows a
        // warning whose positive button opens the unlock screen.
        activity.onOptionsItemSelected(player);
        assertTrue(dialogText().startsWith("L'utilisation d'un player externe"));
        assertTrue(PrefUtils.get(app, "local_player", false));
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(BuyActivity.class.getName(), nextStarted(activity));

        PrefUtils.setLicence(Config.LICENCE_FULL);
        // With the full licence, the same item turns the setting back off. The read's default of
        // true proves false was stored.
        activity.onOptionsItemSelected(player);
        assertFalse(PrefUtils.get(app, "local_player", true));

        // The donate item leads to the same unlock screen.
        activity.onOptionsItemSelected(menuItem(R.id.action_donate));
        assertEquals(BuyActivity.class.getName(), nextStarted(activity));
    }

    @Test
    public void fabOpensTheUnlockScreenAndHidesWithTheFullLicence() {
        open();
        // Before the licence is set to full, the fab opens the unlock screen. After that, a
        // freshly built activity hides the fab.
        activity.findViewById(R.id.fab).performClick();
        assertEquals(BuyActivity.class.getName(), nextStarted(activity));
        PrefUtils.setLicence(Config.LICENCE_FULL);
        open();
        assertEquals(View.GONE, activity.findViewById(R.id.fab).getVisibility());
    }

    @Test
    public void unlockPromptOpensTheUnlockScreenWhichGrantsNoLicence() {
        open();
        waitFor(() -> dialogText() != null);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(BuyActivity.class.getName(), nextStarted(activity));
        // The unlock screen is built on its own, because the started intent is only recorded, not
        // run. Its first content child is a text message, and opening it leaves the licence free.
        BuyActivity buy = Robolectric.buildActivity(BuyActivity.class).setup().get();
        TextView message = (TextView) ((android.view.ViewGroup) buy.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(message.getText().toString().startsWith("Version complète"));
        assertEquals(Config.LICENCE_FREE, PrefUtils.getLicence());
    }

    @Test
    public void freeLicenceShowsTheAdBannerAndTheFullLicenceHidesItInEveryTab() {
        open();
        waitFor(() -> dialogText() != null);
        // Tabs 0 and 1 both have views at start, tab 1 as the pager's neighbour, so both banners
        // can be checked before any tab is changed.
        WebView banner = tab(0).findViewById(R.id.ui_web_adview);
        WebView offScreenBanner = tab(1).findViewById(R.id.ui_web_adview);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(View.VISIBLE, offScreenBanner.getVisibility());
        assertTrue(shadowOf(banner).getLastLoadedUrl().contains("/ads/custom.html"));
        // The front banner hides as soon as the licence changes. The off-screen one hides only
        // once its tab is brought to the front.
        PrefUtils.setLicence(Config.LICENCE_FULL);
        assertEquals(View.INVISIBLE, banner.getVisibility());
        tabList(1);
        assertEquals(View.INVISIBLE, offScreenBanner.getVisibility());
    }

    @Test
    public void updateFlagOffersTheNewVersionWhichInstallerDownloadsAndInstalls() throws Exception {
        Host.serverPing("", true, false);
        // Storage and package-install permissions are granted up front. This lets the update skip
        // the permission prompt that refusedStorageFallsBackToTheManualDownload exercises.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        open();
        waitFor(() -> "Une nouvelle version est disponible".equals(dialogText()));
        // The update dialog's neutral button starts the download. It is queued as a single
        // DownloadManager request for the apk URL.
        clickDialogButton(DialogInterface.BUTTON_NEUTRAL);
        assertTrue(dialogText().startsWith("Téléchargement et installation"));
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        DownloadManager.Request request = shadowOf(downloads).getRequest(0);
        assertEquals(Config.DOWNLOAD_APK_URL, shadowOf(request).getUri().toString());

        // The apk file is created by hand in the public downloads directory, under the name the
        // install step reads.
        File apk = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "EverStream.apk");
        apk.getParentFile().mkdirs();
        assertTrue(apk.createNewFile());
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // Marking the request successful and broadcasting completion for download id 0 drives the
        // install. An activity for the package-archive type is started, and the screen finishes.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        Host.idle();
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusedStorageFallsBackToTheManualDownload() {
        Host.serverPing("", true, false);
        // No permission is granted here, so the neutral button leads to an explanation before the
        // permission request.
        open();
        waitFor(() -> "Une nouvelle version est disponible".equals(dialogText()));
        clickDialogButton(DialogInterface.BUTTON_NEUTRAL);
        assertTrue(dialogText().startsWith("L'écran suivant vas vous demander d'autoriser l'accès au stockage"));
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // The denial is fed back with the request code the activity used, so its result handler
        // recognises it.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        Host.idle();
        assertTrue(dialogText().startsWith("Vous n'avez pas accordé l'autorisation d'accès au stockage"));
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // The last positive button opens the apk URL with ACTION_VIEW, and the screen finishes.
        Intent manual = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, manual.getAction());
        assertEquals(Config.DOWNLOAD_APK_URL, manual.getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tryNextServerMovesToTheNextMirrorThenReportsTheFailure() {
        // The API is built directly on a bare WebView, without the activity. Config's two mirrors
        // start at index 0, as set by loggedIn.
        WebView web = new WebView(app);
        List<String> failures = new ArrayList<>();
        Config.WIFLIX_BASE_URLS = Arrays.asList("m1.example", "m2.example");
        WiflixApi api = new WiflixApi(new Handler(Looper.getMainLooper()), web);
        api.searchTops(new WiflixApi.SimpleListener() {
            public void success(String json) { }
            public void success(List<String> list) { }
            public void failure(String reason) {
                failures.add(reason);
            }
        });
        // The first call moves to index 1 and loads m2.example without reporting anything. The
        // second finds no mirror left and reports one failure to the searchTops listener.
        bridge(web, "tryNextServer");
        Host.idle();
        assertEquals("m2.example", Config.WIFLIX_BASE_URL);
        assertEquals("https://m2.example", shadowOf(web).getLastLoadedUrl());
        assertTrue(failures.isEmpty());
        bridge(web, "tryNextServer");
        Host.idle();
        assertEquals(1, failures.size());
        assertTrue(failures.get(0).contains("Le serveur est indisponible"));
    }
}
