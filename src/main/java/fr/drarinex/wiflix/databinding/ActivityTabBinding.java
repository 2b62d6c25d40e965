/*
 * Holds typed references to the views of the activity_tab layout so callers reach them without
 * repeated lookups. Either inflate overload builds the view tree and passes its root to bind,
 * which finds each required child by id and only then calls the private constructor. bind can also
 * be called on a tree that already exists. A missing child stops bind with a NullPointerException
 * naming that id, so any instance that is built has every field set. The object keeps no state
 * beyond these final references, all of which point into the one tree that getRoot returns.
 */
package fr.drarinex.wiflix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import fr.drarinex.wiflix.R;

public final class ActivityTabBinding implements ViewBinding {
  /**
   * Root of the bound tree; it is the same object bind received, cast to CoordinatorLayout.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final AppBarLayout appbar;

  @NonNull
  public final FloatingActionButton fab;

  @NonNull
  public final FragmentContainerView fragmentSearchResult;

  @NonNull
  public final FrameLayout loadingPanel;

  @NonNull
  public final ProgressBar pageLoading;

  @NonNull
  public final TabLayout tabs;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final ViewPager viewPager;

  @NonNull
  public final WebView webView;

  /**
   * Private so that bind, after its null checks, is the only way to build an instance.
   */
  private ActivityTabBinding(@NonNull CoordinatorLayout rootView, @NonNull AppBarLayout appbar,
      @NonNull FloatingActionButton fab, @NonNull FragmentContainerView fragmentSearchResult,
      @NonNull FrameLayout loadingPanel, @NonNull ProgressBar pageLoading, @NonNull TabLayout tabs,
      @NonNull Toolbar toolbar, @NonNull ViewPager viewPager, @NonNull WebView webView) {
    this.rootView = rootView;
    this.appbar = appbar;
    this.fab = fab;
    this.fragmentSearchResult = fragmentSearchResult;
    this.loadingPanel = loadingPanel;
    this.pageLoading = pageLoading;
    this.tabs = tabs;
    this.toolbar = toolbar;
    this.viewPager = viewPager;
    this.webView = webView;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTabBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating with no parent: nothing is attached, and no parent supplies layout
    // params for the root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTabBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false even when attaching, so inflate returns the layout's own root
    // rather than parent, which the cast in bind needs; a given parent still supplies the root's
    // layout params.
    View root = inflater.inflate(R.layout.activity_tab, parent, false);
    // attachToParent true needs a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after the root is attached, so a failed lookup throws with the root already added
    // to parent.
    return bind(root);
  }

  @NonNull
  public static ActivityTabBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // A break anywhere in this block skips the constructor call and lands on the error code below,
    // with id still holding the id tried last.
    missingId: {
      id = R.id.appbar;
      AppBarLayout appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }

      id = R.id.fab;
      FloatingActionButton fab = ViewBindings.findChildViewById(rootView, id);
      if (fab == null) {
        break missingId;
      }

      id = R.id.fragment_searchResult;
      FragmentContainerView fragmentSearchResult = ViewBindings.findChildViewById(rootView, id);
      if (fragmentSearchResult == null) {
        break missingId;
      }

      id = R.id.loadingPanel;
      FrameLayout loadingPanel = ViewBindings.findChildViewById(rootView, id);
      if (loadingPanel == null) {
        break missingId;
      }

      id = R.id.pageLoading;
      ProgressBar pageLoading = ViewBindings.findChildViewById(rootView, id);
      if (pageLoading == null) {
        break missingId;
      }

      id = R.id.tabs;
      TabLayout tabs = ViewBindings.findChildViewById(rootView, id);
      if (tabs == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.view_pager;
      ViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      id = R.id.webView;
      WebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      // The root is cast only after every lookup, so a root of another type fails with
      // ClassCastException only once all nine children were found.
      return new ActivityTabBinding((CoordinatorLayout) rootView, appbar, fab,
          fragmentSearchResult, loadingPanel, pageLoading, tabs, toolbar, viewPager, webView);
    }
    // getResourceName turns the int id into its package:type/entry name; e.g. with appbar present
    // but fab absent, id is R.id.fab and the message ends in ":id/fab".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
