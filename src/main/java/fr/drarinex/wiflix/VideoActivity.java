/*
 * Plays a video from a URL passed in the launching intent, sending a Referer header when one is
 * given, and resumes from a position saved for the video's slug in the app database. onCreate sets
 * up the views, gestures and audio, loads or creates the History record, and then sets the video
 * URI. Once the player is prepared, it starts playback, seeks to the saved position and begins a
 * 100 ms timer that refreshes the seek bar and writes the position back to the database. The first
 * scroll step of each swipe picks a volume, brightness or seek action, held in _touchAction. A tap
 * either toggles the controls or ends that action, and when playback completes the activity
 * returns the slug as its result and finishes.
 */
package fr.drarinex.wiflix;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import fr.drarinex.wiflix.model.History;
import fr.drarinex.wiflix.ui.main.ads.CustomProvider;
import fr.drarinex.wiflix.utils.StringUtils;

import java.util.Hashtable;
import java.util.Map;

public class VideoActivity extends AppCompatActivity {
    private static String TAG ="WIFLIXWRAPPPER.VIDEOACTIVITY";
    private VideoView _videoView;
    private View _mainView;
    private static String ARG_VIDEOURL = "video-url";
    private static String ARG_VIDEOREFERER ="referer";
    private static String ARG_PLAYERURL = "player-url";
    private static String ARG_TITLE = "video-title";
    private static String ARG_SLUG = "video-slug";
    private static String ARG_MEDIAID = "media-id";
    private ImageButton _playButton;
    private SeekBar _seekBar;
    private SeekBar _soundBar;

    private View _brightnessBarPanel;
    private SeekBar _brightnessBar;

    private View _soundBarPanel;
    private TextView _uiPosition;
    private TextView _uiDuration;
    private View _controlPanel;
    private View _seekPanel;
    private TextView _seekPosition;

    int _pausedPosition;

    GestureDetector _gestureDetector;

