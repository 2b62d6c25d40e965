/*
 * Binds the fragment_not_available layout, whose FrameLayout root must hold a Button with id
 * ui_btn_buy. bind makes that single lookup and either returns a binding holding both views or
 * throws a NullPointerException naming ui_btn_buy. Both inflate overloads go through bind.
 */
package fr.drarinex.wiflix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fr.drarinex.wiflix.R;

public final class FragmentNotAvailableBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button uiBtnBuy;

  private FragmentNotAvailableBinding(@NonNull FrameLayout rootView, @NonNull Button uiBtnBuy) {
    this.rootView = rootView;
    this.uiBtnBuy = uiBtnBuy;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentNotAvailableBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentNotAvailableBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the returned view is the FrameLayout root; the addView below does
    // any attaching.
    View root = inflater.inflate(R.layout.fragment_not_available, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentNotAvailableBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.ui_btn_buy;
      Button uiBtnBuy = ViewBindings.findChildViewById(rootView, id);
      if (uiBtnBuy == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a FrameLayout.
      return new FragmentNotAvailableBinding((FrameLayout) rootView, uiBtnBuy);
    }
    // There is only one lookup, so id can only be R.id.ui_btn_buy when this line runs.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
