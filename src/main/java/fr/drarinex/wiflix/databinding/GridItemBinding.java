/*
 * Binds one grid_item layout: a RelativeLayout root holding cover_image, position, ui_fav,
 * ui_title and ui_year. Each inflate call yields a new root and a new binding through bind. bind
 * resolves the five ids in that order and throws a NullPointerException naming the first one it
 * cannot find. Once built, the binding's final fields all refer into the one tree that getRoot
 * returns.
 */
package fr.drarinex.wiflix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fr.drarinex.wiflix.R;

public final class GridItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView coverImage;

  /**
   * Typed as TextView, so the layout element with id position must be one, or the assignment in
   * bind throws ClassCastException.
   */
  @NonNull
  public final TextView position;

  @NonNull
  public final ImageView uiFav;

  @NonNull
  public final TextView uiTitle;

  @NonNull
  public final TextView uiYear;

  /**
   * Private; bind calls it only after all five lookups have returned non-null views.
   */
  private GridItemBinding(@NonNull RelativeLayout rootView, @NonNull ImageView coverImage,
      @NonNull TextView position, @NonNull ImageView uiFav, @NonNull TextView uiTitle,
      @NonNull TextView uiYear) {
    this.rootView = rootView;
    this.coverImage = coverImage;
    this.position = position;
    this.uiFav = uiFav;
    this.uiTitle = uiTitle;
    this.uiYear = uiYear;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GridItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GridItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached, so bind receives the RelativeLayout root rather than parent.
    View root = inflater.inflate(R.layout.grid_item, parent, false);
    // addView runs only when asked; a null parent with attachToParent true throws here.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GridItemBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      // Lookups stop at the first gap, so a missing cover_image is reported even if position,
      // ui_fav, ui_title and ui_year are also missing.
      id = R.id.cover_image;
      ImageView coverImage = ViewBindings.findChildViewById(rootView, id);
      if (coverImage == null) {
        break missingId;
      }

      id = R.id.position;
      TextView position = ViewBindings.findChildViewById(rootView, id);
      if (position == null) {
        break missingId;
      }

      id = R.id.ui_fav;
      ImageView uiFav = ViewBindings.findChildViewById(rootView, id);
      if (uiFav == null) {
        break missingId;
      }

      id = R.id.ui_title;
      TextView uiTitle = ViewBindings.findChildViewById(rootView, id);
      if (uiTitle == null) {
        break missingId;
      }

      id = R.id.ui_year;
      TextView uiYear = ViewBindings.findChildViewById(rootView, id);
      if (uiYear == null) {
        break missingId;
      }

      // The root is cast last, so a layout whose top element is not a RelativeLayout fails with
      // ClassCastException, not with the missing-view message.
      return new GridItemBinding((RelativeLayout) rootView, coverImage, position, uiFav, uiTitle,
          uiYear);
    }
    // getResourceName gives the package:id/name form; e.g. when only ui_year is absent, the
    // message ends in ":id/ui_year".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
