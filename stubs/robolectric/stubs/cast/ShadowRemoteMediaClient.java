/*
 * Stand-in for a Cast receiver: records what the app loads and reports a status when asked.
 */
package stubs.cast;

import com.google.android.gms.cast.MediaLoadRequestData;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.api.PendingResult;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(RemoteMediaClient.class)
public class ShadowRemoteMediaClient {
    private final List<RemoteMediaClient.Callback> callbacks = new ArrayList<>();
    private MediaLoadRequestData loaded;

    @Implementation
    protected void __constructor__(com.google.android.gms.cast.internal.zzah channel) {
    }

    /**
     * Only stores the request and returns null, where the library sends it to the receiver and
     * returns a PendingResult.
     */
    @Implementation
    protected PendingResult<RemoteMediaClient.MediaChannelResult> load(MediaLoadRequestData request) {
        loaded = request;
        return null;
    }

    @Implementation
    protected void registerCallback(RemoteMediaClient.Callback callback) {
        callbacks.add(callback);
    }

    @Implementation
    protected void unregisterCallback(RemoteMediaClient.Callback callback) {
        callbacks.remove(callback);
    }

    public MediaLoadRequestData getLoaded() {
        return loaded;
    }

    /** The receiver reports a new status to every registered callback. */
    public void fireStatusUpdated() {
        for (RemoteMediaClient.Callback callback : new ArrayList<>(callbacks)) {
            callback.onStatusUpdated();
        }
    }
}
