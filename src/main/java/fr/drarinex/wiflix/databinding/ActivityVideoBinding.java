/*
 * Gives typed access to the fifteen views that the activity_video layout must contain below its
 * FrameLayout root. Control runs one way: an inflate overload builds the tree, bind checks every
 * id in a fixed order, and the private constructor receives only non-null views. The first id not
 * found ends bind with a NullPointerException carrying that id's resource name, so no partly
 * filled binding is returned. All fields are final and point into the tree that getRoot returns.
 */
package fr.drarinex.wiflix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fr.drarinex.wiflix.R;

public final class ActivityVideoBinding implements ViewBinding {
  /**
   * Same object that bind was given; bind casts it to FrameLayout, so the layout's top element
   * must be one.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * Looked up under ui_brightnessBar; each field name is its id with the underscores removed and
   * the following letter capitalised, e.g. ui_brightnessBar_panel becomes uiBrightnessBarPanel.
   */
  @NonNull
  public final SeekBar uiBrightnessBar;

  @NonNull
  public final FrameLayout uiBrightnessBarPanel;

  @NonNull
  public final FrameLayout uiContent;

  @NonNull
  public final FrameLayout uiControlPanel;

  @NonNull
  public final TextView uiDuration;

  @NonNull
  public final ImageButton uiPlayButton;

  @NonNull
  public final TextView uiPosition;

  @NonNull
  public final ProgressBar uiProgressBar;

  @NonNull
  public final SeekBar uiSeekBar;

  @NonNull
  public final FrameLayout uiSeekPanel;

  @NonNull
  public final TextView uiSeekPosition;

  @NonNull
  public final SeekBar uiSoundbar;

  @NonNull
  public final FrameLayout uiSoundbarPanel;

  @NonNull
  public final VideoView uiVideoView;

  @NonNull
  public final WebView uiWebAdview;

  /**
   * The arguments arrive in the same order as the lookups in bind; the constructor only stores
   * them.
   */
  private ActivityVideoBinding(@NonNull FrameLayout rootView, @NonNull SeekBar uiBrightnessBar,
      @NonNull FrameLayout uiBrightnessBarPanel, @NonNull FrameLayout uiContent,
      @NonNull FrameLayout uiControlPanel, @NonNull TextView uiDuration,
      @NonNull ImageButton uiPlayButton, @NonNull TextView uiPosition,
      @NonNull ProgressBar uiProgressBar, @NonNull SeekBar uiSeekBar,
      @NonNull FrameLayout uiSeekPanel, @NonNull TextView uiSeekPosition,
      @NonNull SeekBar uiSoundbar, @NonNull FrameLayout uiSoundbarPanel,
      @NonNull VideoView uiVideoView, @NonNull WebView uiWebAdview) {
    this.rootView = rootView;
    this.uiBrightnessBar = uiBrightnessBar;
    this.uiBrightnessBarPanel = uiBrightnessBarPanel;
    this.uiContent = uiContent;
    this.uiControlPanel = uiControlPanel;
    this.uiDuration = uiDuration;
    this.uiPlayButton = uiPlayButton;
    this.uiPosition = uiPosition;
    this.uiProgressBar = uiProgressBar;
    this.uiSeekBar = uiSeekBar;
    this.uiSeekPanel = uiSeekPanel;
    this.uiSeekPosition = uiSeekPosition;
    this.uiSoundbar = uiSoundbar;
    this.uiSoundbarPanel = uiSoundbarPanel;
    this.uiVideoView = uiVideoView;
    this.uiWebAdview = uiWebAdview;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityVideoBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, nothing is attached and no parent supplies layout params for the root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityVideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached, so the returned view is the FrameLayout root itself, which bind's cast
    // needs; a non-null parent still supplies its layout params.
    View root = inflater.inflate(R.layout.activity_video, parent, false);
    // If attachToParent is true and parent is null, addView throws a NullPointerException before
    // any binding happens.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs even when the root was just added to parent, so a failed lookup leaves the root
    // attached.
    return bind(root);
  }

