package fr.drarinex.wiflix;

import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class Unlocker {

    private static final String TAG = "WIFLIXWRAPPER-UNLOCKER";

    private WebView _webView        = null ;
    private IUnlockerListener _listener  = null ;
    private boolean _canceled       = false ;
    private String _playerUrl ;
    private Handler _handler        = null ;

    Timeout _globalTimeout = new Timeout("global") ;
    Timeout _localTimeout  = new Timeout("local") ;

    public interface IUnlockerListener {
        void videoFound(String videoUrl, long length);
        void unknownPlayer(String playerUrl) ;
        void videoDeleted() ;
        void cancelling() ;
    }

    public Unlocker(WebView webView, IUnlockerListener listener)
    {
        _webView = webView ;
        _listener = listener ;
        // The handler is bound to the main looper, so posts from any thread reach the WebView's
        // thread.
        _handler = new Handler( _webView.getContext().getMainLooper() );
        _canceled = false ;
        initWebView() ;
    }

    public void unlockVideo(String url)
    {
        Log.d(TAG,"unlockVideo: " + url ) ;
        _playerUrl = url ;
        // Clearing the flag lets a new unlock run after cancel or a global timeout.
        _canceled = false ;

        // Unknown players are reported at once, with no page load and no timeouts started.
        if( !isKnownPlayer(url) ) {
            if( _listener != null )
                _listener.unknownPlayer( url );
            return ;
        }

        _webView.setWebViewClient( openPlayerClient );
        _webView.loadUrl( url ) ;

        // After 60 s with no video found, the unlock is cancelled and reported to the listener as
        // a deleted video.
        _globalTimeout.startTimeout( 60000, new Runnable() {
             @Override
             public void run() {
                 _globalTimeout.stopTimeout();
                 _localTimeout.stopTimeout();
                 _canceled = true ;
                 if( _listener != null )
                     _listener.videoDeleted() ;
             }
        });
    }


    private void onVideoFound(String videoUrl ) {
        new VideoLengthTask().execute( videoUrl, _playerUrl ) ;
    }

    class VideoLengthTask extends AsyncTask<String, Void, Long> {
        String videoUrl ;
        @Override
        protected Long doInBackground(String... args) {
            videoUrl = args[0] ;
            String playerUrl = args[1] ;
            long fileSize = 0 ;

            try {
                URL url = new URL( videoUrl ) ;
                URLConnection urlConnection = url.openConnection();
                // The player page URL is sent as the referer for the length request.
                urlConnection.addRequestProperty("referer", playerUrl);
                fileSize = urlConnection.getContentLengthLong();
                ((HttpURLConnection) urlConnection).disconnect();
            }
            catch(Exception ex) {}
            // Stays 0 on any exception, including a non-HTTP URL failing the cast.
            // getContentLengthLong gives -1 when the server sends no length.
            return fileSize;
        }
        @Override
        protected void onPostExecute(Long length) {
            // A length result that arrives after cancel or the global timeout is discarded.
            if( _listener != null && !_canceled ) {
                _listener.videoFound( videoUrl, length  ) ;
            }
        }
    }

    private void resetWebView()
    {
        _webView.setWebViewClient( null ) ;
        _webView.loadUrl( "about:blank" ) ;
    }

    final WebViewClient openPlayerClient = new WebViewClient()
    {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            Log.d(TAG, "shouldOverrideUrlLoading: " + request.getUrl().toString() );
            // Once cancelled, every navigation is blocked.
            if( _canceled )
                return true ;
            if (request.getUrl().toString().startsWith("https://" + Config.WIFLIX_BASE_URL)) {
                return false;
            }
            if ( request.getUrl().toString().contains("uqload.org") ) {
                return false;
            }
            // Only the base site and the one allowed player host may navigate. Every other
            // redirect or pop-up is dropped.
            return true;
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            Log.d(TAG, "onLoadResource=" + url);

            if( _canceled )
                return ;

            // Each match stops both timeouts first, so no reload or deletion report fires after a
            // video was found. The blank load then stops the player page.
            if (url.contains(".mp4?md5=") || url.endsWith(".mkv.mp4") ) {
                stopTimeouts();

                Log.d(TAG, "onLoadResource video found =" + url);
                onVideoFound(url) ;
                _webView.loadUrl("about:blank");
            }
            else if ( url.contains(".dood.video") ) {
                stopTimeouts();

                Log.d(TAG, "onLoadResource video found =" + url);
                onVideoFound(url) ;
                _webView.loadUrl("about:blank" );
            }
            else if ( url.contains("X-Amz-Algorithm=AWS4-HMAC-SHA256") ) {
                stopTimeouts();

                Log.d(TAG, "onLoadResource video found =" + url);
                onVideoFound(url) ;
                _webView.loadUrl("about:blank" );
            }
            else if ( url.contains("video-delivery.net") ) {
                stopTimeouts();

                Log.d(TAG, "onLoadResource video found =" + url);
                onVideoFound(url) ;
                _webView.loadUrl("about:blank" );
            }
            else if ( url.contains(".streamdav") && url.contains(".mp4?h=") ) {
                stopTimeouts();

                Log.d(TAG, "onLoadResource video found =" + url);
                _webView.loadUrl("about:blank" );
                onVideoFound(url) ;
            }
            else if ( url.contains(".m3u8?")  ) {
                stopTimeouts();

                Log.d(TAG, "onLoadResource video found =" + url);
                onVideoFound(url) ;
                // Detaching the client means later resource loads from the stream are no longer
                // inspected.
                resetWebView() ;
            }
            else
                super.onLoadResource( view, url ) ;
        }

        @Override
        public void onPageFinished(WebView view, final String url)
        {
            Log.d(TAG,"onPageFinished: " + url ) ;

            if( _canceled )
                return ;

            // The about:blank loads that end each unlock must not restart the local reload
            // timeout.
            if (url.equals("about:blank")) {
                return;
            }

            if( url.contains("evoload") ) {
                Log.d(TAG,"onPageFinished evoload: SEND JAVASCRIPT" ) ;
                _webView.loadUrl("javascript:" + "setTimeout(function(){if(document.querySelector('#encoding_msg')!=null && document.querySelector('#encoding_msg').innerText.indexOf('La vid\u00e9o a \u00e9t\u00e9 supprim\u00e9e')>=0) { AndroidCB.deletedVideo(); } else if(document.querySelector('#encoding_msg')!=null && document.querySelector('#encoding_msg').innerText.indexOf('Video is Encoding')>=0) { AndroidCB.deletedVideo(); } else {$('#videooverlay').click();$('.vjs-big-play-button').click();}},1000);");
            }

            if( url.contains("crownmakermacaronicism") ) {
                Log.d(TAG,"onPageFinished voe.sx: SEND JAVASCRIPT" ) ;
                _webView.loadUrl("javascript:document.querySelector('.plyr__control.plyr__control--overlaid').click()");
            }

            // These checks are not exclusive. A URL matching several patterns gets each matching
            // script injected.
            if( url.contains("dood") || url.contains("dooood") || url.contains("d0000d") || url.contains("streamdav") ) {
                Log.d(TAG,"onPageFinished doodstream: SEND JAVASCRIPT" ) ;
                _webView.loadUrl("javascript:try {   if( window.document.body.innerText.trim().indexOf('video you are looking for is not found')>=0 || window.document.title == 'Video not found' ) {    AndroidCB.deletedVideo();   } else {   var cpt = 1;  function hideFrames() {    var frames = document.getElementsByTagName('iframe');    for( var i=0; i<frames.length; i++)      frames[i].style.zIndex = '1';  }  function clickPlayButton() {    AndroidCB.logMessage('click play button ' + cpt++);      document.querySelector('.vjs-big-play-button').click();   }  setInterval(function() {     hideFrames();  }, 500);  setTimeout(function() {     clickPlayButton();  }, 1000);  } } catch(e) { AndroidCB.onError(e.message); } ");
            }

            if( url.contains("uqload") ) {
                Log.d(TAG,"onPageFinished uqload: SEND JAVASCRIPT" ) ;
                _webView.loadUrl("javascript:" + "setTimeout(function(){if (document.body.innerText.indexOf('URL was not found on this server')>0) { AndroidCB.deletedVideo() } else { AndroidCB.videoFound(document.querySelector('video').src); }},1000);");
            }

            // Reload the page if no video was detected in time
            _localTimeout.startTimeout( 10000, new Runnable() {
                @Override
                public void run() {
                    // The handler may already have taken this callback when stopTimeout runs. The
                    // flag then keeps a stopped timeout from reloading the page.
                    if( _localTimeout._disabled )
                        return ;

                    _localTimeout.stopTimeout() ;
                    // WebView calls must run on its main looper, so the reload is posted to
                    // _handler rather than run on the timeout's own handler.
                    _handler.post(new Runnable() {
                          @Override
                          public void run() {
                              _webView.loadUrl(url);
                          }
                    });
                }
            } ) ;

            super.onPageFinished(view, url);
        }
    };

    private void initWebView() {

        SSJSI ssjsi = new SSJSI(this._webView, _handler, new SSJSI.SSJSIListener() {
            @Override
            public void setSearchResultUI(String json) {
            }

            @Override
            public void setPlayersMetaUI(String json) {
            }

            @Override
            public void setPlayersLinksUI(String json) {
            }

            @Override
            public void deletedVideo() {
                stopTimeouts() ;
                // JavaScript interface callbacks arrive on a WebView-owned background thread, not
                // the main thread, so WebView calls from here are posted to _handler.
                _handler.post(new Runnable() {
                    @Override
                    public void run() {
                        _webView.loadUrl("about:blank");
                    }
                });
                if( _listener != null )
                    _listener.videoDeleted() ;
            }

            @Override
            public void videoFound(String url) {
                stopTimeouts() ;
                // The blank load and the length task both run on the main thread, and
                // AsyncTask.execute must be called there.
                _handler.post(new Runnable() {
                    @Override
                    public void run() {
                        _webView.loadUrl("about:blank");
                        onVideoFound(url) ;
                    }
                });
            }
        }) ;

        this._webView.getSettings().setSupportMultipleWindows(false);
        this._webView.getSettings().setJavaScriptEnabled(true);
        // Every injected script calls back through this name, so it must stay "AndroidCB".
        this._webView.addJavascriptInterface(ssjsi, "AndroidCB");

    }

    public String getPlayerUrl() {
        return _playerUrl ;
    }

    private boolean isKnownPlayer()
    {
        return isKnownPlayer( _playerUrl ) ;
    }

    private boolean isKnownPlayer(String playerUrl)
    {
        // Matching ignores case. A null URL throws here.
        playerUrl = playerUrl.toLowerCase();

        return playerUrl.contains("evoload") ||
                playerUrl.contains("doodstream") ||
                playerUrl.contains("doods.pro") ||
                playerUrl.contains("d0000d.com") ||
                playerUrl.contains("uqload") ||
                playerUrl.contains("streamdav") ||
                playerUrl.contains("voe.sx") ;
    }

    public boolean videoNeedProxy()
    {
        return videoNeedProxy( _playerUrl );
    }

    public boolean videoNeedProxy(String playerUrl)
    {
        // Unlike isKnownPlayer, this match is case-sensitive.
        return playerUrl.contains("dood") || playerUrl.contains("uqload") ;
    }

    public void cancel()
    {
        stopTimeouts() ;
        _canceled = true;
        _webView.loadUrl("about:blank" );
    }


    private void stopTimeouts()
    {
        _localTimeout.stopTimeout();
        _globalTimeout.stopTimeout();
    }

    private class Timeout {
        private String   _name ;
        private Handler  _timeoutHandler;
        private Runnable _timeoutRunnable;
        public  boolean  _disabled = false ;

        private Timeout( String name ) {
            _name = name ;
        }

        private void startTimeout( long delayMs, Runnable callback ) {
            Log.d(TAG, "starttimeout: " + _name + " value: " + delayMs );
            // Each Timeout keeps at most one pending callback, so starting it again replaces the
            // earlier delay.
            stopTimeout() ;
            _disabled = false ;
            _timeoutRunnable = callback ;
            // new Handler() binds to the calling thread's looper, so startTimeout must be called
            // from a thread that has one, as onPageFinished and unlockVideo are.
            _timeoutHandler = new Handler();
            _timeoutHandler.postDelayed(callback, delayMs);
        }

        private void stopTimeout() {
            Log.d(TAG, "stoptimeout: " + _name + " status: " + _disabled );
            _disabled = true ;
            if( _timeoutHandler != null )
                _timeoutHandler.removeCallbacks(_timeoutRunnable);
        }
    }

}
