package fr.drarinex.wiflix;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static fr.drarinex.wiflix.utils.AnimUtils.fadeIn;
import static fr.drarinex.wiflix.utils.AnimUtils.fadeOut;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.text.format.Formatter;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadOptions;
import com.google.android.gms.cast.MediaLoadRequestData;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.images.WebImage;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import fr.drarinex.wiflix.databinding.ActivityMediaBinding;
import fr.drarinex.wiflix.model.History;
import fr.drarinex.wiflix.model.Mapper;
import fr.drarinex.wiflix.model.Media;
import fr.drarinex.wiflix.model.MediaLinkCategory;
import fr.drarinex.wiflix.proxy.MinimalProxy;
import fr.drarinex.wiflix.proxy.ProxyService;
import fr.drarinex.wiflix.proxy.VideoProxy;
import fr.drarinex.wiflix.proxy.WebServer;
import fr.drarinex.wiflix.ui.main.ads.CustomProvider;
import fr.drarinex.wiflix.utils.HttpUtils;
import fr.drarinex.wiflix.utils.LicenceUtils;
import fr.drarinex.wiflix.utils.PrefUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import jp.wasabeef.picasso.transformations.BlurTransformation;

import org.json.JSONException;
import org.json.JSONObject;

public class MediaActivity extends AppCompatActivity {

    private CustomProvider _customAdProvider;
    private FirebaseAnalytics mFirebaseAnalytics;

    ActivityMediaBinding binding;

    Runnable _onStartDownload;
    String _downloadTitle;
    MediaLinkCategory _downloadCategory;

    private ProxyService _proxyService = null;
    private boolean _proxyServiceBounded = false;
    private MinimalProxy _minimalProxy;
    private VideoProxy _videoProxy;
    private CastSession _castSession;
    private SessionManager _castSessionManager;
    Timer _downloadStatusTimer = null;

