/*
 * Stand-in for Google Play services' Cast runtime, which can't run here: a Robolectric shadow that
 * gives each Application one CastContext, with the options of the manifest's provider, a
 * SessionManager and no Cast device. With the
 * other shadows of this folder it is applied to the start and the tests (robolectric.properties).
 */
package stubs.cast;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import androidx.mediarouter.media.MediaRouteSelector;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;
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
    private CastOptions options;

    @Implementation
    protected static synchronized CastContext getSharedInstance(Context context) {
        Context app = context.getApplicationContext();
        CastContext castContext = INSTANCES.get(app);
        if (castContext == null) {
            // the options come from the provider that the manifest names, as in the real library
            CastOptions options;
            try {
                ApplicationInfo info = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
                String provider = info.metaData.getString("com.google.android.gms.cast.framework.OPTIONS_PROVIDER_CLASS_NAME");
                options = ((OptionsProvider) Class.forName(provider).getDeclaredConstructor().newInstance()).getCastOptions(app);
            } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
                throw new IllegalStateException(e);
            }
            castContext = ReflectionHelpers.callConstructor(CastContext.class,
                    ClassParameter.from(Context.class, app),
                    ClassParameter.from(CastOptions.class, options),
                    ClassParameter.from(List.class, null));
            INSTANCES.put(app, castContext);
        }
        return castContext;
    }

    @Implementation
    protected void __constructor__(Context context, CastOptions options, List<SessionProvider> providers) {
        this.options = options;
        sessionManager = new SessionManager(null, context);
    }

    @Implementation
    protected CastOptions getCastOptions() {
        return options;
    }

    @Implementation
    protected SessionManager getSessionManager() {
        return sessionManager;
    }

    /**
     * Always empty, so no media route matches; the real CastContext gives a selector for Cast
     * devices.
     */
    @Implementation
    protected MediaRouteSelector getMergedSelector() {
        return MediaRouteSelector.EMPTY;
    }
}
