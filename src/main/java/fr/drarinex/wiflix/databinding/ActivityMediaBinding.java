package fr.drarinex.wiflix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fr.drarinex.wiflix.R;

/**
 * Holds the views of activity_media that MediaActivity uses: toolbar, poster and texts, the
 * hidden web views, the VF and VOSTFR rows and the unlocking progress panel.
 */
public final class ActivityMediaBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView poster;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final Button uiBtnFavorite;

  @NonNull
  public final Button uiBtnSynopsis;

  @NonNull
  public final LinearLayout uiEspisodesVf;

  @NonNull
  public final LinearLayout uiEspisodesVostfr;

  @NonNull
  public final TextView uiNatioDirector;

  @NonNull
  public final Button uiNextLink;

  @NonNull
  public final LinearLayout uiPanelLinks;

  @NonNull
  public final FrameLayout uiPanelLoading;

  @NonNull
  public final Button uiPrevLink;

  @NonNull
  public final Button uiProgressCancel;

  @NonNull
  public final Button uiProgressDebug;

  @NonNull
  public final FrameLayout uiProgressPanel;

  @NonNull
  public final TextView uiProgressPrimary;

  @NonNull
  public final TextView uiProgressSubtitle;

  @NonNull
  public final TextView uiProgressTitle;

  @NonNull
  public final ProgressBar uiProgressbarPrimary;

  @NonNull
  public final TextView uiSynopsis;

  @NonNull
  public final TextView uiTitle;

  @NonNull
  public final WebView uiWebAdview;

  @NonNull
  public final WebView uiWebView;

  @NonNull
  public final TextView uiYearDurationType;

  private ActivityMediaBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView poster,
      @NonNull Toolbar toolbar,
      @NonNull Button uiBtnFavorite,
      @NonNull Button uiBtnSynopsis,
      @NonNull LinearLayout uiEspisodesVf,
      @NonNull LinearLayout uiEspisodesVostfr,
      @NonNull TextView uiNatioDirector,
      @NonNull Button uiNextLink,
      @NonNull LinearLayout uiPanelLinks,
      @NonNull FrameLayout uiPanelLoading,
      @NonNull Button uiPrevLink,
      @NonNull Button uiProgressCancel,
      @NonNull Button uiProgressDebug,
      @NonNull FrameLayout uiProgressPanel,
      @NonNull TextView uiProgressPrimary,
      @NonNull TextView uiProgressSubtitle,
      @NonNull TextView uiProgressTitle,
      @NonNull ProgressBar uiProgressbarPrimary,
      @NonNull TextView uiSynopsis,
      @NonNull TextView uiTitle,
      @NonNull WebView uiWebAdview,
      @NonNull WebView uiWebView,
      @NonNull TextView uiYearDurationType) {
    this.rootView = rootView;
    this.poster = poster;
    this.toolbar = toolbar;
    this.uiBtnFavorite = uiBtnFavorite;
    this.uiBtnSynopsis = uiBtnSynopsis;
    this.uiEspisodesVf = uiEspisodesVf;
    this.uiEspisodesVostfr = uiEspisodesVostfr;
    this.uiNatioDirector = uiNatioDirector;
    this.uiNextLink = uiNextLink;
    this.uiPanelLinks = uiPanelLinks;
    this.uiPanelLoading = uiPanelLoading;
    this.uiPrevLink = uiPrevLink;
    this.uiProgressCancel = uiProgressCancel;
    this.uiProgressDebug = uiProgressDebug;
    this.uiProgressPanel = uiProgressPanel;
    this.uiProgressPrimary = uiProgressPrimary;
    this.uiProgressSubtitle = uiProgressSubtitle;
    this.uiProgressTitle = uiProgressTitle;
    this.uiProgressbarPrimary = uiProgressbarPrimary;
    this.uiSynopsis = uiSynopsis;
    this.uiTitle = uiTitle;
    this.uiWebAdview = uiWebAdview;
    this.uiWebView = uiWebView;
    this.uiYearDurationType = uiYearDurationType;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMediaBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMediaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_media, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMediaBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.poster;
      ImageView poster = ViewBindings.findChildViewById(rootView, id);
      if (poster == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.ui_btn_favorite;
      Button uiBtnFavorite = ViewBindings.findChildViewById(rootView, id);
      if (uiBtnFavorite == null) {
        break missingId;
      }

      id = R.id.ui_btn_synopsis;
      Button uiBtnSynopsis = ViewBindings.findChildViewById(rootView, id);
      if (uiBtnSynopsis == null) {
        break missingId;
      }

      id = R.id.ui_espisodes_vf;
      LinearLayout uiEspisodesVf = ViewBindings.findChildViewById(rootView, id);
      if (uiEspisodesVf == null) {
        break missingId;
      }

      id = R.id.ui_espisodes_vostfr;
      LinearLayout uiEspisodesVostfr = ViewBindings.findChildViewById(rootView, id);
      if (uiEspisodesVostfr == null) {
        break missingId;
      }

      id = R.id.ui_natio_director;
      TextView uiNatioDirector = ViewBindings.findChildViewById(rootView, id);
      if (uiNatioDirector == null) {
        break missingId;
      }

      id = R.id.ui_next_link;
      Button uiNextLink = ViewBindings.findChildViewById(rootView, id);
      if (uiNextLink == null) {
        break missingId;
      }

      id = R.id.ui_panel_links;
      LinearLayout uiPanelLinks = ViewBindings.findChildViewById(rootView, id);
      if (uiPanelLinks == null) {
        break missingId;
      }

      id = R.id.ui_panel_loading;
      FrameLayout uiPanelLoading = ViewBindings.findChildViewById(rootView, id);
      if (uiPanelLoading == null) {
        break missingId;
      }

      id = R.id.ui_prev_link;
      Button uiPrevLink = ViewBindings.findChildViewById(rootView, id);
      if (uiPrevLink == null) {
        break missingId;
      }

      id = R.id.ui_progress_cancel;
      Button uiProgressCancel = ViewBindings.findChildViewById(rootView, id);
      if (uiProgressCancel == null) {
        break missingId;
      }

      id = R.id.ui_progress_debug;
      Button uiProgressDebug = ViewBindings.findChildViewById(rootView, id);
      if (uiProgressDebug == null) {
        break missingId;
      }

      id = R.id.ui_progress_panel;
      FrameLayout uiProgressPanel = ViewBindings.findChildViewById(rootView, id);
      if (uiProgressPanel == null) {
        break missingId;
      }

      id = R.id.ui_progress_primary;
      TextView uiProgressPrimary = ViewBindings.findChildViewById(rootView, id);
      if (uiProgressPrimary == null) {
        break missingId;
      }

      id = R.id.ui_progress_subtitle;
      TextView uiProgressSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (uiProgressSubtitle == null) {
        break missingId;
      }

      id = R.id.ui_progress_title;
      TextView uiProgressTitle = ViewBindings.findChildViewById(rootView, id);
      if (uiProgressTitle == null) {
        break missingId;
      }

      id = R.id.ui_progressbar_primary;
      ProgressBar uiProgressbarPrimary = ViewBindings.findChildViewById(rootView, id);
      if (uiProgressbarPrimary == null) {
        break missingId;
      }

      id = R.id.ui_synopsis;
      TextView uiSynopsis = ViewBindings.findChildViewById(rootView, id);
      if (uiSynopsis == null) {
        break missingId;
      }

      id = R.id.ui_title;
      TextView uiTitle = ViewBindings.findChildViewById(rootView, id);
      if (uiTitle == null) {
        break missingId;
      }

      id = R.id.ui_web_adview;
      WebView uiWebAdview = ViewBindings.findChildViewById(rootView, id);
      if (uiWebAdview == null) {
        break missingId;
      }

      id = R.id.ui_web_view;
      WebView uiWebView = ViewBindings.findChildViewById(rootView, id);
      if (uiWebView == null) {
        break missingId;
      }

      id = R.id.ui_year_duration_type;
      TextView uiYearDurationType = ViewBindings.findChildViewById(rootView, id);
      if (uiYearDurationType == null) {
        break missingId;
      }

      return new ActivityMediaBinding((FrameLayout) rootView, poster,
          toolbar,
          uiBtnFavorite,
          uiBtnSynopsis,
          uiEspisodesVf,
          uiEspisodesVostfr,
          uiNatioDirector,
          uiNextLink,
          uiPanelLinks,
          uiPanelLoading,
          uiPrevLink,
          uiProgressCancel,
          uiProgressDebug,
          uiProgressPanel,
          uiProgressPrimary,
          uiProgressSubtitle,
          uiProgressTitle,
          uiProgressbarPrimary,
          uiSynopsis,
          uiTitle,
          uiWebAdview,
          uiWebView,
          uiYearDurationType);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
