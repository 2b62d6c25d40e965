/*
 * Tests the main screen from search to playback. A search loads the site's search page, and the
 * result and stream lists then arrive through the WebView's JavaScript bridge as the site's
 * scripts would send them. Picking a stream loads its player page until the video's address
 * appears as a loaded resource. unlockAStream performs that whole walk. One test then checks that
 * the external player gets a proxy address whose bytes match the video host's, and the other
 * checks that an open Cast session receives the proxied stream instead.
 */
package fr.drarinex.wiflix;

import static fr.drarinex.wiflix.Host.bridge;
import static fr.drarinex.wiflix.Host.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.core.view.MenuItemCompat;
import androidx.mediarouter.app.MediaRouteActionProvider;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import stubs.cast.ShadowRemoteMediaClient;

@RunWith(AppRunner.class)
public class MainActivityTest {
    /**
     * The receiver checks compare against this exact string, including its protected path and md5
     * query.
     */
    private static final String VIDEO = Host.VIDEO_HOST + "/protected/alien.mp4?md5=abc";
    private MainActivity activity;
    private WebView webView;
    private ListView list;

    @Before
    public void site() {
        Config.WIFLIX_BASE_URL = "m1.example";
    }

    private String lastUrl() {
        return shadowOf(webView).getLastLoadedUrl();
    }

    /** Searches, picks the result, then its stream, as the site's scripts report them, until the video loads. */
    private void unlockAStream() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        webView = activity.findViewById(R.id.webView);
        list = activity.findViewById(R.id.listView);
        // Building the activity loads the home page first.
        assertEquals("https://m1.example", lastUrl());
        EditText search = activity.findViewById(R.id.editTextTextSearch);
        search.setText("alien");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("https://m1.example/?do=search&mode=advanced&subaction=search&story=alien", lastUrl());
        // Finishing the results page makes the activity load a script, and lastUrl then returns
        // that script.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, lastUrl());
        String script = lastUrl();
        // A cheap syntax check: the injected script must contain as many closing parentheses as
        // opening ones.
        assertEquals("the results script's parentheses match", script.chars().filter(c -> c == '(').count(), script.chars().filter(c -> c == ')').count());

        bridge(webView, "setSearchResult", "[{\"title\":\"Alien\",\"season\":\"\",\"href\":\"https://m1.example/film-en-streaming/22-alien.html\"}]");
        // Lets the main looper apply the bridge result before the list adapter is read.
        Host.idle();
        assertEquals("Alien", list.getAdapter().getItem(0).toString());
        // Clicking the result loads its page, and the next bridge call reports that page's
        // streams.
        shadowOf(list).performItemClick(0);
        assertEquals("https://m1.example/film-en-streaming/22-alien.html", lastUrl());

        // The link wraps the player address in the site's vd.php?u= form; clicking the row loads
        // the address after u= directly.
        bridge(webView, "setStreamResult", "[{\"title\":\"Uqload\",\"poster\":\"https://m1.example/img/22.jpg\","
                + "\"links\":[\"https://m1.example/vd.php?u=" + MediaActivityTest.UQLOAD + "\"]}]");
        Host.idle();
        assertEquals("Uqload", list.getAdapter().getItem(0).toString());
        shadowOf(list).performItemClick(0);
        assertEquals(MediaActivityTest.UQLOAD, lastUrl());
        // Reporting the video as a loaded resource ends the unlocking. What follows depends on
        // each test's setup.
        shadowOf(webView).getWebViewClient().onLoadResource(webView, VIDEO);
    }

    @Test
    public void searchResultStreamOpensInTheExternalPlayerThroughTheProxy() throws Exception {
        unlockAStream();
        // The player starts asynchronously, so the test polls the looper instead of checking at
        // once.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, player.getAction());
        Uri proxied = player.getData();
        assertEquals("/get", proxied.getPath());
        assertEquals(VIDEO, proxied.getQueryParameter("url"));
        assertEquals(MediaActivityTest.UQLOAD, proxied.getQueryParameter("referer"));
        // The proxy listens on port 8088. Reusing the encoded query passes url and referer through
        // unchanged.
        HttpURLConnection proxy = (HttpURLConnection) new URL("http://localhost:8088/get?" + proxied.getEncodedQuery()).openConnection();
        assertEquals(200, proxy.getResponseCode());
        // The proxy must return exactly the bytes the host gives to a request that carries the
        // player's Referer.
        assertArrayEquals(Host.videoBytes(VIDEO, MediaActivityTest.UQLOAD), proxy.getInputStream().readAllBytes());

        activity.onBackPressed();
        // Back returns the WebView to the home page instead of finishing the activity.
        assertEquals("https://m1.example", lastUrl());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void withACastSessionTheStreamLoadsOnTheReceiver() {
        // The session is opened before the activity exists, so the screen finds it when it starts.
        ShadowRemoteMediaClient receiver = Host.openCastSession();
        unlockAStream();
        assertTrue(MenuItemCompat.getActionProvider(shadowOf(activity).getOptionsMenu().findItem(R.id.media_route_menu_item)) instanceof MediaRouteActionProvider);
        waitFor(() -> receiver.getLoaded() != null);
        // The receiver gets the proxied address on port 8088, not the video host's URL.
        assertTrue(receiver.getLoaded().getMediaInfo().getContentId().contains(":8088/get?url="));
    }
}
