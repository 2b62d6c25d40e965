/*
 * Binds the fragment_tab layout: a ConstraintLayout root holding section_label, ui_recyclerView
 * and ui_web_adview. Unlike the other fields, constraintLayout is not looked up; bind takes it
 * from the root itself, so it and getRoot return the same object. bind checks the three child ids
 * in that order and throws a NullPointerException with the first absent id's name; otherwise it
 * passes the root twice to the private constructor.
 */
package fr.drarinex.wiflix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fr.drarinex.wiflix.R;

public final class FragmentTabBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Same reference as rootView; bind assigns it from the root, not by a child lookup.
   */
  @NonNull
  public final ConstraintLayout constraintLayout;

  @NonNull
  public final TextView sectionLabel;

  @NonNull
  public final RecyclerView uiRecyclerView;

  @NonNull
  public final WebView uiWebAdview;

  private FragmentTabBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout constraintLayout, @NonNull TextView sectionLabel,
      @NonNull RecyclerView uiRecyclerView, @NonNull WebView uiWebAdview) {
    this.rootView = rootView;
    this.constraintLayout = constraintLayout;
    this.sectionLabel = sectionLabel;
    this.uiRecyclerView = uiRecyclerView;
    this.uiWebAdview = uiWebAdview;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTabBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTabBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached, so the view passed to bind is the ConstraintLayout root even when a
    // parent is given.
    View root = inflater.inflate(R.layout.fragment_tab, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTabBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      // This cast runs before any lookup, so a root that is not a ConstraintLayout fails with
      // ClassCastException even when children are also missing.
      ConstraintLayout constraintLayout = (ConstraintLayout) rootView;

      id = R.id.section_label;
      TextView sectionLabel = ViewBindings.findChildViewById(rootView, id);
      if (sectionLabel == null) {
        break missingId;
      }

      id = R.id.ui_recyclerView;
      RecyclerView uiRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (uiRecyclerView == null) {
        break missingId;
      }

      id = R.id.ui_web_adview;
      WebView uiWebAdview = ViewBindings.findChildViewById(rootView, id);
      if (uiWebAdview == null) {
        break missingId;
      }

      // rootView and constraintLayout are the same view, so passing it twice fills both fields.
      return new FragmentTabBinding((ConstraintLayout) rootView, constraintLayout, sectionLabel,
          uiRecyclerView, uiWebAdview);
    }
    // For example, with section_label present but ui_recyclerView absent, the block breaks on the
    // second check and the message ends in ":id/ui_recyclerView".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
