/*
 * Robolectric tests of the video player. They cover playback with its Referer header, the seek bar
 * and time labels, the play button and control panel, the touch gestures for volume, brightness
 * and seeking, and the saved watch position. play() builds the launch intent through
 * VideoActivity.startActivity, fakes a prepared 100 s video, then idles 200 ms so the activity's
 * posted updates run. Each call replaces controller, activity and video. The history the player
 * writes stays in the database between plays within one test, which is how resuming is checked.
 */
package fr.drarinex.wiflix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import fr.drarinex.wiflix.model.History;

import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(AppRunner.class)
public class VideoActivityTest {
    /**
     * The whole address, query included, must reach the VideoView unchanged.
     */
    private static final String VIDEO = Host.VIDEO_HOST + "/protected/dune.mp4?md5=abc";
    private ActivityController<VideoActivity> controller;
    private VideoActivity activity;
    private VideoView video;

    /** Opens the player as the media screen does, then the video is prepared (100 s long). */
    private void play() {
        // The caller is only created, not set up. It serves as the context startActivity needs to
        // build the intent.
        MediaActivity caller = Robolectric.buildActivity(MediaActivity.class,
                new Intent().putExtra("media", MediaActivityTest.dune())).get();
        // The arguments are the address, the Referer sent with it, the title, the history key
        // later returned as slug, and media id 21.
        Intent intent = VideoActivity.startActivity(caller, VIDEO, MediaActivityTest.UQLOAD, "Dune - 2021", "movie-21-VF", "21");
        controller = Robolectric.buildActivity(VideoActivity.class, intent).setup();
        activity = controller.get();
        video = activity.findViewById(R.id.ui_videoView);
        ShadowVideoView shadow = shadowOf(video);
        // 100000 ms is the 100 s shown as 1:40. Firing onPrepared by hand is what starts playback
        // here.
        shadow.setDuration(100000);
        shadow.getOnPreparedListener().onPrepared(null);
        advance(200);
    }

    private static void advance(long millis) {
        // Runs every main-looper task due within the given time, including delayed ones.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A finger's drag on the player, in steps of 20 px every 10 ms. */
    private void drag(float x, float y, float dx, float dy) {
        View surface = activity.findViewById(R.id.ui_content);
        long down = SystemClock.uptimeMillis();
        surface.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Eight moves split the drag evenly. For example, a dy of -160 gives 20 px upward per
        // move.
        int steps = 8;
        for (int i = 1; i <= steps; i++) {
            surface.dispatchTouchEvent(MotionEvent.obtain(down, down + 100L * i, MotionEvent.ACTION_MOVE, x + dx * i / steps, y + dy * i / steps, 0));
        }
    }

    @Test
    public void playsWithTheRefererAndItsControlsWork() {
        play();
        // mUri and mHeaders are private VideoView fields, read by reflection to check the address
        // and the Referer handed to the view.
        assertEquals(Uri.parse(VIDEO), ReflectionHelpers.getField(video, "mUri"));
        assertEquals(MediaActivityTest.UQLOAD, ((Map<?, ?>) ReflectionHelpers.getField(video, "mHeaders")).get("Referer"));
        assertTrue(video.isPlaying());
        video.seekTo(30000);
        advance(200);
        SeekBar seekBar = activity.findViewById(R.id.ui_seekBar);
        assertEquals(100000, seekBar.getMax());
        // After 200 ms, the refresh shows 30000 ms as progress and as 0:30, while the 100000 ms
        // duration reads 1:40.
        assertEquals(30000, seekBar.getProgress());
        assertEquals("0:30", ((TextView) activity.findViewById(R.id.ui_position)).getText().toString());
        assertEquals("1:40", ((TextView) activity.findViewById(R.id.ui_duration)).getText().toString());

        // Each press of the play button flips between paused and playing.
        activity.findViewById(R.id.ui_play_button).performClick();
        assertFalse(video.isPlaying());
        activity.findViewById(R.id.ui_play_button).performClick();
        assertTrue(video.isPlaying());
        advance(200);

        View controls = activity.findViewById(R.id.ui_controlPanel);
        // A click on the surface shows the controls. A second click 200 ms later hides them as
        // INVISIBLE, not GONE.
        activity.findViewById(R.id.ui_content).performClick();
        assertEquals(View.VISIBLE, controls.getVisibility());
        advance(200);
        activity.findViewById(R.id.ui_content).performClick();
        advance(200);
        assertEquals(View.INVISIBLE, controls.getVisibility());
    }

    @Test
    public void dragsChangeVolumeBrightnessAndPositionUntilAFling() {
        play();
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // Volume starts at 2 so that a rise can be seen.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 2, 0);
        int width = activity.getResources().getDisplayMetrics().widthPixels;

        // A vertical drag picks its control by side of the screen. At 80% of the width, a 160 px
        // upward drag raises the volume; at 20%, it raises the brightness. A click closes the
        // panel that each drag opened.
        drag(width * 0.8f, 300, 0, -160);
        assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) > 2);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ui_soundbar_panel).getVisibility());
        activity.findViewById(R.id.ui_content).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.ui_soundbar_panel).getVisibility());

        drag(width * 0.2f, 300, 0, -160);
        assertTrue(activity.getWindow().getAttributes().screenBrightness > 0.01f);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ui_brightnessBar_panel).getVisibility());
        activity.findViewById(R.id.ui_content).performClick();

        // A horizontal drag of 100 px from x 50 seeks forward and shows the seek panel.
        drag(50, 300, 100, 0);
        assertTrue(video.getCurrentPosition() > 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ui_seekPanel).getVisibility());
        long up = SystemClock.uptimeMillis();
        View surface = activity.findViewById(R.id.ui_content);
        // A quick 200 px swipe over 20 ms that ends with ACTION_UP counts as a fling, which hides
        // the seek panel.
        surface.dispatchTouchEvent(MotionEvent.obtain(up, up, MotionEvent.ACTION_DOWN, 50, 100, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(up, up + 10, MotionEvent.ACTION_MOVE, 150, 100, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(up, up + 20, MotionEvent.ACTION_UP, 250, 100, 0));
        assertEquals(View.GONE, activity.findViewById(R.id.ui_seekPanel).getVisibility());
    }

    @Test
    public void positionIsSavedAndTheNextPlayResumesThere() {
        play();
        // After seeking to 40000 ms and letting 200 ms pass, the position, duration and media id
        // are stored under the key given to play().
        video.seekTo(40000);
        advance(200);
        History saved = App.getDatabase().mediaDao().getHistory("movie-21-VF");
        assertEquals(40000, saved.position);
        assertEquals(100000, saved.duration);
        assertEquals("21", saved.mediaId);
        // Destroying the first activity before the next play leaves only the saved history to
        // resume from.
        controller.pause().stop().destroy();

        play();
        assertEquals(40000, video.getCurrentPosition());

        // A saved position at the very end resumes 5000 ms earlier, so 100000 gives 95000.
        saved.position = 100000;
        App.getDatabase().mediaDao().insert(saved);
        play();
        assertEquals(95000, video.getCurrentPosition());

        // On completion, the player finishes with RESULT_OK and returns the history key as slug to
        // its caller.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("movie-21-VF", shadowOf(activity).getResultIntent().getStringExtra("slug"));
    }
}
