/*
 * Drives the media screen end to end. Each test opens the screen with one fixed film, feeds the
 * page's player links and metadata through the JavaScript bridge, then acts on a row and checks
 * what is started, loaded, downloaded or cast. Playing a row loads a player page; a test then
 * reports the video's address as a loaded resource, and the screen opens the local player, an
 * external player through the proxy on port 8087, or the Cast receiver. The stub video host
 * refuses requests that lack the player's Referer. The licence, the history table and the files in
 * shared storage are set up by each test.
 */
package fr.drarinex.wiflix;

import static fr.drarinex.wiflix.Host.VIDEO_HOST;
import static fr.drarinex.wiflix.Host.bridge;
import static fr.drarinex.wiflix.Host.clickDialogButton;
import static fr.drarinex.wiflix.Host.dialogText;
import static fr.drarinex.wiflix.Host.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.util.Pair;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.mediarouter.app.MediaRouteActionProvider;

import com.google.android.gms.cast.framework.CastContext;

import fr.drarinex.wiflix.model.History;
import fr.drarinex.wiflix.model.Media;
import fr.drarinex.wiflix.proxy.ProxyService;
import fr.drarinex.wiflix.utils.PrefUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;

import stubs.cast.ShadowRemoteMediaClient;
import stubs.cast.ShadowSessionManager;

@RunWith(AppRunner.class)
public class MediaActivityTest {
    /**
     * Package-visible so MainActivityTest can reuse it. It is the player page's address, and the
     * video host expects it as the Referer.
     */
    static final String UQLOAD = "https://uqload.org/embed-1.html";
    /**
     * Robolectric's application, created fresh for each test method. The preferences, database and
     * broadcasts below all use it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MediaActivity> controller;
    private MediaActivity activity;
    private WebView webView;

    @Before
    public void siteAndProxyService() {
        // Sets the static host name so that the media's href and the player links all belong to
        // the m1.example site.
        Config.WIFLIX_BASE_URL = "m1.example";
        // the host binds the media screen to the proxy service, as Android does
        ProxyService service = Robolectric.buildService(ProxyService.class).create().get();
        // From here on, a bindService call for ProxyService's component receives the binder from
        // this instance's onBind.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ProxyService.class), service.onBind(null));
    }

    /**
     * A single film, id 21 of type movie. The tests expect its VF row to carry slug movie-21-VF
     * and proxy path 21-dune.
     */
    static Media dune() {
        Media media = new Media();
        media.id = "21";
        media.href = "https://m1.example/film-en-streaming/21-dune.html";
        media.title = "Dune - 2021";
        media.poster = "https://m1.example/img/21.jpg";
        media.type = "movie";
        return media;
    }

    /** Opens the media screen and sends the page's links and metadata as its script does. */
    private void open(String... vfPlayers) {
        // setup() creates, starts and resumes the screen with the film as its media extra. The
        // controller is kept so a test can pause and resume the screen.
        controller = Robolectric.buildActivity(MediaActivity.class, new Intent(app, MediaActivity.class).putExtra("media", dune())).setup();
        activity = controller.get();
        webView = activity.findViewById(R.id.ui_web_view);
        // Joins the VF links with commas, each wrapped in the site's vd.php?u= form: open(A, B)
        // gives two quoted entries, with A first.
        StringBuilder vf = new StringBuilder();
        for (String player : vfPlayers) {
            vf.append(vf.length() == 0 ? "" : ",").append("\"https://m1.example/vd.php?u=").append(player).append("\"");
        }
        // The first argument holds two groups: VF with the given players, and VOST with one fixed
        // link. The second argument is the page's metadata.
        bridge(webView, "setPlayersLinks",
                "[{\"title\":\"voir film VF\",\"links\":[" + vf + "]},{\"title\":\"voir film VOST\",\"links\":[\"https://m1.example/vd.php?u=" + UQLOAD + "\"]}]",
                "{\"year\":\"2021\",\"synopsis\":\"Sur Arrakis.\",\"actors\":\"Timothée Chalamet\"}");
        // Lets the main looper apply the bridge result so the rows exist before the test reads
        // them.
        Host.idle();
    }

