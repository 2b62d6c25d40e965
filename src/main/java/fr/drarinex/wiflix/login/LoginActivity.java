/*
 * Login screen: checks the email and password, sends them through an IdentityProvider and, on
 * success, saves the login state and opens TabActivity. The listener set in onCreate receives task
 * results. It hands login results to onLoginSuccess or onLoginFailed through a main-looper
 * Handler, while reset results show an alert. The progressDialog field is shared by the login and
 * password-reset flows, so each result callback dismisses whichever dialog was shown last. The
 * login button stays disabled from a valid submit until a failure re-enables it; success closes
 * the activity instead.
 */
package fr.drarinex.wiflix.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import fr.drarinex.wiflix.R;
import fr.drarinex.wiflix.TabActivity;
import fr.drarinex.wiflix.api.FunctionsApi;
import fr.drarinex.wiflix.databinding.ActivityLoginBinding;
import fr.drarinex.wiflix.utils.PrefUtils;

/**
 * Activité pour la connexion de l'utilisateur. L'authentification s'effectue par
 * couple {email, password}.
 */
public class LoginActivity extends AppCompatActivity {

	private ActivityLoginBinding binding;

	private static final String TAG = "LoginActivity";
	/**
	 * Created anew by login and onForgotPasswordClick, and dismissed by the listener callbacks. It
	 * is null until one of them runs.
	 */
	ProgressDialog progressDialog;

	/**
	 * Starts this screen for a result; code is the request code the parent receives back.
	 */
	public static void startLoginActivity(final Activity parent, final int code) {
		parent.startActivityForResult(new Intent(parent, LoginActivity.class), code);
	}

	private Handler _handler;
	IdentityProvider _identityProvider;

	EditText _emailText;
	EditText _passwordText;
	Button _loginButton;
	TextView _signupLink;

	/**
	 * Saved at submit time so that onLoginSuccess stores the same email that was sent.
	 */
	String _email;
	String _password;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		binding = ActivityLoginBinding.inflate(getLayoutInflater());
		setContentView(binding.getRoot());

		_emailText = binding.inputEmail;
		_passwordText = binding.inputPassword;
		_loginButton = binding.btnLogin;
		_signupLink = binding.linkSignup;

		_handler = new Handler(getMainLooper());

		_identityProvider= new IdentityProvider();
		// Callbacks arrive from the tasks' onPostExecute; signup results are ignored on this
		// screen.
		_identityProvider.setIdentityListener(new IdentityProvider.IdentityListener() {
			@Override
			public void loginSuccess(final String userId) {
				_handler.post(new Runnable() {
					@Override
					public void run() {
						progressDialog.dismiss();
						onLoginSuccess(userId);
					}
				});
			}

			@Override
			public void loginFailled(final int reason) {
				_handler.post(new Runnable() {
					@Override
					public void run() {
						progressDialog.dismiss();
						onLoginFailed();
					}
				});
			}

			@Override
			public void signupSuccess(final String userId) {

			}

			@Override
			public void signupFailed(final int reason) {

			}

			@Override
			public void resetPasswordSuccess() {
				// Dismisses the dialog shown by onForgotPasswordClick and shows the confirmation
				// directly, without going through the Handler.
				progressDialog.dismiss();
				alert("Un email de réinitialisation du mot de passe à été envoyé à l'adresse indiquée");
			}

			@Override
			public void resetPasswordFailled(final int reason) {
				progressDialog.dismiss();
				alertUI("Echec de réinitialisation du mot de passe, veuillez ré-essayer dans quelques instants.");
			}
		});

