package fr.drarinex.wiflix.proxy;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * Keeps the local video proxy (MinimalProxy) running for the media screen, which binds to it.
 */
public class ProxyService extends Service {
    private final IBinder _binder = new LocalBinder();
    private final MinimalProxy _proxy = new MinimalProxy();

    public class LocalBinder extends Binder {
        public ProxyService getService() {
            return ProxyService.this;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        start();
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return _binder;
    }

    @Override
    public void onDestroy() {
        stop();
        super.onDestroy();
    }

    public void start() {
        _proxy.start();
    }

    public void stop() {
        _proxy.stop();
    }
}
