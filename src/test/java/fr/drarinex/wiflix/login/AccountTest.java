/*
 * Robolectric tests of the login and signup screens: each one drives a real activity by filling
 * its fields and clicking its button, then checks field errors, the dialog shown, the next started
 * activity and the values saved through PrefUtils. Signup and login finish asynchronously, so the
 * tests poll with waitFor before they assert. Tests that need an existing account first create one
 * by signing up, with an address that is fresh for each test instance.
 */
package fr.drarinex.wiflix.login;

import static fr.drarinex.wiflix.Host.dialogText;
import static fr.drarinex.wiflix.Host.nextStarted;
import static fr.drarinex.wiflix.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import fr.drarinex.wiflix.AppRunner;
import fr.drarinex.wiflix.TabActivity;
import fr.drarinex.wiflix.utils.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppRunner.class)
public class AccountTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit builds a new instance for each test, and nanoTime makes the address differ each time,
     * so a first signup with it never meets an existing account.
     */
    private final String email = "user" + System.nanoTime() + "@test.fr";

    /**
     * Builds and resumes the activity through setup(), and fills all three fields before the click
     * so validation sees them. It returns the activity so the caller can inspect errors, button
     * state or the next started activity.
     */
    private SignupActivity signup(String mail, String password, String again) {
        SignupActivity activity = Robolectric.buildActivity(SignupActivity.class).setup().get();
        activity._emailText.setText(mail);
        activity._passwordText.setText(password);
        activity._reEnterPasswordText.setText(again);
        activity._signupButton.performClick();
        return activity;
    }

    private LoginActivity login(String mail, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity._emailText.setText(mail);
        activity._passwordText.setText(password);
        activity._loginButton.performClick();
        return activity;
    }

    @Test
    public void signupChecksItsFields() {
        assertEquals("enter a valid email address", signup("nomail", "pw", "pw")._emailText.getError().toString());
        assertEquals("between 1 and 20 alphanumeric characters", signup(email, "", "")._passwordText.getError().toString());
        // Twenty-one characters, one past the upper bound in the message checked above.
        assertNotNull(signup(email, "123456789012345678901", "123456789012345678901")._passwordText.getError());
        assertEquals("Password Do not match", signup(email, "secret", "other")._reEnterPasswordText.getError().toString());
    }

    @Test
    public void signupCreatesTheAccountAndLogsIn() {
        SignupActivity activity = signup(email, "s3cret+/=", "s3cret+/=");
        // Signup completes asynchronously; once the activity is finishing, the started TabActivity
        // and the saved prefs can be checked.
        waitFor(activity::isFinishing);
        assertEquals(TabActivity.class.getName(), nextStarted(activity));
        assertEquals(1, PrefUtils.get(app, "logged", 0));
        assertEquals(email, PrefUtils.get(app, "email", ""));
        assertTrue(PrefUtils.get(app, "userid", "").length() > 0);

        // Same address again, so the account already exists: the dialog points to logging in, and
        // the button is enabled again for another try.
        SignupActivity again = signup(email, "other", "other");
        waitFor(() -> dialogText() != null);
        assertTrue(dialogText().startsWith("Pour vous connecter à un compte existant"));
        assertTrue(again._signupButton.isEnabled());
    }

    @Test
    public void loginChecksItsFields() {
        assertNotNull(login("nomail", "pw")._emailText.getError());
        LoginActivity activity = login(email, "");
        assertEquals("invalid password", activity._passwordText.getError().toString());
        // Invalid fields stop the login before anything is started.
        assertNull(nextStarted(activity));
    }

    @Test
    public void loginRefusesAWrongPasswordAndAcceptsTheRightOne() {
        waitFor(signup(email, "right", "right")::isFinishing);
        // Signup left logged at 1; resetting it lets the refused login show that it stays 0 and
        // the accepted one show that it becomes 1.
        PrefUtils.set(app, "logged", 0);

        LoginActivity refused = login(email, "wrong");
        waitFor(() -> dialogText() != null);
        assertTrue(dialogText().startsWith("Vérifiez votre email et votre mot de passe."));
        assertEquals(0, PrefUtils.get(app, "logged", 0));

        LoginActivity accepted = login(email, "right");
        waitFor(accepted::isFinishing);
        assertEquals(TabActivity.class.getName(), nextStarted(accepted));
        assertEquals(1, PrefUtils.get(app, "logged", 0));
        assertEquals(email, PrefUtils.get(app, "email", ""));
        assertTrue(refused._loginButton.isEnabled());
    }

    @Test
    public void forgotPasswordTellsAKnownFromAnUnknownEmail() {
        waitFor(signup(email, "pw", "pw")::isFinishing);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity._emailText.setText(email);
        activity.findViewById(fr.drarinex.wiflix.R.id.link_forgot_password).performClick();
        // The prefix is part of the wait condition, so the wait ends only on this message and not
        // on just any dialog.
        waitFor(() -> dialogText() != null && dialogText().startsWith("Un email de réinitialisation"));

        // The prefix gives an address that was never signed up.
        activity._emailText.setText("unknown" + email);
        activity.findViewById(fr.drarinex.wiflix.R.id.link_forgot_password).performClick();
        waitFor(() -> dialogText() != null && dialogText().startsWith("Echec de réinitialisation"));
    }

    @Test
    public void linksGoBetweenLoginAndSignup() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login._signupLink.performClick();
        assertEquals(SignupActivity.class.getName(), nextStarted(login));
        SignupActivity signup = Robolectric.buildActivity(SignupActivity.class).setup().get();
        signup._loginLink.performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(signup));
    }
}