		_loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				login();
			}
		});

		_signupLink.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Start the Signup activity
				final Intent intent = new Intent(getApplicationContext(), SignupActivity.class);
				startActivity(intent);
				finish();
			}
		});
		binding.linkForgotPassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onForgotPasswordClick(view);
			}
		});

		new FunctionsApi().wakeUp();
	}

	public void login() {
		Log.d(TAG, "Login");

		hideSIP();

		// An invalid form returns before the button is disabled, so the user can correct it and
		// press again.
		if (!validate()) {
			return;
		}

		_loginButton.setEnabled(false);

		progressDialog = new ProgressDialog(LoginActivity.this, R.style.AppTheme_Login_Dark_Dialog);
		progressDialog.setIndeterminate(true);
		progressDialog.setMessage("Autentification...");
		progressDialog.show();

		_email = _emailText.getText().toString();
		_password = _passwordText.getText().toString();
		// The password is Base64-encoded with NO_WRAP, so no line break is added, before the
		// provider URL-encodes it into the form. For "pw" the value is cHc=, which becomes cHc%3D
		// in the body.
		_identityProvider.login(_email, Base64.encodeToString(_password.getBytes(), Base64.NO_WRAP));
	}

	void hideSIP() {
		// Check if no view has focus:
		final View view = this.getCurrentFocus();
		if (view!= null) {
			final InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	@Override
	public void onBackPressed() {
		// send the app to the background instead of going back
		moveTaskToBack(true);
	}

	@SuppressLint("NewApi")
	public void onLoginSuccess(final String userId) {
		// The result is set before finish, so a caller that used startLoginActivity receives
		// RESULT_OK.
		setResult(Activity.RESULT_OK, null);

		// These three preference entries record the session. userId may be empty when the response
		// body held no userid.
		PrefUtils.set(this.getApplication(), "logged", 1);
		PrefUtils.set(this.getApplication(), "email", _email);
		PrefUtils.set(this.getApplication(), "userid", userId);
		Log.d(TAG, "onLoginSuccess: " + userId);

		Toast.makeText(getApplicationContext(), "Vous êtes connectés !", Toast.LENGTH_LONG).show();
		startActivity(new Intent(this, TabActivity.class));
		finish();
	}

	public void onLoginFailed() {
		new AlertDialog.Builder(this)
			.setTitle("Echec de connexion")
			.setMessage("Vérifiez votre email et votre mot de passe.\n\n" +
					"Si vous n'avez pas de compte utilisez la page création de compte !\n\n" +
					"Si vous avez oublié votre mote de passe, cliquez sur le lien Mot de passe oublié")
			.create()
			.show();
		// Re-enabling here is the only way back to a usable login button after a failed attempt.
		_loginButton.setEnabled(true);
	}

	/**
	 * Posts the alert to the main looper, so it is shown on the UI thread whichever thread calls
	 * it.
	 */
	private void alertUI(final String message) {
		//show the alert message to user from ui thread
		Handler handler = new Handler(getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				alert(message);
			}
		});
	}
	private void alert(String reason) {
		new AlertDialog.Builder(this)
			.setMessage(reason)
			.create().show();
	}

	/**
	 * Checks the fields in order and stops at the first bad one, which gets the error text and the
	 * focus. Each field that passes has its error cleared. For example, an empty email returns
	 * false at once, and the password is not checked.
	 */
	public boolean validate() {
		boolean valid = true;

		final String email = _emailText.getText().toString();
		final String password = _passwordText.getText().toString();

		if (email.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
			_emailText.setError("enter a valid email address");
			_emailText.requestFocus();
			return false;
		} else {
			_emailText.setError(null);
		}

		if (password.isEmpty()) {
			_passwordText.setError("invalid password");
			_passwordText.requestFocus();
			return false;
		} else {
			_passwordText.setError(null);
		}
		return valid;
	}

	public void onForgotPasswordClick(View v) {
		final String email= _emailText.getText().toString();
		if (email.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
			// An invalid email only shows the error text; focus is not moved and no request is
			// sent.
			_emailText.setError("Veuillez saisir un email valide !\"");

		} else{
			progressDialog = new ProgressDialog(LoginActivity.this, R.style.AppTheme_Login_Dark_Dialog);
			progressDialog.setIndeterminate(true);
			progressDialog.setMessage("Demande de réinitialisation de mot de passe...");
			progressDialog.show();

			_emailText.setError(null);

			// The outcome comes back through resetPasswordSuccess or resetPasswordFailled, which
			// dismiss this dialog.
			_identityProvider.resetPassword(email);

		}
	}
}
