package fr.drarinex.wiflix;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;

import stubs.cast.ShadowRemoteMediaClient;
import stubs.cast.ShadowSessionManager;

/** What the tests do in the host's place: run the main looper, call the page's bridge. */
public final class Host {
    /**
     * The stub video host. Video addresses in the tests point here.
     */
    public static final String VIDEO_HOST = "http://localhost:18081";

    private Host() {
    }

    /** Runs the main looper (and lets background tasks finish) until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        // Gives up after 15 seconds of wall time, which fails the test.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // Moves the paused main looper's clock 10 ms per round so posted delays come due. The
            // sleep gives other threads time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("condition not met in time");
    }

    /** Sets what the stub server's ping answers besides the licence (an operator's setting). */
    public static void serverPing(String message, boolean updateVersion, boolean close) {
        try {
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(Config.getServerUrl()
                    + "/admin/ping/?code=" + Config.getApiKey() + "&message=" + android.net.Uri.encode(message)
                    + "&updateVersion=" + updateVersion + "&close=" + close).openConnection();
            // getResponseCode sends the request, and only 200 counts as accepted.
            if (c.getResponseCode() != 200) {
                fail("stub server refused the ping settings");
            }
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** A list item as the site's scripts send it. */
    public static String item(String href, String poster, String title) {
        // Values go in unescaped, so they must hold no quote or backslash.
        return "{\"href\":\"" + href + "\",\"poster\":\"" + poster + "\",\"title\":\"" + title + "\"}";
    }

    /** Opens a session on the Cast stand-in; its receiver records what the app loads. */
    public static ShadowRemoteMediaClient openCastSession() {
        Context app = RuntimeEnvironment.getApplication();
        CastSession session = new CastSession(app, "id", "session", null, null, null);
        ShadowSessionManager sessions = Shadow.extract(CastContext.getSharedInstance(app).getSessionManager());
        sessions.setCurrentCastSession(session);
        // The returned shadow records the last load request sent to the receiver.
        return Shadow.extract(session.getRemoteMediaClient());
    }

    /** The video's bytes straight from the video host, with the player's Referer. */
    public static byte[] videoBytes(String url, String referer) throws java.io.IOException {
        java.net.HttpURLConnection direct = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        direct.setRequestProperty("Referer", referer);
        // The stub host answers 403 without this Referer, as the proxy test checks.
        return direct.getInputStream().readAllBytes();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Calls a method of the AndroidCB object that the code registered on the WebView, as the page's script would. */
    public static void bridge(WebView webView, String method, String... args) {
        Object bridge = shadowOf(webView).getJavascriptInterface("AndroidCB");
        try {
            // Matched by name and argument count only, so among overloads with the same count the
            // first found wins. All arguments are strings.
            for (Method m : bridge.getClass().getMethods()) {
                if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                    // Needed when the bridge's class is not public: invoking even its public
                    // methods would otherwise throw IllegalAccessException.
                    m.setAccessible(true);
                    m.invoke(bridge, (Object[]) args);
                    return;
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // Reached only when no method matched.
        fail("no bridge method " + method);
    }

    /** Clicks a button of the latest alert, then runs what it posted. */
    public static void clickDialogButton(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        // The button's handler may post work, and idle runs it before the test checks.
        idle();
    }

    public static String nextStarted(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Gives the class name for an explicit intent, the action otherwise, and null when nothing
        // started. The intent is consumed, so the next call sees the following one.
        return next == null ? null : next.getComponent() == null ? next.getAction() : next.getComponent().getClassName();
    }

    /** The text of the latest dialog: the message layout's text, else the alert's message. */
    public static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null both when there is no dialog and when the latest one was dismissed.
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        TextView synopsis = dialog.findViewById(R.id.synopsis);
        if (synopsis != null) {
            return synopsis.getText().toString();
        }
        TextView message = dialog.findViewById(android.R.id.message);
        // An empty string, not null, when a showing dialog has neither text view.
        return message == null ? "" : message.getText().toString();
    }
}
