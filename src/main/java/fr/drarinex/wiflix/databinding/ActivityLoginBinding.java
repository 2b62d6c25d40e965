package fr.drarinex.wiflix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fr.drarinex.wiflix.R;

/**
 * Holds the views of activity_login: the e-mail and password fields, the login button and the
 * sign-up and forgotten-password links.
 */
public final class ActivityLoginBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button btnLogin;

  @NonNull
  public final EditText inputEmail;

  @NonNull
  public final EditText inputPassword;

  @NonNull
  public final TextView linkForgotPassword;

  @NonNull
  public final TextView linkSignup;

  private ActivityLoginBinding(@NonNull ScrollView rootView,
      @NonNull Button btnLogin,
      @NonNull EditText inputEmail,
      @NonNull EditText inputPassword,
      @NonNull TextView linkForgotPassword,
      @NonNull TextView linkSignup) {
    this.rootView = rootView;
    this.btnLogin = btnLogin;
    this.inputEmail = inputEmail;
    this.inputPassword = inputPassword;
    this.linkForgotPassword = linkForgotPassword;
    this.linkSignup = linkSignup;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLoginBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.btn_login;
      Button btnLogin = ViewBindings.findChildViewById(rootView, id);
      if (btnLogin == null) {
        break missingId;
      }

      id = R.id.input_email;
      EditText inputEmail = ViewBindings.findChildViewById(rootView, id);
      if (inputEmail == null) {
        break missingId;
      }

      id = R.id.input_password;
      EditText inputPassword = ViewBindings.findChildViewById(rootView, id);
      if (inputPassword == null) {
        break missingId;
      }

      id = R.id.link_forgot_password;
      TextView linkForgotPassword = ViewBindings.findChildViewById(rootView, id);
      if (linkForgotPassword == null) {
        break missingId;
      }

      id = R.id.link_signup;
      TextView linkSignup = ViewBindings.findChildViewById(rootView, id);
      if (linkSignup == null) {
        break missingId;
      }

      return new ActivityLoginBinding((ScrollView) rootView, btnLogin,
          inputEmail,
          inputPassword,
          linkForgotPassword,
          linkSignup);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
