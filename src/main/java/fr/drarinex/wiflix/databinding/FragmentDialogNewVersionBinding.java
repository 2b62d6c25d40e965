/*
 * Wraps the fragment_dialog_new_version layout, a LinearLayout root holding message_icon and
 * synopsis, in two final fields. An inflate overload inflates the layout and calls bind. bind
 * looks up message_icon, then synopsis, and throws a NullPointerException with the resource name
 * of whichever is missing first.
 */
package fr.drarinex.wiflix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fr.drarinex.wiflix.R;

public final class FragmentDialogNewVersionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView messageIcon;

  @NonNull
  public final TextView synopsis;

  private FragmentDialogNewVersionBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView messageIcon, @NonNull TextView synopsis) {
    this.rootView = rootView;
    this.messageIcon = messageIcon;
    this.synopsis = synopsis;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDialogNewVersionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDialogNewVersionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached, so the cast in bind sees the layout's own root rather than parent.
    View root = inflater.inflate(R.layout.fragment_dialog_new_version, parent, false);
    // attachToParent true requires a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDialogNewVersionBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.message_icon;
      ImageView messageIcon = ViewBindings.findChildViewById(rootView, id);
      if (messageIcon == null) {
        break missingId;
      }

      id = R.id.synopsis;
      TextView synopsis = ViewBindings.findChildViewById(rootView, id);
      if (synopsis == null) {
        break missingId;
      }

      // Reached only when both lookups succeed; the root must itself be a LinearLayout or the cast
      // fails.
      return new FragmentDialogNewVersionBinding((LinearLayout) rootView, messageIcon, synopsis);
    }
    // If both views are missing, only message_icon is reported, because it is checked first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
