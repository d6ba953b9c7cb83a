/*
 * Binds the channel cover footer layout, a LinearLayout root, to typed fields for two image
 * buttons, a cover view, two text views, a divider and a nested footer layout. inflate builds the
 * tree from LayoutIds.channelCoverFooter and passes it to bind. bind resolves each child by ID and
 * throws with the resource name of the first one absent. The buttonContainer field is the root
 * itself rather than a child found by ID. Only the three-argument inflate exists here, so callers
 * always pick the parent and the attach flag.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.attrs.LayoutIds;
import app.attrs.ViewIds;

import com.sendbird.uikit.widgets.ChannelCoverView;

public final class ChannelCoverFooterBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout buttonContainer;

  @NonNull
  public final View divider;

  @NonNull
  public final AppCompatImageButton leftButton;

  @NonNull
  public final ChannelCoverView coverView;

  @NonNull
  public final AppCompatImageButton rightButton;

  @NonNull
  public final AppCompatTextView subtitleText;

  @NonNull
  public final AppCompatTextView titleText;

  @NonNull
  public final LinearLayout footerLayout;

  private ChannelCoverFooterBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout buttonContainer, @NonNull View divider,
      @NonNull AppCompatImageButton leftButton, @NonNull ChannelCoverView coverView,
      @NonNull AppCompatImageButton rightButton, @NonNull AppCompatTextView subtitleText,
      @NonNull AppCompatTextView titleText, @NonNull LinearLayout footerLayout) {
    this.rootView = rootView;
    this.buttonContainer = buttonContainer;
    this.divider = divider;
    this.leftButton = leftButton;
    this.coverView = coverView;
    this.rightButton = rightButton;
    this.subtitleText = subtitleText;
    this.titleText = titleText;
    this.footerLayout = footerLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChannelCoverFooterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets parent for layout params but never attaches; the manual addView below does
    // that, and needs a non-null parent.
    View root = inflater.inflate(LayoutIds.channelCoverFooter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChannelCoverFooterBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first one missing is reported below.
    int id;
    // The lookup order differs from the field and constructor order. When several views are
    // absent, the one reported is the first in this sequence, which starts with
    // ViewIds.headerText.
    missingId: {
      // titleText comes from ViewIds.headerText, divider from ViewIds.separator and coverView from
      // ViewIds.headerCover; field names and ID names do not match one to one.
      id = ViewIds.headerText;
      AppCompatTextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = ViewIds.separator;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = ViewIds.leftButton;
      AppCompatImageButton leftButton = ViewBindings.findChildViewById(rootView, id);
      if (leftButton == null) {
        break missingId;
      }

      id = ViewIds.headerCover;
      ChannelCoverView coverView = ViewBindings.findChildViewById(rootView, id);
      if (coverView == null) {
        break missingId;
      }

      id = ViewIds.rightButton;
      AppCompatImageButton rightButton = ViewBindings.findChildViewById(rootView, id);
      if (rightButton == null) {
        break missingId;
      }

      // No lookup is made for buttonContainer: it is the root cast to LinearLayout, so it and
      // getRoot() return the same object. id is left unchanged here and is reassigned by the next
      // lookup.
      LinearLayout buttonContainer = (LinearLayout) rootView;

      id = ViewIds.subtitleText;
      AppCompatTextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = ViewIds.footerLayout;
      // footerLayout is a nested LinearLayout child, distinct from the root.
      LinearLayout footerLayout = ViewBindings.findChildViewById(rootView, id);
      if (footerLayout == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if the layout root is not a LinearLayout.
      return new ChannelCoverFooterBinding((LinearLayout) rootView, buttonContainer, divider,
          leftButton, coverView, rightButton, subtitleText, titleText, footerLayout);
    }
    // Reached only through a break, so id is the first ID whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
