/*
 * Stand-in for Google Play services' Cast runtime: a Cast session whose receiver is a recording
 * RemoteMediaClient.
 */
package stubs.cast;

import android.content.Context;

import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(CastSession.class)
public class ShadowCastSession extends ShadowSession {
    private RemoteMediaClient remoteMediaClient;

    /**
     * Unlike the library's constructor, this one ignores all its arguments, so the session keeps
     * no context, options or router.
     */
    @Implementation
    protected void __constructor__(Context context, String category, String sessionId, CastOptions options,
            com.google.android.gms.internal.cast.zzq router, com.google.android.gms.cast.framework.media.internal.zzk notifications) {
    }

    @Implementation
    protected RemoteMediaClient getRemoteMediaClient() {
        if (remoteMediaClient == null) {
            remoteMediaClient = ReflectionHelpers.callConstructor(RemoteMediaClient.class,
                    ClassParameter.from(com.google.android.gms.cast.internal.zzah.class, null));
        }
        return remoteMediaClient;
    }
}
