/*
 * Collects the eight views of one episode_row layout, rooted at a LinearLayout, into final fields.
 * inflate builds a fresh row and hands its root to bind, and bind can also wrap a row view
 * inflated elsewhere. bind resolves each id in turn and builds the instance only when all eight
 * are present; otherwise it throws a NullPointerException naming the first absent id. Nothing is
 * cached, so each bind call returns a new object and repeats all eight lookups.
 */
package fr.drarinex.wiflix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.progressindicator.CircularProgressIndicator;

import fr.drarinex.wiflix.R;

public final class EpisodeRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView episodeTitle;

  @NonNull
  public final ImageView uiDownload;

  @NonNull
  public final ImageView uiDownloadDelete;

  @NonNull
  public final TextView uiDownloadPercent;

  /**
   * This is a Material CircularProgressIndicator, a different type from the ProgressBar in
   * uiHistoryProgress; the layout element must match, or the assignment in bind fails with
   * ClassCastException.
   */
  @NonNull
  public final CircularProgressIndicator uiDownloadProgress;

  @NonNull
  public final ProgressBar uiHistoryProgress;

  @NonNull
  public final ImageView uiPlay;

  @NonNull
  public final ImageView uiViewed;

  private EpisodeRowBinding(@NonNull LinearLayout rootView, @NonNull TextView episodeTitle,
      @NonNull ImageView uiDownload, @NonNull ImageView uiDownloadDelete,
      @NonNull TextView uiDownloadPercent, @NonNull CircularProgressIndicator uiDownloadProgress,
      @NonNull ProgressBar uiHistoryProgress, @NonNull ImageView uiPlay, @NonNull ImageView uiViewed) {
    this.rootView = rootView;
    this.episodeTitle = episodeTitle;
    this.uiDownload = uiDownload;
    this.uiDownloadDelete = uiDownloadDelete;
    this.uiDownloadPercent = uiDownloadPercent;
    this.uiDownloadProgress = uiDownloadProgress;
    this.uiHistoryProgress = uiHistoryProgress;
    this.uiPlay = uiPlay;
    this.uiViewed = uiViewed;
  }

  /**
   * Returns the row's LinearLayout, which is the object bind received.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EpisodeRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EpisodeRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached, so the returned view is the row's LinearLayout even when a parent is
    // given; the parent's layout params still apply, and the row is not added yet.
    View root = inflater.inflate(R.layout.episode_row, parent, false);
    // When attaching, parent must not be null, or addView throws before bind is reached.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EpisodeRowBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // A break here jumps past the constructor call to the name lookup for id.
    missingId: {
      id = R.id.episode_title;
      TextView episodeTitle = ViewBindings.findChildViewById(rootView, id);
      if (episodeTitle == null) {
        break missingId;
      }

      id = R.id.ui_download;
      ImageView uiDownload = ViewBindings.findChildViewById(rootView, id);
      if (uiDownload == null) {
        break missingId;
      }

      id = R.id.ui_download_delete;
      ImageView uiDownloadDelete = ViewBindings.findChildViewById(rootView, id);
      if (uiDownloadDelete == null) {
        break missingId;
      }

      id = R.id.ui_download_percent;
      TextView uiDownloadPercent = ViewBindings.findChildViewById(rootView, id);
      if (uiDownloadPercent == null) {
        break missingId;
      }

      id = R.id.ui_download_progress;
      CircularProgressIndicator uiDownloadProgress = ViewBindings.findChildViewById(rootView, id);
      if (uiDownloadProgress == null) {
        break missingId;
      }

      id = R.id.ui_history_progress;
      ProgressBar uiHistoryProgress = ViewBindings.findChildViewById(rootView, id);
      if (uiHistoryProgress == null) {
        break missingId;
      }

      id = R.id.ui_play;
      ImageView uiPlay = ViewBindings.findChildViewById(rootView, id);
      if (uiPlay == null) {
        break missingId;
      }

      id = R.id.ui_viewed;
      ImageView uiViewed = ViewBindings.findChildViewById(rootView, id);
      if (uiViewed == null) {
        break missingId;
      }

      // The cast requires the row's top element to be a LinearLayout, and it runs only after all
      // eight views were found.
      return new EpisodeRowBinding((LinearLayout) rootView, episodeTitle, uiDownload,
          uiDownloadDelete, uiDownloadPercent, uiDownloadProgress, uiHistoryProgress, uiPlay,
          uiViewed);
    }
    // For example, a row holding episode_title but not ui_download fails on the second lookup, id
    // is R.id.ui_download, and the message ends in ":id/ui_download".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
