/*
 * Stand-in for Google Play services' Cast runtime: no Cast session unless a test opens one.
 */
package stubs.cast;

import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(SessionManager.class)
public class ShadowSessionManager {
    private CastSession session;

    /** Opens (or, with null, closes) the session that the app sees. */
    public void setCurrentCastSession(CastSession session) {
        this.session = session;
    }

    @Implementation
    protected Session getCurrentSession() {
        return session;
    }

    @Implementation
    protected CastSession getCurrentCastSession() {
        return session;
    }

    /** No device here starts or ends sessions, so listeners hear nothing. */
    @Implementation
    protected <T extends Session> void addSessionManagerListener(SessionManagerListener<T> listener, Class<T> type) {
    }

    @Implementation
    protected <T extends Session> void removeSessionManagerListener(SessionManagerListener<T> listener, Class type) {
    }
}