  @NonNull
  public static ActivityVideoBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // Every lookup assigns id first, so when a break leaves the block, id names exactly the view
    // that was absent; views already found are discarded as locals.
    missingId: {
      // Ids are tried in this fixed order, so when several views are absent only the first in this
      // sequence is reported.
      id = R.id.ui_brightnessBar;
      SeekBar uiBrightnessBar = ViewBindings.findChildViewById(rootView, id);
      if (uiBrightnessBar == null) {
        break missingId;
      }

      id = R.id.ui_brightnessBar_panel;
      FrameLayout uiBrightnessBarPanel = ViewBindings.findChildViewById(rootView, id);
      if (uiBrightnessBarPanel == null) {
        break missingId;
      }

      id = R.id.ui_content;
      FrameLayout uiContent = ViewBindings.findChildViewById(rootView, id);
      if (uiContent == null) {
        break missingId;
      }

      id = R.id.ui_controlPanel;
      FrameLayout uiControlPanel = ViewBindings.findChildViewById(rootView, id);
      if (uiControlPanel == null) {
        break missingId;
      }

      id = R.id.ui_duration;
      TextView uiDuration = ViewBindings.findChildViewById(rootView, id);
      if (uiDuration == null) {
        break missingId;
      }

      id = R.id.ui_play_button;
      ImageButton uiPlayButton = ViewBindings.findChildViewById(rootView, id);
      if (uiPlayButton == null) {
        break missingId;
      }

      id = R.id.ui_position;
      TextView uiPosition = ViewBindings.findChildViewById(rootView, id);
      if (uiPosition == null) {
        break missingId;
      }

      id = R.id.ui_progressBar;
      ProgressBar uiProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (uiProgressBar == null) {
        break missingId;
      }

      id = R.id.ui_seekBar;
      SeekBar uiSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (uiSeekBar == null) {
        break missingId;
      }

      id = R.id.ui_seekPanel;
      FrameLayout uiSeekPanel = ViewBindings.findChildViewById(rootView, id);
      if (uiSeekPanel == null) {
        break missingId;
      }

      id = R.id.ui_seekPosition;
      TextView uiSeekPosition = ViewBindings.findChildViewById(rootView, id);
      if (uiSeekPosition == null) {
        break missingId;
      }

      id = R.id.ui_soundbar;
      SeekBar uiSoundbar = ViewBindings.findChildViewById(rootView, id);
      if (uiSoundbar == null) {
        break missingId;
      }

      id = R.id.ui_soundbar_panel;
      FrameLayout uiSoundbarPanel = ViewBindings.findChildViewById(rootView, id);
      if (uiSoundbarPanel == null) {
        break missingId;
      }

      id = R.id.ui_videoView;
      // The declared type comes from this assignment; a view under this id that is not a VideoView
      // fails here with ClassCastException, not with the missing-view error.
      VideoView uiVideoView = ViewBindings.findChildViewById(rootView, id);
      if (uiVideoView == null) {
        break missingId;
      }

      id = R.id.ui_web_adview;
      WebView uiWebAdview = ViewBindings.findChildViewById(rootView, id);
      if (uiWebAdview == null) {
        break missingId;
      }

      // The root is cast last, so a top element that is not a FrameLayout fails with
      // ClassCastException after all fifteen checks pass.
      return new ActivityVideoBinding((FrameLayout) rootView, uiBrightnessBar, uiBrightnessBarPanel,
          uiContent, uiControlPanel, uiDuration, uiPlayButton, uiPosition, uiProgressBar,
          uiSeekBar, uiSeekPanel, uiSeekPosition, uiSoundbar, uiSoundbarPanel, uiVideoView,
          uiWebAdview);
    }
    // Reached only through a break; getResourceName resolves the id to its package:id/name form
    // and throws Resources.NotFoundException if those resources do not know the id.
    String missingId = rootView.getResources().getResourceName(id);
    // Example: a layout lacking ui_seekBar but holding the eight views checked before it throws
    // with a message ending in ":id/ui_seekBar".
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