    private View row(int list) {
        // Returns only the first row of the given list.
        return ((ViewGroup) activity.findViewById(list)).getChildAt(0);
    }

    /** The player page as the WebView would report it: the video's address loads. */
    private void videoLoads(String videoUrl) {
        // No real page runs here, so the client callback is invoked directly with the video's
        // address.
        shadowOf(webView).getWebViewClient().onLoadResource(webView, videoUrl);
    }

    private static byte[] read(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void showsTheMediaThenItsMetadataAndSynopsis() {
        open(UQLOAD);
        assertEquals("Dune - 2021", ((TextView) activity.findViewById(R.id.ui_title)).getText().toString());
        assertEquals("2021", ((TextView) activity.findViewById(R.id.ui_year_duration_type)).getText().toString());
        assertEquals("Timothée Chalamet", ((TextView) activity.findViewById(R.id.ui_natio_director)).getText().toString());
        activity.findViewById(R.id.ui_btn_synopsis).performClick();
        // The dialog puts year, actors and synopsis each under a French label, separated by blank
        // lines.
        assertEquals("Année :\n2021\n\nAvec :\nTimothée Chalamet\n\nRésumé :\nSur Arrakis.", dialogText());
    }

    @Test
    public void rowsShowLinksAndTheHistoryOfTheirEpisode() {
        // A history entry for the VF slug at position 95 of duration 100, stored before the screen
        // opens.
        History history = new History();
        history.slug = "movie-21-VF";
        history.mediaId = "21";
        history.position = 95;
        history.duration = 100;
        App.getDatabase().mediaDao().insert(history);
        open(UQLOAD);
        View vf = row(R.id.ui_espisodes_vf);
        View vost = row(R.id.ui_espisodes_vostfr);
        assertEquals("voir film VF", ((TextView) vf.findViewById(R.id.episode_title)).getText().toString());
        assertEquals("voir film VOST", ((TextView) vost.findViewById(R.id.episode_title)).getText().toString());
        assertEquals(View.VISIBLE, vf.findViewById(R.id.ui_play).getVisibility());
        assertEquals(View.VISIBLE, vf.findViewById(R.id.ui_download).getVisibility());
        ProgressBar progress = vf.findViewById(R.id.ui_history_progress);
        assertEquals(View.VISIBLE, progress.getVisibility());
        // 95 of 100 fills the bar to 95, and the row is marked viewed.
        assertEquals(95, progress.getProgress());
        assertEquals(View.VISIBLE, vf.findViewById(R.id.ui_viewed).getVisibility());
        // The VOST row has no history, so its bar is hidden but still takes up its space.
        assertEquals(View.INVISIBLE, vost.findViewById(R.id.ui_history_progress).getVisibility());
    }

    @Test
    public void playSkipsAnUnknownPlayerThenOpensTheVideoFoundInTheLocalPlayer() {
        // The first VF link's host is not one the screen handles, so play moves on to the second
        // link.
        open("https://unknown-host.example/e/1", UQLOAD);
        row(R.id.ui_espisodes_vf).findViewById(R.id.ui_play).performClick();
        Host.idle();
        assertEquals(UQLOAD, shadowOf(webView).getLastLoadedUrl());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ui_progress_panel).getVisibility());
        videoLoads(VIDEO_HOST + "/protected/dune.mp4?md5=abc");
        // The player opens asynchronously, so the test polls the looper.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
        // The video address, the player page as Referer, and the slug reach VideoActivity as
        // extras.
        assertEquals(VIDEO_HOST + "/protected/dune.mp4?md5=abc", video.getStringExtra("video-url"));
        assertEquals(UQLOAD, video.getStringExtra("referer"));
        assertEquals("movie-21-VF", video.getStringExtra("video-slug"));
    }

    @Test
    public void deletedVideosMoveToTheNextLinkUntilNoneIsLeft() {
        String dood = "https://doodstream.com/e/1";
        open(UQLOAD, dood);
        row(R.id.ui_espisodes_vf).findViewById(R.id.ui_play).performClick();
        Host.idle();
        assertEquals("preferred host first", dood, shadowOf(webView).getLastLoadedUrl());
        // the page finishes twice, then is found deleted: only the next link's page may be reloaded
        WebViewClient player = shadowOf(webView).getWebViewClient();
        player.onPageFinished(webView, dood);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        player.onPageFinished(webView, dood);
        // The page's script reports the video as deleted, which must move play on to the next
        // link.
        bridge(webView, "deletedVideo");
        Host.idle();
        assertEquals(UQLOAD, shadowOf(webView).getLastLoadedUrl());
        player.onPageFinished(webView, UQLOAD);
        // After 10.5 seconds of looper time, the page is still not reloaded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10500));
        assertEquals(UQLOAD, shadowOf(webView).getLastLoadedUrl());
        // (2/2) shows that the second of the two VF links is being tried.
        assertEquals("Préparation de la vidéo (2/2)", ((TextView) activity.findViewById(R.id.ui_progress_primary)).getText().toString());
        bridge(webView, "deletedVideo");
        Host.idle();
        // When no link is left, the screen gives up with a toast.
        assertEquals("Désolé, aucun lien disponible pour le moment", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backCancelsTheUnlocking() {
        open(UQLOAD);
        row(R.id.ui_espisodes_vf).findViewById(R.id.ui_play).performClick();
        Host.idle();
        // Back during unlocking hides the panel but keeps the screen open.
        activity.onBackPressed();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.ui_progress_panel).getVisibility());
        assertFalse(activity.isFinishing());
        // A video reported after the cancel must not start any player.
        videoLoads(VIDEO_HOST + "/v/dune.mp4?md5=abc");
        Host.idle();
        assertEquals(null, shadowOf(activity).peekNextStartedActivity());
    }

    @Test
    public void externalPlayerGetsTheProxyWhichStreamsTheVideo() throws Exception {
        // With the local player turned off, the video goes to an external player as an ACTION_VIEW
        // intent.
        PrefUtils.set(app, "local_player", false);
        open(UQLOAD);
        row(R.id.ui_espisodes_vf).findViewById(R.id.ui_play).performClick();
        Host.idle();
        videoLoads(VIDEO_HOST + "/protected/dune.mp4?md5=abc");
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, player.getAction());
        String proxied = player.getDataString();
        assertTrue(proxied, proxied.startsWith("http://127.0.0.1:8087/21-dune?url="));
        // length=262144 matches the total that the Content-Range header reports below.
        assertTrue(proxied.endsWith("&referer=" + URLEncoder.encode(UQLOAD) + "&length=262144"));
        // the proxy fetches the video with the player's Referer, which the host requires, and keeps the player's range
        HttpURLConnection direct = (HttpURLConnection) new URL(VIDEO_HOST + "/protected/dune.mp4").openConnection();
        // Without the Referer, the video host refuses the request.
        assertEquals(403, direct.getResponseCode());
        byte[] video = Host.videoBytes(VIDEO_HOST + "/protected/dune.mp4", UQLOAD);
        assertArrayEquals(video, read(proxied));
        HttpURLConnection range = (HttpURLConnection) new URL(proxied).openConnection();
        range.setRequestProperty("Range", "bytes=100-199");
        // The proxy answers 206. The range is inclusive, so 100-199 is 100 bytes, the same as
        // copyOfRange(100, 200) with its exclusive end.
        assertEquals(206, range.getResponseCode());
        assertEquals("bytes 100-199/262144", range.getHeaderField("Content-Range"));
        assertArrayEquals(Arrays.copyOfRange(video, 100, 200), range.getInputStream().readAllBytes());
    }

    @Test
    public void favouriteNeedsTheFullLicenceAndToggles() {
        open(UQLOAD);
        Button favourite = activity.findViewById(R.id.ui_btn_favorite);
        favourite.performClick();
        Host.idle();
        // With the free licence, the default, the button only explains that favourites are
        // unavailable.
        assertTrue(dialogText().startsWith("La gestion des favoris n'est pas disponible"));
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // The dialog's positive button opens the purchase screen.
        assertEquals(BuyActivity.class.getName(), Host.nextStarted(activity));

        // The licence is read at click time, so upgrading while the screen is open takes effect on
        // the next click, with no dialog.
        PrefUtils.setLicence(Config.LICENCE_FULL);
        favourite.performClick();
        // Each click flips both the label and the database flag for id 21.
        assertEquals("retirer des favoris", favourite.getText().toString());
        assertTrue(App.getDatabase().mediaDao().isFavorite("21"));
        favourite.performClick();
        assertEquals("ajouter aux favoris", favourite.getText().toString());
        assertFalse(App.getDatabase().mediaDao().isFavorite("21"));
    }

    @Test
    public void downloadNeedsTheFullLicence() {
        open(UQLOAD);
        row(R.id.ui_espisodes_vf).findViewById(R.id.ui_download).performClick();
        assertTrue(dialogText().startsWith("Le téléchargement des vidéos n'est pas disponible en version gratuite"));
    }

    @Test
    public void downloadAsksForTheFavouriteThenQueuesTheVideoAndDeleteRemovesIt() throws Exception {
        PrefUtils.setLicence(Config.LICENCE_FULL);
        // The download writes to shared storage, so this permission must be granted.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        open(UQLOAD);
        View vf = row(R.id.ui_espisodes_vf);
        vf.findViewById(R.id.ui_download).performClick();
        // A film must be a favourite before it can be downloaded, so the first click asks for
        // that.
        assertTrue(dialogText().startsWith("Le film doit être en favoris pour le télé-chargement"));
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // Accepting adds the favourite and then unlocks the video for the download.
        assertTrue(App.getDatabase().mediaDao().isFavorite("21"));
        videoLoads(VIDEO_HOST + "/protected/dune.mp4?md5=abc");
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // The request is queued asynchronously, so the test waits until exactly one exists.
        waitFor(() -> shadowOf(downloads).getRequestCount() == 1);
        DownloadManager.Request request = shadowOf(downloads).getRequest(0);
        // The request takes the slug as its title, the player page as Referer, and a file named
        // after the slug under Movies.
        assertEquals("movie-21-VF", shadowOf(request).getTitle().toString());
        assertTrue(shadowOf(request).getRequestHeaders().contains(new Pair<>("Referer", UQLOAD)));
        assertTrue(shadowOf(request).getDestination().getPath().endsWith("/Movies/EverStream/movie-21-VF.mp4"));
        // A download that has just been queued shows 0% in its row.
        assertEquals("0%", ((TextView) vf.findViewById(R.id.ui_download_percent)).getText().toString());
        // back from another screen, the screen listens once for the end of downloads
        controller.pause().resume();
        Intent complete = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // The receiver must be registered once for this action, not once per resume.
        assertEquals(1, Collections.frequency(shadowOf(app).getReceiversForIntent(complete), activity.onDownloadComplete));

        // The request is marked successful before the completion broadcast is sent.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app.sendBroadcast(complete.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        Host.idle();
        // A finished download replaces the row's download button with delete.
        assertEquals(View.VISIBLE, vf.findViewById(R.id.ui_download_delete).getVisibility());
        assertEquals(View.GONE, vf.findViewById(R.id.ui_download).getVisibility());

        // Places the file that the delete button must remove.
        File file = downloaded("movie-21-VF");
        vf.findViewById(R.id.ui_download_delete).performClick();
        // Delete removes the file and brings back the download button.
        assertFalse(file.exists());
        assertEquals(View.VISIBLE, vf.findViewById(R.id.ui_download).getVisibility());
    }

    /**
     * Writes a small file in an everstream folder under the public Movies directory. Its text,
     * "video" followed by the slug, lets the cast test recognise the file when it is served.
     */
    static File downloaded(String slug) throws Exception {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "everstream/" + slug + ".mp4");
        // The folder is absent from a fresh storage; mkdirs' result is ignored.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(("video " + slug).getBytes());
        }
        return file;
    }

    @Test
    public void downloadedVideoPlaysThroughTheFileProvider() throws Exception {
        // The file exists before the screen opens, so the row starts in its downloaded state.
        downloaded("movie-21-VF");
        open(UQLOAD);
        View vf = row(R.id.ui_espisodes_vf);
        assertEquals(View.VISIBLE, vf.findViewById(R.id.ui_download_delete).getVisibility());
        vf.findViewById(R.id.ui_play).performClick();
        // No looper run is needed, because a downloaded video starts VideoActivity directly from
        // the click.
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
        String uri = video.getStringExtra("video-url");
        // The address is a content URI under the FileProvider's authority, not a file path.
        assertTrue(uri, uri.startsWith("content://fr.drarinex.everstream.provider/"));
        assertTrue(uri.endsWith("/movie-21-VF.mp4"));
    }

    @Test
    public void castLoadsTheVideoOnTheReceiverAtTheSavedPositionAndOpensTheControls() {
        // The saved position is 5000 of 100000 for the VF slug, and the receiver must start there.
        History history = new History();
        history.slug = "movie-21-VF";
        history.position = 5000;
        history.duration = 100000;
        App.getDatabase().mediaDao().insert(history);
        // Opened before the screen, so play goes to the receiver instead of a local player.
        ShadowRemoteMediaClient receiver = Host.openCastSession();
        open(UQLOAD);
        MenuItem castButton = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.media_route_menu_item);
        assertTrue(MenuItemCompat.getActionProvider(castButton) instanceof MediaRouteActionProvider);

        row(R.id.ui_espisodes_vf).findViewById(R.id.ui_play).performClick();
        Host.idle();
        videoLoads(VIDEO_HOST + "/protected/dune.mp4?md5=abc");
        waitFor(() -> receiver.getLoaded() != null);
        // The load starts at the history's position and plays at once.
        assertEquals(5000, receiver.getLoaded().getCurrentTime());
        assertTrue(receiver.getLoaded().getAutoplay());
        // Casting also goes through the proxy on port 8087.
        assertTrue(receiver.getLoaded().getMediaInfo().getContentId().contains(":8087/21-dune?url="));
        assertEquals("video/mp4", receiver.getLoaded().getMediaInfo().getContentType());
        // A status update from the receiver opens the expanded controls.
        receiver.fireStatusUpdated();
        Intent controls = shadowOf(activity).getNextStartedActivity();
        assertEquals(ExpandedControlsActivity.class.getName(), controls.getComponent().getClassName());
        // the stand-in's session has no device behind it for the controller's own views
        Shadow.<ShadowSessionManager>extract(CastContext.getSharedInstance(app).getSessionManager()).setCurrentCastSession(null);
        ExpandedControlsActivity expanded = Robolectric.buildActivity(ExpandedControlsActivity.class, controls).setup().get();
        castButton = shadowOf(expanded).getOptionsMenu().findItem(R.id.media_route_menu_item);
        // The controls screen has its own route button in its options menu.
        assertTrue(MenuItemCompat.getActionProvider(castButton) instanceof MediaRouteActionProvider);
    }

    @Test
    public void castsADownloadedVideoThroughTheLocalWebServer() throws Exception {
        downloaded("movie-21-VF");
        ShadowRemoteMediaClient receiver = Host.openCastSession();
        open(UQLOAD);
        row(R.id.ui_espisodes_vf).findViewById(R.id.ui_play).performClick();
        // A downloaded file is loaded on the click itself, so no wait is needed.
        String url = receiver.getLoaded().getMediaInfo().getContentId();
        // A local web server on port 8089 serves downloaded files by name.
        assertTrue(url, url.endsWith(":8089/movie-21-VF.mp4"));
        // The served bytes are exactly the text that downloaded wrote.
        assertEquals("video movie-21-VF", new String(read("http://localhost:8089/movie-21-VF.mp4")));
    }
}
