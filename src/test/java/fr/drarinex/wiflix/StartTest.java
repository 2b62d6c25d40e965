/*
 * Checks that the tab screen, started with no account stored, hands straight over to the login
 * screen, which must be the next activity it starts.
 */
package fr.drarinex.wiflix;

import static org.junit.Assert.assertEquals;

import fr.drarinex.wiflix.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

@RunWith(AppRunner.class)
public class StartTest {
    @Test
    public void startWithNoAccountOpensLogin() {
        ActivityController<TabActivity> tab = Robolectric.buildActivity(TabActivity.class).setup();
        assertEquals(LoginActivity.class.getName(), Host.nextStarted(tab.get()));
    }
}
