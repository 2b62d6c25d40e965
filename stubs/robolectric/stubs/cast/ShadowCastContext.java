/*
 * Stand-in for Google Play services' Cast runtime, which can't run here: a Robolectric shadow that
 * gives each Application one CastContext with a SessionManager and no Cast device. With the
 * other shadows of this folder it is applied to the start and the tests (robolectric.properties).
 */
package stubs.cast;

import android.content.Context;

import androidx.mediarouter.media.MediaRouteSelector;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionProvider;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(CastContext.class)
public class ShadowCastContext {
    private static final Map<Context, CastContext> INSTANCES = new WeakHashMap<>();
    private SessionManager sessionManager;

    @Implementation
    protected static synchronized CastContext getSharedInstance(Context context) {
        Context app = context.getApplicationContext();
        CastContext castContext = INSTANCES.get(app);
        if (castContext == null) {
            castContext = ReflectionHelpers.callConstructor(CastContext.class,
                    ClassParameter.from(Context.class, app),
                    ClassParameter.from(CastOptions.class, null),
                    ClassParameter.from(List.class, null));
            INSTANCES.put(app, castContext);
        }
        return castContext;
    }

    @Implementation
    protected void __constructor__(Context context, CastOptions options, List<SessionProvider> providers) {
        sessionManager = new SessionManager(null, context);
    }

    @Implementation
    protected SessionManager getSessionManager() {
        return sessionManager;
    }

    @Implementation
    protected MediaRouteSelector getMergedSelector() {
        return MediaRouteSelector.EMPTY;
    }
}