    ActivityResultLauncher<Intent> videoActivityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if( result.getData() != null && result.getData().hasExtra("slug")) {
                        Snackbar.make(binding.getRoot(), "vidéo terminée: " + result.getData().getStringExtra("slug"), Snackbar.LENGTH_LONG).show();
                    } else {
                        Snackbar.make(binding.getRoot(), "fin du visionnage", Snackbar.LENGTH_LONG).show();
                    }
                }
            });

    BroadcastReceiver onDownloadComplete = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
            DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Query q = new DownloadManager.Query().setFilterById(id);
            Cursor cursor = downloadManager.query(q);
            if (cursor.moveToFirst()) {

                int statusIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                int titleIndex = cursor.getColumnIndex(DownloadManager.COLUMN_TITLE);
                int reasonIndex = cursor.getColumnIndex(DownloadManager.COLUMN_REASON);

                int status = cursor.getInt(statusIndex);
                String title = cursor.getString(titleIndex);
                if (status == DownloadManager.STATUS_SUCCESSFUL) {
                    View l = binding.uiEspisodesVf.findViewWithTag(title);
                    if (l == null) {
                        l = binding.uiEspisodesVostfr.findViewWithTag(title);
                    }
                    if (l != null) {
                        l.findViewById(R.id.ui_download_progress).setVisibility(View.GONE);
                        l.findViewById(R.id.ui_download_percent).setVisibility(View.GONE);
                        l.findViewById(R.id.ui_download_delete).setVisibility(View.VISIBLE);
                        l.findViewById(R.id.ui_download).setVisibility(View.GONE);
                    }
                } else {
                    int reason = cursor.getInt(reasonIndex);
                    Log.d(TAG, "Download not correct, status [" + status + "] reason [" + reason + "]");
                }
            }
            cursor.close();

        }
    };
    private ActivityResultLauncher<String> permissionStringLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestPermission(), granted -> {
                Log.d(TAG, "permission="+granted);
                if (granted) {
                    runDownload();
                } else {
                    TabActivity.showAlertUI(this, "Vous n'avez pas accordé l'autorisation d'accès au stockage\n\nTéléchargement impossible.", 0, () -> {});
                }
            });
    private static String TAG = "WRAPPER-MEDIAACTIVITY";

    CountDownTimer _countDownTimer;
    Media _currentMedia;
    Unlocker _unlocker = null;
    String _currentPlayerUrl = null;
    int _currentPlayerIndex = 0;
    MediaLinkCategory _currentMediaCategory = null;
    History _history;

    private ActivityResultLauncher<Intent> startVideoLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
    Log.d(TAG, "startVideoLauncher: " + result.getResultCode());
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);

        if( Config.ENABLE_ANALYTICS ) {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        }
         _castSessionManager = CastContext.getSharedInstance(this).getSessionManager();

        binding = ActivityMediaBinding.inflate(getLayoutInflater());

        setContentView(binding.getRoot());

        setSupportActionBar(binding.toolbar);
        getSupportActionBar().setTitle("");

        _handler = new Handler(getMainLooper());

        startService(new Intent(this, ProxyService.class));

        try {
            WebServer s = new WebServer();
            s.start();
            Log.d(TAG, "webserver url : http://" + getIp(true) + ":" + WebServer.HttpServerPORT + "/???");
        } catch (IOException e) {
            e.printStackTrace();
        }

        final Bundle extras = getIntent().getExtras();
        _currentMedia = extras.getParcelable("media");

        binding.uiTitle.setText(_currentMedia.title);

        if( Config.ENABLE_ANALYTICS ) {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, _currentMedia.id);
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, _currentMedia.title);
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, _currentMedia.type);
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
        }

        Picasso.get().load(_currentMedia.poster).into(binding.poster, new Callback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError(Exception e) {

            }
        });

        binding.uiProgressCancel.setOnClickListener(view -> {
            if( _unlocker != null ) {
                _unlocker.cancel();
            }
            displayCancelProgressPanel();
        });

        binding.uiPrevLink.setOnClickListener(view -> {
            if( _unlocker != null ) {
                _unlocker.cancel();
            }
            if( _currentPlayerIndex > 0) {
                _currentPlayerIndex--;
                startUnlockVideo();
            }
        });

        binding.uiNextLink.setOnClickListener(view -> {
            if( _unlocker != null ) {
                _unlocker.cancel();
            }
            tryNextVideo();
        });

        binding.uiProgressDebug.setVisibility(View.INVISIBLE);
        binding.uiProgressDebug.setOnClickListener(view -> { binding.uiWebView.setVisibility(binding.uiWebView.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE); });

        // -- init favorite button status

        boolean isFavorite = App.getDatabase().mediaDao().isFavorite(_currentMedia.id);
        binding.uiBtnFavorite.setText(isFavorite ? "retirer des favoris" : "ajouter aux favoris");
        binding.uiBtnFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LicenceUtils.canAddToFavorite(_currentMedia.id,
                        () -> {
                            ((App)getApplication()).toggleMediaFavorite(_currentMedia);
                            boolean isFavorite = App.getDatabase().mediaDao().isFavorite(_currentMedia.id);
                            MediaActivity.this._currentMedia.isFavorite = isFavorite;
                            MediaActivity.this.binding.uiBtnFavorite.setText(isFavorite ? "retirer des favoris" : "ajouter aux favoris");
                        },
                        () -> new Handler(MediaActivity.this.getMainLooper()).post( new Runnable() { @Override public void run() {
                            View dialogLayout = MediaActivity.this.getLayoutInflater().inflate(R.layout.fragment_dialog_new_version, null, false);
                            ((TextView)dialogLayout.findViewById(R.id.synopsis)).setText("La gestion des favoris n'est pas disponible en version gratuite !\n\nDébloquer la version ?");

                            AlertDialog dialog = new AlertDialog.Builder(MediaActivity.this, R.style.AppTheme_Login_Dark_Dialog)
                                    .setView(dialogLayout)
                                    .setCancelable(false)
                                    .setPositiveButton("Ok !", (di, i) -> {
                                        di.dismiss();
                                        final Intent intent = new Intent(getApplicationContext(), BuyActivity.class);
                                        MediaActivity.this.startActivity(intent);
                                    })
                                    .setNeutralButton("Plus tard", (di, i) -> {
                                        di.dismiss();
                                    })
                                    .create();
                            dialog.show();
                        }})
                );
            }
        });
        binding.uiBtnSynopsis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TabActivity.showAlertUI( MediaActivity.this, "Année :\n" + binding.uiYearDurationType.getText().toString() + "\n\nAvec :\n" + binding.uiNatioDirector.getText().toString() + "\n\nRésumé :\n" + binding.uiSynopsis.getText().toString(), 0, () -> {
                });
            }
        });

        fadeIn(binding.uiPanelLoading);

        initWebView();

        _customAdProvider = new CustomProvider(binding.uiWebAdview);

    }

    /**
     * Defines callbacks for service binding, passed to bindService()
     */
    private ServiceConnection connection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            // We've bound to ProxyService, cast the IBinder and get the ProxyService instance
            ProxyService.LocalBinder binder = (ProxyService.LocalBinder) service;
            _proxyService = binder.getService();
            _proxyServiceBounded = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            _proxyServiceBounded = false;
        }
    };


    @Override
    protected void onStart() {
        Log.d(TAG, "onStart: ");
        super.onStart();
        bindService(new Intent(this, ProxyService.class), connection,
                Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onStop() {
        Log.d(TAG, "onStop: ");
        super.onStop();
        unbindService(connection);
        _proxyServiceBounded = false;
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy:");
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        Log.d(TAG, "onRestart:");
        super.onRestart();
    }

    @Override
    protected void onPause() {
        Log.d(TAG, "onPause:");
        _castSession = null;
        if( _downloadStatusTimer != null ) {
            _downloadStatusTimer.cancel();
        }
        _downloadStatusTimer = null;
        unregisterReceiver(onDownloadComplete);
        super.onPause();
        _customAdProvider.onPause();

    }

    @Override
    protected void onResume() {
        Log.d(TAG, "onResume:");
        _castSession = _castSessionManager.getCurrentCastSession();
        listenForDownloads();
        checkForDownloads();
        super.onResume();
        _customAdProvider.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.media_menu, menu);
        CastButtonFactory.setUpMediaRouteButton(getApplicationContext(), menu,
                R.id.media_route_menu_item);
        return true;
    }

    @Override
    public void onBackPressed() {
        if( _progressInProgress ) {
            if (_unlocker != null) {
                _unlocker.cancel();
            }
            closeProgressPanel();
        }else{
            resetWebView();
            super.onBackPressed();
        }
    }

    private void listenForDownloads() {
        registerReceiver(onDownloadComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    private boolean removeActiveDownload(String videoName)
    {
        DownloadManager dm = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor c = dm.query(new DownloadManager.Query().setFilterByStatus(DownloadManager.STATUS_PENDING | DownloadManager.STATUS_RUNNING | DownloadManager.STATUS_PAUSED));
        int columnIndexID = c.getColumnIndex(DownloadManager.COLUMN_ID);
        int columnIndexTitle = c.getColumnIndex(DownloadManager.COLUMN_TITLE);
        // Iterate over the result
        for ( ; c.moveToNext(); ) {
            int downloadId = c.getInt(columnIndexID);
            String title = c.getString(columnIndexTitle);

            if( videoName.equals(title)) {
                dm.remove(downloadId);
                c.close();
                return true;
            }
        }

        c.close();
        return false;
    }

    private void updateDownloadStatus() {
        // Query for multiple items which are running or paused
        // pass in  multiple DownloadManager.STATUS_* flags OR'd together
        DownloadManager dm = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor c = dm.query(new DownloadManager.Query().setFilterByStatus(DownloadManager.STATUS_PENDING | DownloadManager.STATUS_RUNNING | DownloadManager.STATUS_PAUSED));
        int columnIndexID = c.getColumnIndex(DownloadManager.COLUMN_ID);
        int columnIndexUri = c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);
        int columnIndexStatus = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
        int columnIndexTotalSize = c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
        int columnIndexBytesDownloadedSoFar = c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
        int columnIndexDescription = c.getColumnIndex(DownloadManager.COLUMN_DESCRIPTION);
        int columnIndexTitle = c.getColumnIndex(DownloadManager.COLUMN_TITLE);

        // Iterate over the result
        for ( ; c.moveToNext(); ) {
            int downloadId = c.getInt(columnIndexID);
            int status = c.getInt(columnIndexStatus);
            String title = c.getString(columnIndexTitle);
            long totalBytes = c.getLong(columnIndexTotalSize);
            long bytesDownloadedSoFar = c.getLong(columnIndexBytesDownloadedSoFar);
            double f = 100.0 / (float) totalBytes;
            float fp = (float) (f * (float) bytesDownloadedSoFar);
            // the total size is -1 (or 0) until the host has sent it
            final int percent = totalBytes > 0 ? (int) Math.ceil(fp) : 0;
            View l = binding.uiEspisodesVf.findViewWithTag(title);
            if (l == null) {
                l = binding.uiEspisodesVostfr.findViewWithTag(title);
            }
            if (l != null) {
                View finalL = l;
                new Handler(getMainLooper()).post(() -> {
                    CircularProgressIndicator p = finalL.findViewById(R.id.ui_download_progress);
                    TextView t = finalL.findViewById(R.id.ui_download_percent);
                    p.setProgress(percent);
                    t.setText(percent + "%");
                    p.setVisibility(View.VISIBLE);
                    t.setVisibility(View.VISIBLE);
                });
            }

        }
        c.close();
    }

    private Handler _handler;

    private void checkForDownloads() {
        if( _downloadStatusTimer == null ) {
            _downloadStatusTimer = new Timer();
            _downloadStatusTimer.scheduleAtFixedRate(
                    new TimerTask() {
                        public void run() {
                            updateDownloadStatus();
                        }
                    },
                    0,
                    5000);
        }
    }

    private void checkPermissionStorageForDownload() {
        if( ContextCompat.checkSelfPermission(this, WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            TabActivity.showAlertUI( this, "L'écran suivant vas vous demander d'autoriser l'accès au stockage.\n\nCette autorisation est nécessaire pour le téléchargement des vidéos.\n\nNB: si vous refusez, vous ne pouvez pas utiliser la fonction de téléchargement des vidéos.", 0, () -> {
                permissionStringLauncher.launch(WRITE_EXTERNAL_STORAGE);
            });
        } else {
            runDownload();
        }
    }

    void initWebView() {
        binding.uiWebView.getSettings().setAppCacheEnabled(false);
        binding.uiWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        binding.uiWebView.getSettings().setSupportMultipleWindows(false);
        binding.uiWebView.getSettings().setJavaScriptEnabled(true);

        SSJSI ssjsi = new SSJSI(binding.uiWebView, _handler, new SSJSI.SSJSIListener() {
            @Override
            public void videoFound(String videoUrl) {

            }

            @Override
            public void setSearchResultUI(String mediasData) {

            }

            @Override
            public void setPlayersLinksUI(String linksData) {
                _handler.post( new Runnable() {
                    @Override
                    public void run() {
                        resetWebView();

                        List<MediaLinkCategory> categories = Mapper.getLinkCategoriesFromJson(linksData, "vf", _currentMedia);
                        for(MediaLinkCategory c : categories) {
                            View r = getLayoutInflater().inflate(R.layout.episode_row, binding.uiEspisodesVf, false);
                            TextView label = r.findViewById(R.id.episode_title);
                            label.setText(c.title);
                            r.setTag(c.shortTitle);
                            r.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                            binding.uiEspisodesVf.addView(r);
                            r.setOnClickListener((sourceView) -> {
                                for( int i=0; i<binding.uiEspisodesVf.getChildCount(); i++) {
                                    View l = binding.uiEspisodesVf.getChildAt(i);
                                    if( l != sourceView) {
                                        l.setBackgroundResource(R.color.grid_item_bg);
                                    }
                                }
                                sourceView.setBackgroundResource(R.drawable.bg_selected_episode);
                            });

                            r.findViewById(R.id.ui_play).setOnClickListener((sourceView) -> {
                                for( int i=0; i<binding.uiEspisodesVf.getChildCount(); i++) {
                                    View l = binding.uiEspisodesVf.getChildAt(i);
                                    if( l != sourceView.getParent()) {
                                        l.setBackgroundResource(R.color.grid_item_bg);
                                    }
                                }
                                ((View)sourceView.getParent()).setBackgroundResource(R.drawable.bg_selected_episode);
                                onPlayClick(c.title + (_currentMedia.type.equals("serie") ? " VF" : ""), c);
                            });

                            r.findViewById(R.id.ui_download).setOnClickListener((sourceView) -> {
                                for( int i=0; i<binding.uiEspisodesVf.getChildCount(); i++) {
                                    View l = binding.uiEspisodesVf.getChildAt(i);
                                    if( l != sourceView.getParent()) {
                                        l.setBackgroundResource(R.color.grid_item_bg);
                                    }
                                }
                                ((View)sourceView.getParent()).setBackgroundResource(R.drawable.bg_selected_episode);
                                onDownloadClick(c.title + (_currentMedia.type.equals("serie") ? " VF" : ""), c, () -> {
                                    TextView t = r.findViewById(R.id.ui_download_percent);
                                    t.setText( "0%" );
                                    t.setVisibility(View.VISIBLE);
                                    CircularProgressIndicator p = r.findViewById(R.id.ui_download_progress);
                                    p.setProgress( 0 );
                                    p.setVisibility(View.VISIBLE);
                                    r.findViewById(R.id.ui_download).setVisibility(View.INVISIBLE);
                                    r.findViewById(R.id.ui_download_delete).setVisibility(View.VISIBLE);
                                });
                            });
                            r.findViewById(R.id.ui_download_delete).setOnClickListener((sourceView) -> removeDownloadedVideo(r, c.shortTitle));
                            if (videoIsDownloaded(c.shortTitle)) {
                                r.findViewById(R.id.ui_download).setVisibility(View.INVISIBLE);
                                r.findViewById(R.id.ui_download_delete).setVisibility(View.VISIBLE);
                            } else {
                                r.findViewById(R.id.ui_download).setVisibility(View.VISIBLE);
                                r.findViewById(R.id.ui_download_delete).setVisibility(View.INVISIBLE);
                            }

                            App.getDatabase().mediaDao().getLiveHistory(c.shortTitle).observe(MediaActivity.this, d -> {
                                if( d != null ) {
                                    ProgressBar l = r.findViewById(R.id.ui_history_progress);
                                    l.setMax(d.duration);
                                    l.setProgress(d.position);
                                    l.setVisibility(View.VISIBLE);
                                    boolean viewed = (d.position > (int)((float)d.duration / 100.0 * 90.0));
                                    if( viewed ) {
                                        r.findViewById(R.id.ui_viewed).setVisibility(View.VISIBLE);
                                    }else{
                                        r.findViewById(R.id.ui_viewed).setVisibility(View.INVISIBLE);
                                    }
                                }
                            });
                        }

                        List<MediaLinkCategory> categoriesVOSTFR = Mapper.getLinkCategoriesFromJson(linksData, "vostfr", _currentMedia);
                        for(MediaLinkCategory c : categoriesVOSTFR) {
                            View r = getLayoutInflater().inflate(R.layout.episode_row, binding.uiEspisodesVostfr, false);
                            TextView label = r.findViewById(R.id.episode_title);
                            label.setText(c.title);
                            r.setTag(c.shortTitle);
                            r.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                            binding.uiEspisodesVostfr.addView(r);
                            r.setOnClickListener((sourceView) -> {
                                for( int i=0; i<binding.uiEspisodesVostfr.getChildCount(); i++) {
                                    View l = binding.uiEspisodesVostfr.getChildAt(i);
                                    if( l != sourceView) {
                                        l.setBackgroundResource(R.color.grid_item_bg);
                                    }
                                }
                                sourceView.setBackgroundResource(R.drawable.bg_selected_episode);
                            });

                            r.findViewById(R.id.ui_play).setOnClickListener((sourceView) -> {
                                for( int i=0; i<binding.uiEspisodesVostfr.getChildCount(); i++) {
                                    View l = binding.uiEspisodesVostfr.getChildAt(i);
                                    if( l != sourceView.getParent()) {
                                        l.setBackgroundResource(R.color.grid_item_bg);
                                    }
                                }
                                ((View)sourceView.getParent()).setBackgroundResource(R.drawable.bg_selected_episode);
                                onPlayClick(c.title + (_currentMedia.type.equals("serie") ? " VOST" : ""), c);
                            });

                            r.findViewById(R.id.ui_download).setOnClickListener((sourceView) -> {
                                for( int i=0; i<binding.uiEspisodesVostfr.getChildCount(); i++) {
                                    View l = binding.uiEspisodesVostfr.getChildAt(i);
                                    if( l != sourceView.getParent()) {
                                        l.setBackgroundResource(R.color.grid_item_bg);
                                    }
                                }
                                ((View)sourceView.getParent()).setBackgroundResource(R.drawable.bg_selected_episode);
                                onDownloadClick(c.title + (_currentMedia.type.equals("serie") ? " VOST" : ""), c, () -> {
                                    TextView t = r.findViewById(R.id.ui_download_percent);
                                    t.setText( "0%" );
                                    t.setVisibility(View.VISIBLE);
                                    CircularProgressIndicator p = r.findViewById(R.id.ui_download_progress);
                                    p.setProgress( 0 );
                                    p.setVisibility(View.VISIBLE);
                                    r.findViewById(R.id.ui_download).setVisibility(View.INVISIBLE);
                                    r.findViewById(R.id.ui_download_delete).setVisibility(View.VISIBLE);
                                });
                            });

                            r.findViewById(R.id.ui_download_delete).setOnClickListener((sourceView) -> removeDownloadedVideo(r, c.shortTitle));
                            if (videoIsDownloaded(c.shortTitle)) {
                                r.findViewById(R.id.ui_download).setVisibility(View.INVISIBLE);
                                r.findViewById(R.id.ui_download_delete).setVisibility(View.VISIBLE);
                            } else {
                                r.findViewById(R.id.ui_download).setVisibility(View.VISIBLE);
                                r.findViewById(R.id.ui_download_delete).setVisibility(View.INVISIBLE);
                            }

                            App.getDatabase().mediaDao().getLiveHistory(c.shortTitle).observe(MediaActivity.this, d -> {
                                if( d != null ) {
                                    ProgressBar l = r.findViewById(R.id.ui_history_progress);
                                    l.setMax(d.duration);
                                    l.setProgress(d.position);
                                    l.setVisibility(View.VISIBLE);
                                    boolean viewed = (d.position > (int)((float)d.duration / 100.0 * 90.0));
                                    if( viewed ) {
                                        r.findViewById(R.id.ui_viewed).setVisibility(View.VISIBLE);
                                    }else{
                                        r.findViewById(R.id.ui_viewed).setVisibility(View.INVISIBLE);
                                    }
                                }
                            });
                        }

                        updateDownloadStatus();
                        checkForDownloads();

                        fadeIn(binding.uiPanelLinks);
                        fadeOut(binding.uiPanelLoading);
                    }
                });
            }

            @Override
            public void setPlayersMetaUI(String metaData) {
                _handler.post( new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject object = new JSONObject(metaData);
                            if( object.has("year")) {
                                String s = object.getString("year");
                                binding.uiYearDurationType.setText(s);
                            }
                            if( object.has("synopsis")) {
                                String s = object.getString("synopsis");
                                binding.uiSynopsis.setText(s);
                            }
                            if( object.has("actors")) {
                                String s = object.getString("actors");
                                binding.uiNatioDirector.setText(s);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
            }

            @Override
            public void deletedVideo() {

            }
        } );
        binding.uiWebView.addJavascriptInterface(ssjsi, "AndroidCB");
        binding.uiWebView.setWebViewClient(extractPlayerLinksClient);

        binding.uiWebView.clearCache(true);
        binding.uiWebView.loadUrl(_currentMedia.href);
    }

    private void resetWebView() {
        binding.uiWebView.setWebViewClient(null);
        binding.uiWebView.loadUrl("about:blank");
    }

    private static boolean isInDirectory(File dir, File file) {
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    public void downloadVideo(MediaLinkCategory c, String url, String refererUrl) {
        File downloadDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "EverStream");
        if (!isInDirectory(downloadDir, new File(downloadDir, c.shortTitle + ".mp4"))) {
            Log.d(TAG, "Download not started, invalid name [" + c.shortTitle + "]");
            return;
        }
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_MOVIES, "EverStream" + File.separator + c.shortTitle + ".mp4");
        request.setTitle(c.shortTitle);
        request.addRequestHeader("Referer", refererUrl);

        DownloadManager manager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        manager.enqueue(request);

        final Snackbar snackbar = Snackbar.make(binding.getRoot(), "Downloading: " + c.shortTitle + ".mp4", Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction("OK", v -> snackbar.dismiss()).show();
    }

    void onDownloadClick(String title, MediaLinkCategory c, Runnable onStartDownload) {
        LicenceUtils.canDownload(
                () -> {
                    _onStartDownload = onStartDownload;
                    _downloadTitle = title;
                    _downloadCategory = c;
                    checkPermissionStorageForDownload();
                },
                () -> {
                    View dialogLayout = getLayoutInflater().inflate(R.layout.fragment_dialog_new_version, null, false);
                    ((TextView)dialogLayout.findViewById(R.id.synopsis)).setText("Le téléchargement des vidéos n'est pas disponible en version gratuite !\n\nDébloquer la version ?");

                    AlertDialog dialog = new AlertDialog.Builder(MediaActivity.this, R.style.AppTheme_Login_Dark_Dialog)
                            .setView(dialogLayout)
                            .setCancelable(false)
                            .setPositiveButton("Ok !", (di, i) -> {
                                di.dismiss();
                                final Intent intent = new Intent(getApplicationContext(), BuyActivity.class);
                                this.startActivity(intent);
                            })
                            .setNeutralButton("Plus tard", (di, i) -> {
                                di.dismiss();
                            })
                            .create();
                    dialog.show();
                });
    }

    void runDownload() {
        if (!_currentMedia.isFavorite) {
            TabActivity.showAlertUI(this, ("serie".equals(_currentMedia.type) ? "La série " : "Le film ") + "doit être en favoris pour le télé-chargement !\n\najouter aux favoris ?", 0, () -> {
                ((App) getApplication()).toggleMediaFavorite(_currentMedia);
                boolean isFavorite = App.getDatabase().mediaDao().isFavorite(_currentMedia.id);
                _currentMedia.isFavorite = isFavorite;
                this.binding.uiBtnFavorite.setText(isFavorite ? "retirer des favoris" : "ajouter aux favoris");
                unlockVideo( _downloadTitle, _downloadCategory, (url, refererUrl, contentLength) -> {
                    downloadVideo(_downloadCategory, url, refererUrl);
                    if (_onStartDownload != null) {
                        _onStartDownload.run();
                    }
                } );
            });
        } else {
            unlockVideo( _downloadTitle, _downloadCategory, (url, refererUrl, contentLength) -> {
                downloadVideo(_downloadCategory, url, refererUrl);
                if (_onStartDownload != null) {
                    _onStartDownload.run();
                }
            } );
        }
    }

    boolean videoIsDownloaded(String c) {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).toString() + File.separator + "everstream" + File.separator + c + ".mp4");
        return isInDirectory(file.getParentFile(), file) && file.exists();
    }

    void removeDownloadedVideo(View v, String videoFile) {
        removeActiveDownload(videoFile);
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).toString() + File.separator + "everstream" + File.separator + videoFile + ".mp4");
        if (isInDirectory(file.getParentFile(), file) && file.exists()) {
            file.delete();
        }
        v.findViewById(R.id.ui_download).setVisibility(View.VISIBLE);
        v.findViewById(R.id.ui_download_delete).setVisibility(View.GONE);
        v.findViewById(R.id.ui_download_percent).setVisibility(View.GONE);
        v.findViewById(R.id.ui_download_progress).setVisibility(View.GONE);
    }

    private void startCastVideo(CastSession castSession, String url, String id, String title, String subTitle, String slug, String poster) {

        if( Config.ENABLE_ANALYTICS ) {
            mFirebaseAnalytics.logEvent("cast_video_start", null);
        }

        MediaMetadata movieMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
        movieMetadata.putString(MediaMetadata.KEY_TITLE, title);
        movieMetadata.putString(MediaMetadata.KEY_SUBTITLE, subTitle);
        movieMetadata.putString("media-slug", slug);
        movieMetadata.putString("media-id", id);
        movieMetadata.addImage(new WebImage(Uri.parse(poster)));
        MediaInfo mediaInfo = new MediaInfo.Builder(url)
                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                .setContentType("video/mp4")
                .setMetadata(movieMetadata)
                .build();

        _history = App.getDatabase().mediaDao().getHistory(slug);

        RemoteMediaClient remoteMediaClient = castSession.getRemoteMediaClient();
        remoteMediaClient.registerCallback(new RemoteMediaClient.Callback() {
            @Override
            public void onStatusUpdated() {
                Intent intent = new Intent(MediaActivity.this, ExpandedControlsActivity.class);
                startActivity(intent);
                remoteMediaClient.unregisterCallback(this);
            }
        });
        if (_history != null && _history.position > 0) {
            Log.d(TAG, "videoFound: seek to " + _history.position);
            if( _history.position > (_history.duration * 90 / 100) ) {
                _history.position = (_history.duration * 90 / 100);
            }
            MediaLoadOptions mediaLoadOptions =
                    new MediaLoadOptions.Builder()
                            .setAutoplay(true)
                            .setPlayPosition(_history.position)
                            .build();
            remoteMediaClient.load(mediaInfo, mediaLoadOptions);
        } else {
            remoteMediaClient.load(new MediaLoadRequestData.Builder()
                    .setMediaInfo(mediaInfo)
                    .build());
        }
        Toast.makeText(this, "Démarrage de la vidéo", Toast.LENGTH_LONG).show();
    }

    void onPlayClick(String title, MediaLinkCategory c) {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).toString() + File.separator + "everstream" + File.separator + c.shortTitle + ".mp4");
        if (isInDirectory(file.getParentFile(), file) && file.exists()) {

            CastContext cc = CastContext.getSharedInstance(this);
            CastSession castSession = cc.getSessionManager().getCurrentCastSession();
            if( castSession != null ) {
                if( Config.ENABLE_ANALYTICS ) {
                    mFirebaseAnalytics.logEvent("cast_video_on_download", null);
                }
                // --- start local web server on Android device.
                try {
                    WebServer s = new WebServer();
                    s.start();
                } catch (Exception e) {
                }

                String url = "http://" + getIp(true) + ":" + WebServer.HttpServerPORT + "/" + c.shortTitle + ".mp4";
                startCastVideo(castSession, url, _currentMedia.id, _currentMedia.title, c.title, c.shortTitle, _currentMedia.poster);
                return;
            }

            Uri path = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", file);
            boolean useLocalPlayer = PrefUtils.get(getApplication(), "local_player", true);
            if( useLocalPlayer ) {
                videoActivityResultLauncher.launch(VideoActivity.startActivity(this, path.toString(), _currentPlayerUrl, _currentMedia.title, c.shortTitle, _currentMedia.id));
            }else{
                Intent videoIntent = new Intent(Intent.ACTION_VIEW);
                videoIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    videoIntent.setDataAndType(path, "video/mp4");
                videoIntent.putExtra("slug", c.shortTitle);
                videoIntent.putExtra("id", _currentMedia.id);
                startVideoLauncher.launch(videoIntent);
            }
            return;
        }

        unlockVideo( title, c, new IUnlockResult() {
            @Override
            public void videoFound(String url, String refererUrl, long contentLength) {

                try {
                    boolean useProxy = _unlocker.videoNeedProxy(_currentPlayerUrl);
                    String effectiveurl = url;
                    CastContext cc = CastContext.getSharedInstance(MediaActivity.this);
                    CastSession castSession = cc.getSessionManager().getCurrentCastSession();

                    if( useProxy ) {
                        if( _proxyServiceBounded ) {
                            _proxyService.stop();
                            _proxyService.start();
                        }

                        String slug = Uri.parse(_currentMedia.href).getLastPathSegment().replace(".html", "");

                        effectiveurl = "http://" + getIp( castSession != null ) + ":" + MinimalProxy.HttpServerPORT + "/"+slug+"?url=" + URLEncoder.encode(url) + "&referer=" + URLEncoder.encode(_currentPlayerUrl) + "&length=" + contentLength;
                    }

                    Log.d(TAG, "effectiveurl=" + effectiveurl);

                    if( castSession == null ) {
                        boolean useLocalPlayer = PrefUtils.get(getApplication(), "local_player", true);
                        if( useLocalPlayer ) {
                            videoActivityResultLauncher.launch(VideoActivity.startActivity(MediaActivity.this, url, _currentPlayerUrl, _currentMedia.title, c.shortTitle, _currentMedia.id));
                        } else {
                            Intent videoIntent = new Intent(Intent.ACTION_VIEW);
                            videoIntent.setDataAndType(Uri.parse(effectiveurl), "video/*");
                            videoIntent.putExtra("slug", c.shortTitle);
                            videoIntent.putExtra("id", _currentMedia.id);
                            startVideoLauncher.launch(videoIntent);
                        }
                        return;
                    }

                    startCastVideo(castSession, effectiveurl, _currentMedia.id, _currentMedia.title, c.title, c.shortTitle, _currentMedia.poster);
                } catch(ActivityNotFoundException e) {
                    Toast.makeText(MediaActivity.this, "!! Vous n'avez pas d'application compatible pour lire ce type de vidéo : " + url, Toast.LENGTH_LONG).show();
                } catch(Exception e) {
                    Log.e(TAG, "videoFound exception " + e.getMessage());
                    Log.e(TAG, e.toString());
                }
            }
        });


    }

    private interface IUnlockResult {
        void videoFound(String url, String referer, long contentLength);
    }

    void unlockVideo(String title, MediaLinkCategory c, IUnlockResult f) {

        _currentMediaCategory = c;
        binding.uiProgressSubtitle.setText(title);
        showProgressPanel();

        String preferedHost = null;
        for (String p : c.players) {
            if (p.contains("evoload")) {
                preferedHost = p;
            }
        }
        if( preferedHost != null ) {
            // placer la vidéo en haut de la liste
            int index = c.players.indexOf(preferedHost);
            if( index > 0 ) {
                c.players.remove(index);
                c.players.add(0, preferedHost);
            }
        } else {
            for (String p : c.players) {
                if (p.contains("doodstream")) {
                    preferedHost = p;
                }
            }
            if( preferedHost != null  ) {
                // placer la vidéo en haut de la liste
                int index = c.players.indexOf(preferedHost);
                if( index > 0 ) {
                    c.players.remove(index);
                    c.players.add(0, preferedHost);
                }
            }
        }

        _currentPlayerIndex = 0;
        _currentPlayerUrl = c.players.get(_currentPlayerIndex);

        _unlocker = new Unlocker(binding.uiWebView, new Unlocker.IUnlockerListener() {
            @Override
            public void unknownPlayer(String videoUrl) {
                resetWebView();
                tryNextVideo();
            }

            @Override
            public void videoFound(String url, long contentLength) {
                _handler.post( () -> {
                    resetWebView();
                    closeProgressPanel();
                    f.videoFound(url, _currentPlayerUrl, contentLength);
                });
            }

            @Override
            public void videoDeleted() {
                _handler.post( () -> {
                    resetWebView();
                    tryNextVideo();
                });
            }

            @Override
            public void cancelling() {

            }
        });
        startUnlockVideo();
    }

    String getIp(boolean externIp) {
        if( !externIp && PrefUtils.get(getApplication(), "proxy_localhost", true) ) {
            return "127.0.0.1";
        }
        WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return Formatter.formatIpAddress(wm.getConnectionInfo().getIpAddress());
    }

    private class LoadHtmlTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... strings) {
            String data = HttpUtils.readUrlContent(strings[0]);
            _handler.post( new Runnable() {
                @Override
                public void run() {
                    binding.uiWebView.loadData(data, "text/html; charset=UTF-8", null);
                }
            });
            return data;
        }
    }
    ;

    private void openUnknownPlayer(String url) {
        if( Config.EXPERIMENTAL_FETURE_PLAY_UNKNOWN_LINKS ) {
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
            builder.setMessage("Type de video non reconnus.\r\n\r\nEssayer le player web ?\r\n(experimental !)")
                    .setTitle("Format inconnu")
                    .setPositiveButton("Oui", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            FrameLayout.LayoutParams lp =  new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                            binding.uiWebView.setLayoutParams(lp);
                            binding.uiWebView.setVisibility(View.VISIBLE);
                            binding.uiWebView.setWebViewClient(videoPlayerClient);
                            binding.uiWebView.loadUrl(url);
                        }
                    })
                    .setNegativeButton("Non", (dialog, id) -> {

                    });
            android.app.AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    private void tryNextVideo() {
        Log.d(TAG, "tryNextVideo: current= " + (_currentPlayerIndex + 1) + "/" + _currentMediaCategory.players.size() );
        if( _currentPlayerIndex < _currentMediaCategory.players.size() - 1 ) {
            _currentPlayerIndex++;
            if( !_progressInProgress ) {
                showProgressPanel();
            }
            startUnlockVideo();
        } else {
            Toast.makeText(MediaActivity.this, "Désolé, aucun lien disponible pour le moment", Toast.LENGTH_LONG).show();
            closeProgressPanel();
        }
    }

    private void startUnlockVideo() {
        binding.uiProgressPrimary.setText("Préparation de la vidéo (" + (_currentPlayerIndex + 1 ) + "/" + _currentMediaCategory.players.size() + ")" );
        if( Config.EXPERIMENTAL_FETURE_PLAY_UNKNOWN_LINKS ) {
            binding.uiPrevLink.setVisibility(_currentPlayerIndex == 0 ? View.INVISIBLE : View.VISIBLE);
            binding.uiNextLink.setVisibility(_currentPlayerIndex == (_currentMediaCategory.players.size() - 1) ? View.INVISIBLE : View.VISIBLE);
        }

        // -- charge le player en webview desactivé.

        _currentPlayerUrl = _currentMediaCategory.players.get(_currentPlayerIndex);
        _unlocker.unlockVideo(_currentPlayerUrl);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    public int pxFromDp(final float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    boolean _progressInProgress = false;

    private void showProgressPanel() {
        _progressInProgress=true;

        FrameLayout viewGroup = findViewById(R.id.ui_frame_media);
        viewGroup.setDrawingCacheEnabled(true);
        viewGroup.buildDrawingCache();
        Bitmap src = viewGroup.getDrawingCache().copy(Bitmap.Config.ARGB_8888, false);

        Bitmap dst = new BlurTransformation(this, 15, 5).transform(src);

        BitmapDrawable ob = new BitmapDrawable(getResources(), dst);

        binding.uiProgressPanel.setBackground(ob);

        binding.uiProgressbarPrimary.setProgress(0);
        binding.uiProgressbarPrimary.setMax(600);
        binding.uiProgressPrimary.setText("Préparation de la vidéo" );
        binding.uiProgressTitle.setText(_currentMedia.title);

        _countDownTimer = new CountDownTimer(60000, 100) {
            @Override
            public void onTick(long l) {
                MediaActivity.this.binding.uiProgressbarPrimary.setProgress(600-(int)(l / 100));
            }

            @Override
            public void onFinish() {

            }
        };
        fadeIn(binding.uiProgressPanel);
        fadeIn(binding.uiProgressbarPrimary);
        fadeIn(binding.uiProgressCancel);

        _countDownTimer.start();
    }

    private void closeProgressPanel() {
        _progressInProgress=false;
        if( _countDownTimer != null ) {
            _countDownTimer.cancel();
        }
        fadeOut(binding.uiProgressPanel);
    }

    private void displayCancelProgressPanel() {
        binding.uiProgressPrimary.setText(  "ABANDON EN COURS..." );
        _countDownTimer.cancel();
        fadeOut(binding.uiProgressbarPrimary);
        fadeOut(binding.uiProgressCancel);
        _handler.postDelayed(()->{
            closeProgressPanel();
        }, 500);
    }

    boolean _debugVideoPlayerClient = false;

    WebViewClient videoPlayerClient = new WebViewClient() {

        @Override
        public boolean shouldOverrideUrlLoading(WebView webview, WebResourceRequest req) {
            boolean cancel = !_currentPlayerUrl.equals(req.getUrl().toString()) && !req.getUrl().toString().contains("dood");
            if( _debugVideoPlayerClient ) {
                Log.d(TAG, "videoPlayer.shouldOverrideUrlLoading " + cancel + " : " + req.getUrl());
            }
            return cancel;
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            String url = request.getUrl().toString();
            if (
                    url.contains("doodstream") ||
                    url.contains("dood.pm") ||
                    url.contains("doodcdn") ||
                    url.contains("dood.") ||
                    url.contains("doods.")
            ) {
                if( _debugVideoPlayerClient ) Log.d(TAG, "videoPlayer.shouldInterceptRequest accepted" + url);
                return super.shouldInterceptRequest(view, request);
            }
            if( _debugVideoPlayerClient ) Log.d(TAG, "videoPlayer.shouldInterceptRequest filtered" + url);
            return new WebResourceResponse("", "", new ByteArrayInputStream(new byte[0]));
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            if( _debugVideoPlayerClient ) Log.d(TAG, "videoPlayer.onLoadResource " + url);
            if( url.contains("dozubatan") || url.contains("toglooman")) {
                return;
            }
            super.onLoadResource(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if( _debugVideoPlayerClient ) Log.d(TAG, "videoPlayer.onPageFinished " + url);
            super.onPageFinished(view, url);
        }
    };

    boolean _debugExtractPlayerLinksClient = false;
    
    WebViewClient extractPlayerLinksClient = new WebViewClient() {

        @Override
        public boolean shouldOverrideUrlLoading(WebView webview, WebResourceRequest req) {
            if( _debugExtractPlayerLinksClient ) Log.d(TAG, "shouldOverrideUrlLoading: " + req.getUrl());
            return !req.getUrl().toString().contains(Config.WIFLIX_BASE_URL);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            if( _debugExtractPlayerLinksClient ) Log.d(TAG, "shouldInterceptRequest: " + request.getUrl());
            if (request.getUrl().toString().contains(Config.WIFLIX_BASE_URL)) {
                return super.shouldInterceptRequest(view, request);
            }
            return new WebResourceResponse("", "", new ByteArrayInputStream(new byte[0]));
        }

        @Override
        public void onPageFinished(WebView view, String url) {

            if( _debugExtractPlayerLinksClient ) Log.d(TAG, "onPageFinished: " + url);
            runJs(view);
            super.onPageFinished(view, url);
        }
    };

    public void runJs(WebView view) {
        String code =
        _currentMedia.type.equals("movie") ?
            "var links = [" +
            "{" +
                "  title: 'voir film VF'," +
                "  links: [].map.call(" +
                "    document.querySelectorAll('.linkstab a'), " +
                "    function(d) {" +
                "      return { title: d.innerText, link: d.href };" +
                "    }" +
                "  ).filter( o => !o.title.startsWith('Vost')).map( o => o.link)" +
                "}," +
                "{" +
                "  title: 'voir film VOST'," +
                "  links: [].map.call(" +
                "    document.querySelectorAll('.linkstab a'), " +
                "    function(d) {" +
                "      return { title: d.innerText, link: d.href };" +
                "    }" +
                "  ).filter( o => o.title.startsWith('Vost')).map( o => o.link)" +
                "}" +
            "];" +
            "var meta = {" +
                "   year: document.querySelector('.mov-list li:nth-child(2) :nth-child(2)').innerText," +
                "  synopsis: document.querySelector('.synop').nextSibling.nextSibling.textContent.split('Complet:')[1].trim()," +
                "  actors: document.querySelector('div[itemprop=\"actor\"]').innerText" +
            "};" :
                "var links = [].map.call(document.querySelectorAll('.hostsblock div'), function(d) {" +
                "   return {" +
                "     title: d.className," +
                "     links: [].map.call(" +
                "      d.querySelectorAll('a')," +
                "       function(l) { return l.href }" +
                "    )" +
                "  }" +
                " }).filter(o => o.links.length > 0);" +
                "var meta = {" +
                "  year: document.querySelector('.mov-list li:nth-child(2) :nth-child(2)').innerText," +
                "   synopsis: ''," +
                "  actors: document.querySelector('div[itemprop=\"actor\"]').innerText" +
                "};" +
                "try { meta.synopsis = document.querySelector('span[itemprop=\"description\"]').firstChild.textContent.split('Complet:')[1].trim(); }catch(e) {}";
            view.loadUrl("javascript:" + code + "AndroidCB.setPlayersLinks(JSON.stringify(links), JSON.stringify(meta))");
    }

    public class StartGameDialogFragment extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the Builder class for convenient dialog construction
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
            builder.setMessage("MESSAGE")
                    .setPositiveButton("start", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    })
                    .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // User cancelled the dialog
                        }
                    });
            // Create the AlertDialog object and return it
            return builder.create();
        }
    }
}
