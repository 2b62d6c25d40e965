/*
 * Stand-in for Google Play services' Cast runtime: a session built without the missing module.
 */
package stubs.cast;

import android.content.Context;

import com.google.android.gms.cast.framework.Session;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Session.class)
public class ShadowSession {
    @Implementation
    protected void __constructor__(Context context, String category, String sessionId) {
    }
}
