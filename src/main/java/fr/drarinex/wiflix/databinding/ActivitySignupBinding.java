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
 * Holds the views of activity_signup: the e-mail, password and confirmation fields, the sign-up
 * button and the link back to login.
 */
public final class ActivitySignupBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button btnSignup;

  @NonNull
  public final EditText inputEmail;

  @NonNull
  public final EditText inputPassword;

  @NonNull
  public final EditText inputReEnterPassword;

  @NonNull
  public final TextView linkLogin;

  private ActivitySignupBinding(@NonNull ScrollView rootView,
      @NonNull Button btnSignup,
      @NonNull EditText inputEmail,
      @NonNull EditText inputPassword,
      @NonNull EditText inputReEnterPassword,
      @NonNull TextView linkLogin) {
    this.rootView = rootView;
    this.btnSignup = btnSignup;
    this.inputEmail = inputEmail;
    this.inputPassword = inputPassword;
    this.inputReEnterPassword = inputReEnterPassword;
    this.linkLogin = linkLogin;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySignupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySignupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_signup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySignupBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.btn_signup;
      Button btnSignup = ViewBindings.findChildViewById(rootView, id);
      if (btnSignup == null) {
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

      id = R.id.input_reEnterPassword;
      EditText inputReEnterPassword = ViewBindings.findChildViewById(rootView, id);
      if (inputReEnterPassword == null) {
        break missingId;
      }

      id = R.id.link_login;
      TextView linkLogin = ViewBindings.findChildViewById(rootView, id);
      if (linkLogin == null) {
        break missingId;
      }

      return new ActivitySignupBinding((ScrollView) rootView, btnSignup,
          inputEmail,
          inputPassword,
          inputReEnterPassword,
          linkLogin);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
