/*
 * Account creation screen: validates the email and the twice-typed password, then registers
 * through an IdentityProvider. On success it stores the same login preferences as LoginActivity
 * and opens TabActivity. signup disables the button and shows a progress dialog. The listener's
 * signup callbacks then either finish the screen, or show an error and re-enable the button. The
 * other listener callbacks do nothing here.
 */
package fr.drarinex.wiflix.login;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import fr.drarinex.wiflix.R;
import fr.drarinex.wiflix.TabActivity;
import fr.drarinex.wiflix.databinding.ActivitySignupBinding;
import fr.drarinex.wiflix.utils.PrefUtils;

public class SignupActivity extends AppCompatActivity {
	private static final String TAG = "SignupActivity";
	private ActivitySignupBinding binding;


	ProgressDialog progressDialog;

	EditText _emailText;
	EditText _passwordText;
	EditText _reEnterPasswordText;
	Button _signupButton;
	TextView _loginLink;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		binding = ActivitySignupBinding.inflate(getLayoutInflater());
		setContentView(binding.getRoot());

		_emailText = binding.inputEmail;
		_passwordText = binding.inputPassword;
		_reEnterPasswordText = binding.inputReEnterPassword;
		_signupButton = binding.btnSignup;
		_loginLink = binding.linkLogin;

		_signupButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				signup();
			}
		});

		_loginLink.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Opens the login screen with request code 12 and closes this one.
				LoginActivity.startLoginActivity(SignupActivity.this, 12);
				finish();
			}
		});

		_identityProvider= new IdentityProvider();
		_identityProvider.setIdentityListener(new IdentityProvider.IdentityListener() {
			@Override
			public void loginSuccess(final String userid) {

			}

			@Override
			public void loginFailled(final int reason) {

			}

			@Override
			public void signupSuccess(final String userid) {
				// onSignupSuccess finishes the activity, and the dialog is dismissed after it.
				onSignupSuccess(userid);
				progressDialog.dismiss();
			}

			@Override
			public void signupFailed(final int reason) {
				progressDialog.dismiss();
				onSignupFailed();
			}

			@Override
			public void resetPasswordSuccess() {

			}

			@Override
			public void resetPasswordFailled(final int reason) {

			}
		});
	}

	private IdentityProvider _identityProvider;

	public void signup() {
		Log.d(TAG, "Signup");

		if (!validate()) {
			return;
		}

		_signupButton.setEnabled(false);

		progressDialog = new ProgressDialog(SignupActivity.this, R.style.AppTheme_Login_Dark_Dialog);
		progressDialog.setIndeterminate(true);
		progressDialog.setMessage("Creating Account...");
		progressDialog.show();

		_email = _emailText.getText().toString();
		String password = _passwordText.getText().toString();
		// Uses the same Base64 NO_WRAP encoding as login, so the server receives the password in
		// the same form the login screen later sends.
		_identityProvider.register(_email, Base64.encodeToString(password.getBytes(), Base64.NO_WRAP));
	}

	/**
	 * Kept from submit time so that onSignupSuccess saves the email that was registered.
	 */
	String _email;

	public void onSignupSuccess(final String userid) {
		Toast.makeText(getApplicationContext(), "Vous êtes connectés !", Toast.LENGTH_LONG).show();
		setResult(RESULT_OK, null);
		// Marks the session as logged in with the returned userid, exactly as a login does. The
		// userid is empty if the body held none.
		PrefUtils.set(this.getApplication(), "logged", 1);
		PrefUtils.set(this.getApplication(), "email", _email);
		PrefUtils.set(this.getApplication(), "userid", userid);
		Log.d(TAG, "onSignupSuccess: " + userid);

		startActivity(new Intent(this, TabActivity.class));
		finish();
	}


	public void onSignupFailed() {

		new AlertDialog.Builder(this, R.style.AppTheme_Login_Dark_Dialog)
				.setTitle("Echec de création du compte")
				.setMessage("Pour vous connecter à un compte existant, utiliser la page de Login.\n")
				.create()
				.show();
		// Re-enabling lets the user retry after the failure dialog.
		_signupButton.setEnabled(true);
	}

	public boolean validate() {
		boolean valid = true;

		final String email = _emailText.getText().toString();
		final String password = _passwordText.getText().toString();
		String reEnterPassword = _reEnterPasswordText.getText().toString();

		if (email.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
			_emailText.setError("enter a valid email address");
			_emailText.requestFocus();
			return false;
		} else {
			_emailText.setError(null);
		}

		// Only the length is checked: an empty password, or one over 20 characters, is rejected.
		// For example, 21 characters fails while 20 passes.
		if (password.isEmpty() || password.length() > 20) {

			_passwordText.setError("between 1 and 20 alphanumeric characters");
			_passwordText.requestFocus();
			return false;
		} else {
			_passwordText.setError(null);
		}

		// The comparison is exact and case-sensitive, so "abc" against "abc " or "ABC" fails.
		if (!(password.equals(reEnterPassword))) {
			_reEnterPasswordText.setError("Password Do not match");
			_reEnterPasswordText.requestFocus();
			return false;
		} else {
			_reEnterPasswordText.setError(null);
		}
		return valid;
	}
}
