package fr.drarinex.wiflix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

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
        Intent next = shadowOf(tab.get()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