    GestureDetector.SimpleOnGestureListener _gesture= new GestureDetector.SimpleOnGestureListener(){
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return super.onSingleTapUp(e);
        }
    };

    /**
     * Current swipe action, one of the TOUCH_ action constants. It stays set after a swipe until a
     * single tap or a fling resets it to TOUCH_NONE, and each do*Touch method ignores input while
     * a different action is active.
     */
    int _touchAction = 0;
    /**
     * Axis of the current swipe, TOUCH_DIRECTION_H or TOUCH_DIRECTION_V, chosen on the first
     * scroll step of a gesture.
     */
    int _touchDirection = 0;
    /**
     * Action values are stored in _touchAction, while the two direction values are stored in
     * _touchDirection.
     */
    private final static int TOUCH_NONE = 0;
    private final static int TOUCH_VOLUME = 1;
    private final static int TOUCH_BRIGHTNESS = 2;
    private final static int TOUCH_SEEK = 3;
    private final static int TOUCH_DIRECTION_H=4;
    private final static int TOUCH_DIRECTION_V=5;

    boolean _systemUIVisible = true;
    AudioManager _audioManager;
    int _audioMax;
    float _firstX;
    float _firstY;
    float _touchX;
    float _touchY;
    /**
     * Volume kept as a float accumulator, so swipe steps smaller than one volume unit still add up
     * before being truncated to an int level.
     */
    float _vol;
    /**
     * Playback position in ms when the seek swipe began. Seek targets are this value plus the
     * total finger travel, not the live position.
     */
    int _seekStartPosition;
    /**
     * Shorter screen side in pixels, used as the swipe length that spans the whole volume or
     * brightness range. It is computed only while still zero.
     */
    int _surfaceYDisplayRange;
    private CustomProvider _customAdProvider;



    /**
     * Only builds the intent, and the caller must start it. Completion reports the slug through
     * setResult, so starting it for a result lets the caller read it. Each argument goes under its
     * own extra key, which onCreate reads back.
     */
    public static Intent startActivity(AppCompatActivity context, String url, String referer, String title, String slug, String mediaId){
        Intent intent = new Intent(context, VideoActivity.class);
        intent.putExtra(ARG_VIDEOURL, url);
        intent.putExtra(ARG_VIDEOREFERER, referer);
        intent.putExtra(ARG_TITLE, title);
        intent.putExtra(ARG_SLUG, slug);
        intent.putExtra(ARG_MEDIAID, mediaId);
        Log.d(TAG, "startActivity: url="+url);
        Log.d(TAG, "startActivity: referer="+referer);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        hideSystemUI();

        _mainView = findViewById(R.id.ui_content);
        // A click on the content view follows the same rule as a single tap. With no swipe action
        // pending it toggles the system UI and controls; otherwise it ends the swipe and hides the
        // three feedback panels.
        _mainView.setOnClickListener((v)->{
            if(_touchAction==TOUCH_NONE){
                if(_systemUIVisible){
                    hideSystemUI();
                    hideControls();
                }else{
                    showSystemUI();
                    showControls();
                }
            } else{
                _touchAction = TOUCH_NONE;
                _soundBarPanel.setVisibility(View.GONE);
                _brightnessBarPanel.setVisibility(View.GONE);
                _seekPanel.setVisibility(View.GONE);
            }
        });
        initGesture();


        _videoView = findViewById(R.id.ui_videoView);
        // Runs once the URI set by startVideo is prepared, so _history must already be loaded by
        // the time startVideo is called below.
        _videoView.setOnPreparedListener((MediaPlayer mp) -> {
            _videoView.start();
            ImageButton btnPlay = findViewById(R.id.ui_play_button);
            btnPlay.setImageResource(R.drawable.ic_av_pause);
            if(_history !=null && _history.position>0){
                // A saved position at or beyond the saved duration is moved back to 95 percent.
                // With a duration of 200000 ms, 200000/100*95 gives 190000 ms, so playback resumes
                // near the end instead of completing at once.
                if(_history.position >= _history.duration){
                    _history.position = _history.duration/100 * 95;
                }
                _videoView.seekTo(_history.position);
            }
            hideProgressBar();
            // The updater also saves progress, so history is written only while this timer runs.
            startSeekbarUpdater();
        });
        _videoView.setOnCompletionListener((mp)->{
            Log.d(TAG, "videoview: video ended");
            Toast.makeText(this, "fin de votre video", Toast.LENGTH_LONG).show();
            // Returns the slug to the caller as an OK result, so the caller can tell which media
            // finished.
            Intent data = new Intent();
            data.putExtra("slug",getIntent().getStringExtra(ARG_SLUG));
            setResult(RESULT_OK, data);
            finish();
        });
        // Must run before initAudio, which sets the max of _soundBar looked up here.
        initPlayerButtons();
        initAudio();

        // The saved record is looked up by slug. A new record starts at position 0, so the
        // prepared listener skips the resume seek for it.
        _history = App.getDatabase().mediaDao().getHistory(getIntent().getStringExtra(ARG_SLUG));
        if(_history ==null){
            _history = new History();
            _history.slug = getIntent().getStringExtra(ARG_SLUG);
            _history.mediaId = getIntent().getStringExtra(ARG_MEDIAID);
            _history.position = 0;
            _history.duration = 0;
        }

        String referer = getIntent().getStringExtra(ARG_VIDEOREFERER);
        startVideo(getIntent().getStringExtra(ARG_VIDEOURL), referer);
        // Created last. onResume and onPause use it, and both run only after onCreate has
        // returned.
        _customAdProvider = new CustomProvider(findViewById(R.id.ui_web_adview), true);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(_videoView !=null){
            // Stops playback when the activity is destroyed.
            _videoView.stopPlayback();
        }
    }

    private void initAudio(){

        _audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // The sound bar uses the stream's own volume scale, so its progress equals the volume
        // index passed to setStreamVolume.
        _audioMax = _audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        _soundBar.setMax(_audioMax);
        Log.d("VIDEOACTIVITY", "initAudio: audiomax="+_audioMax);
    }

    void initGesture(){
        // The metrics captured here are reused later by the scroll callback for the left/right
        // split and the seek scale, so they reflect the display size at creation time.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        if(_surfaceYDisplayRange == 0){
            _surfaceYDisplayRange = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
        }
        _gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener(){

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                Log.d(TAG, "onSingleTapUp: "+_touchAction);
                if(_touchAction==TOUCH_NONE){
                    if(_systemUIVisible){
                        hideSystemUI();
                        hideControls();
                    }else{
                        showSystemUI();
                        showControls();
                    }
                } else{
                    _touchAction = TOUCH_NONE;
                    _soundBarPanel.setVisibility(View.GONE);
                    _brightnessBarPanel.setVisibility(View.GONE);
                    _seekPanel.setVisibility(View.GONE);
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if(_touchAction == TOUCH_NONE){
                    // The first scroll step fixes the kind of gesture. Mostly vertical movement on
                    // the right half controls volume, on the left half brightness, and mostly
                    // horizontal movement seeks.
                    _touchDirection = Math.abs(distanceY) > Math.abs(distanceX) ? TOUCH_DIRECTION_V : TOUCH_DIRECTION_H;
                    if(_touchDirection == TOUCH_DIRECTION_V){
                        if((int)e1.getRawX() > displayMetrics.widthPixels/2){
                            _touchAction = TOUCH_VOLUME;
                            // Volume is sampled when the gesture starts, so later steps add to the
                            // real current level.
                            _vol = _audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                            _soundBarPanel.setVisibility(View.VISIBLE);
                        }else{
                            _touchAction = TOUCH_BRIGHTNESS;
                            _brightnessBarPanel.setVisibility(View.VISIBLE);
                        }
                    } else{
                        _touchAction = TOUCH_SEEK;
                        _touchX = e1.getRawX();
                        _seekStartPosition = getCurrentTime();
                        _seekPosition.setText(StringUtils.millisToString(getCurrentTime())+" / "+StringUtils.millisToString(getDuration()));
                        _seekPanel.setVisibility(View.VISIBLE);
                    }
                } else if(_touchAction == TOUCH_VOLUME){
                    // distanceY is the previous Y minus the current Y. It is negated here and
                    // negated again inside doVolumeTouch, so an upward step raises the volume.
                    doVolumeTouch(-distanceY);
                } else if(_touchAction == TOUCH_BRIGHTNESS){
                    doBrightnessTouch(-distanceY);
                } else if(_touchAction == TOUCH_SEEK){
                    // Maps the total horizontal travel since the gesture start to milliseconds,
                    // with half the duration spread across the screen width; the first division is
                    // an integer division. For a 3600000 ms video on a 1080 px wide screen,
                    // 3600000/1080 gives 3333, halved to 1666.5 ms per pixel, so a 100 px drag
                    // moves 166650 ms from the start position.
                    float move = (getDuration()/ displayMetrics.widthPixels/2f)*(e2.getRawX()-e1.getRawX());
                    doSeekTouch(move);
                }

                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                Log.d(TAG, "onFling: velocity X="+velocityX+" Y="+velocityY);
                // A fling ends any action at once and hides the panels, so the next scroll picks a
                // new action.
                _touchAction = TOUCH_NONE;
                _soundBarPanel.setVisibility(View.GONE);
                _brightnessBarPanel.setVisibility(View.GONE);
                _seekPanel.setVisibility(View.GONE);
                return true;
            }
        });
        _mainView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every touch on the content view is passed to the detector, and its return value
                // decides whether the event counts as consumed.
                return _gestureDetector.onTouchEvent(event);
            }
        });
    }

    private boolean onGesture(MotionEvent event) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        float instant_slope;
        float instant_distanceX;
        float instant_distanceY;
        instant_distanceY = event.getRawY() - _touchY;
        instant_distanceX = event.getRawX() - _touchX;
        instant_slope = Math.abs(instant_distanceY / instant_distanceX);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                _firstX = event.getRawX();
                _firstY = event.getRawY();
                if(_surfaceYDisplayRange == 0){
                    _surfaceYDisplayRange = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
                }
                _touchDirection = TOUCH_NONE;
                _touchAction=TOUCH_NONE;
                _touchY = event.getRawY();
                _touchX = event.getRawX();
                _vol = _audioManager
                        .getStreamVolume(AudioManager.STREAM_MUSIC);
                break;

            case MotionEvent.ACTION_UP:
                if(_touchAction == TOUCH_NONE){
                    if(_systemUIVisible){
                        hideSystemUI();
                        hideControls();
                    }else{
                        showSystemUI();
                        showControls();
                    }
                } else{
                    _soundBarPanel.setVisibility(View.GONE);
                    _brightnessBarPanel.setVisibility(View.GONE);
                    _seekPanel.setVisibility(View.GONE);
                }
                return true;

            case MotionEvent.ACTION_MOVE:
                if (_touchDirection == TOUCH_NONE) {
                    if (Math.abs(instant_distanceX) > Math.abs(instant_distanceY)) {
                        _touchDirection = TOUCH_DIRECTION_H;
                    }
                    if (Math.abs(instant_distanceX) < Math.abs(instant_distanceY)) {
                        _touchDirection = TOUCH_DIRECTION_V;
                    }
                }

                if (_touchDirection == TOUCH_DIRECTION_V) { //volume on the right, brightness on the left
                    _touchY = event.getRawY();
                    _touchX = event.getRawX();
                    if (((int) _firstX) > (displayMetrics.widthPixels / 3) * 2) {
                        doVolumeTouch(instant_distanceY);
                        _soundBarPanel.setVisibility(View.VISIBLE);
                    }

                    if (((int) _firstX) < (displayMetrics.widthPixels / 3)) {
                        _brightnessBarPanel.setVisibility(View.VISIBLE);
                        doBrightnessTouch(instant_distanceY);
                    }
                    return true;
                }
        }
        return true;
    }

    private void doVolumeTouch(float y_changed) {
        if (_touchAction != TOUCH_VOLUME && _touchAction != TOUCH_NONE) return;
        // Converts the vertical step into volume units relative to the shorter screen side. With a
        // range of 1080 and a max of 15, a 72 px upward step arrives as -72 and gives a delta of
        // 72/1080*15 = 1.0. The accumulated value is clamped to 0..max before it is applied.
        float delta = -((y_changed / _surfaceYDisplayRange)*_audioMax);
        _vol += delta;
        int vol = (int) Math.min(Math.max(_vol, 0), _audioMax);
        // A zero step applies nothing and leaves _touchAction unchanged.
        if (delta != 0f) {
            setAudioVolume(vol);
        }
    }

    private void setAudioVolume(int vol){
        // Flag 0 sets the volume without showing the system volume panel; the activity's own sound
        // bar shows the level instead.
        _audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, vol, 0);
        _touchAction = TOUCH_VOLUME;
        _soundBar.setProgress(vol);
    }
    private void doBrightnessTouch(float y_changed) {
        if (_touchAction != TOUCH_BRIGHTNESS && _touchAction != TOUCH_NONE)
            return;

        _touchAction = TOUCH_BRIGHTNESS;
        // Uses the same sign handling as volume: a 108 px upward step on a 1080 px range adds 0.1
        // to the window brightness.
        changeBrightness(-y_changed/ _surfaceYDisplayRange);
    }

    private void changeBrightness(float delta){
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Brightness is clamped to 0.01..1, so it never reaches 0, and it is shown on the 0..100
        // brightness bar. The change applies only to this window.
        float brightness =Math.min(Math.max(lp.screenBrightness + delta, 0.01f), 1f);
        lp.screenBrightness = brightness;
        getWindow().setAttributes(lp);
        _brightnessBar.setProgress((int) (brightness*100));
    }

    private int getCurrentTime(){
        return _videoView.getCurrentPosition();
    }
    private int getDuration(){
        return _videoView.getDuration();
    }

    void seek(int delta) {
        // Validate position
        int position = getCurrentTime() + delta;
        if (position < 0)
            position = 0;
        _videoView.seekTo(position);

    }

    private void doSeekTouch(float move){
        // Ignored while another action is active. Playback is paused for the seek and restarted
        // afterwards, so every scroll step both seeks and resumes.
        if(_touchAction != TOUCH_SEEK && _touchAction != TOUCH_NONE) return;
        _touchAction = TOUCH_SEEK;
        if(_videoView.isPlaying()){
            _videoView.pause();
        }
        // move is measured from _seekStartPosition, so repeated calls in one swipe do not
        // compound. Targets past the end are pulled back to one second before the end, and
        // negative targets become 0.
        int futurPosition = _seekStartPosition + (int) move;
        if(futurPosition>getDuration()){
            futurPosition = getDuration()-1000;
        }
        if(futurPosition<0){
            futurPosition = 0;
        }
        _videoView.seekTo(futurPosition);
        _seekPosition.setText(StringUtils.millisToString(futurPosition)+" / "+StringUtils.millisToString(getDuration()));
        _videoView.start();
    }

    private void doSeekTouch(float coef, float gesturesize, boolean seek) {
        if (_touchAction != TOUCH_SEEK && _touchAction != TOUCH_NONE) return;
        _touchAction = TOUCH_SEEK;
        int delta;

        if(_videoView.isPlaying()){
            _videoView.pause();
        }

        delta = (int) (Math.signum(gesturesize) * (600000 * Math.pow((gesturesize / 8), 4) + 3000));

        if (delta > 0 && (getCurrentTime() + delta > getDuration()))
            delta = getDuration() - getCurrentTime();
        if (delta < 0 && (getCurrentTime() + delta < 0))
            delta = -getCurrentTime();

        if (seek && getDuration() > 0) {
            seek(delta);
            _videoView.start();
        }

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Passes the resume event on to the ad view.
        _customAdProvider.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the progress timer, so history is not written while the activity is in the
        // background.
        stopSeekbarUpdater();
        _customAdProvider.onPause();
    }
    private void togglePlayingStatus(){
        // Pausing also stops the progress timer, so the last saved position is within about 100 ms
        // of the pause point.
        if(_videoView.isPlaying()){
            _videoView.pause();
            _playButton.setImageResource(R.drawable.ic_av_play);
            stopSeekbarUpdater();
        }else{
            _videoView.start();
            _playButton.setImageResource(R.drawable.ic_av_pause);
            startSeekbarUpdater();
        }
    }
    /**
     * Delay in ms before the controls and system bars are hidden.
     */
    static int HIDE_DELAY = 100; //ms
    private void hideProgressBar(){
        // Posted to the main looper so that the spinner is hidden on the UI thread.
        new Handler(getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                View progressBar = findViewById(R.id.ui_progressBar);
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    private void hideControls(){
        // INVISIBLE keeps the panel's layout space, unlike GONE.
        new Handler(getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                _controlPanel.setVisibility(View.INVISIBLE);
            }
        }, HIDE_DELAY);
    }
    private void showControls(){
        // Fades the panel in and shows it immediately; no delay is used, unlike when hiding.
        Animation anim = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        _controlPanel.startAnimation(anim);
        _controlPanel.setVisibility(View.VISIBLE);
    }

    private void hideSystemUI(){
        new Handler(getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // The flag flips only when this delayed runnable runs, so a tap within 100 ms of
                // hiding still finds the UI marked as visible.
                _systemUIVisible =false;
                ActionBar actionBar = getSupportActionBar();
                if(actionBar!=null){
                    actionBar.hide();
                }
                // From Android R on, the insets controller hides the status and navigation bars;
                // older versions use the immersive sticky flags instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    _mainView.getWindowInsetsController().hide(
                            WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars());
                }else{
                    // Pre-R.
                    _mainView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                }
            }
        }, HIDE_DELAY);
    }
    private void showSystemUI(){
        _systemUIVisible=true;
    }

    private void initPlayerButtons(){
        _controlPanel = findViewById(R.id.ui_controlPanel);
        _seekBar = findViewById(R.id.ui_seekBar);
        _uiPosition = findViewById(R.id.ui_position);
        _uiDuration = findViewById(R.id.ui_duration);
        _seekPanel = findViewById(R.id.ui_seekPanel);
        _seekPosition = findViewById(R.id.ui_seekPosition);
        _soundBarPanel =  findViewById(R.id.ui_soundbar_panel);
        _soundBar = findViewById(R.id.ui_soundbar);
        // The sound and brightness bars only display values set by gestures. Disabling them stops
        // the user from dragging them directly.
        _soundBar.setEnabled(false);

        _brightnessBarPanel = findViewById(R.id.ui_brightnessBar_panel);
        _brightnessBar = findViewById(R.id.ui_brightnessBar);
        _brightnessBar.setMax(100);
        _brightnessBar.setEnabled(false);

        _playButton = findViewById(R.id.ui_play_button);
        _playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the press is about to start playback, the UI is hidden first so that the
                // video plays full screen.
                if(!_videoView.isPlaying()){
                    hideSystemUI();
                    hideControls();
                }
                togglePlayingStatus();
            }
        });
    }

    private void startVideo(String url, String referer){
        Map<String, String> headers = new Hashtable<String, String>();
        // The Referer header is sent only when the caller passed a non-empty referer; otherwise
        // the header map stays empty.
        if(!TextUtils.isEmpty(referer)){
            headers.put("Referer", referer);
        }
        _videoView.setVideoURI(Uri.parse(url), headers);
    }

    private  static int SEEKBAR_UPDATER_PERIOD =100; //ms
    /**
     * A Handler created without arguments binds to the looper of the creating thread, here the
     * main thread that builds the activity, so the runnable runs on the UI thread.
     */
    private Handler _seekbarUpdaterHandler=new Handler();
    /**
     * Each tick sets the seek bar scale to the duration in ms, so progress is the position and
     * secondary progress is the buffered share; 40 percent of a 600000 ms video gives 240000. The
     * tick reschedules itself before updating the text and history, and it writes the History row
     * every 100 ms on the main thread.
     */
    private Runnable _seekbarUpdaterRunnable = new Runnable() {
        @Override
        public void run() {
            float cPos = _videoView.getCurrentPosition();
            float dur = _videoView.getDuration();
            int percentbuffered = _videoView.getBufferPercentage();

            _seekBar.setMax((int)dur);
            _seekBar.setProgress((int) cPos);
            _seekBar.setSecondaryProgress((int) (percentbuffered*dur/100));

            _seekbarUpdaterHandler.postDelayed(this, SEEKBAR_UPDATER_PERIOD);

            _uiDuration.setText(StringUtils.millisToString((long) dur));
            _uiPosition.setText(StringUtils.millisToString((long) cPos));

            _history.duration = (int) dur;
            _history.position = (int) cPos;
            App.getDatabase().mediaDao().insert(_history);
        }
    };

    private Thread _seekbarUpdateThread;
    private History _history;


    private void startSeekbarUpdater(){
        // Removing any pending tick first keeps a single tick queued, so repeated starts never run
        // the timer twice.
        _seekbarUpdaterHandler.removeCallbacks(_seekbarUpdaterRunnable);
        _seekbarUpdaterHandler.postDelayed(_seekbarUpdaterRunnable, SEEKBAR_UPDATER_PERIOD);
    }

    private void stopSeekbarUpdater(){
        _seekbarUpdaterHandler.removeCallbacks(_seekbarUpdaterRunnable);
    }
}
