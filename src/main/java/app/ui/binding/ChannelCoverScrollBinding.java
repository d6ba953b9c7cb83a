/*
 * Holds typed references to the seven required children of a channel_cover_scroll layout rooted in
 * a ScrollView. inflate creates the hierarchy, optionally adds it to a parent, then passes it to
 * bind. bind resolves each child id in a fixed order and builds the binding only if every lookup
 * succeeds. A failed lookup ends in a NullPointerException naming the missing id, and a root that
 * is not a ScrollView throws ClassCastException.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sendbird.uikit.widgets.ChannelCoverView;

public final class ChannelCoverScrollBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final AppCompatButton actionButton;

  @NonNull
  public final AppCompatImageView imageView;

  @NonNull
  public final LinearLayout listLayout;

  @NonNull
  public final ChannelCoverView coverView;

  @NonNull
  public final AppCompatTextView titleText;

  @NonNull
  public final AppCompatTextView subtitleText;

  @NonNull
  public final AppCompatTextView footerText;

  private ChannelCoverScrollBinding(@NonNull ScrollView rootView,
      @NonNull AppCompatButton actionButton, @NonNull AppCompatImageView imageView,
      @NonNull LinearLayout listLayout, @NonNull ChannelCoverView coverView,
      @NonNull AppCompatTextView titleText, @NonNull AppCompatTextView subtitleText,
      @NonNull AppCompatTextView footerText) {
    this.rootView = rootView;
    this.actionButton = actionButton;
    this.imageView = imageView;
    this.listLayout = listLayout;
    this.coverView = coverView;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.footerText = footerText;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ChannelCoverScrollBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The third argument stays false, so inflation never attaches by itself. Attaching happens
    // below only on request, and the parent, when given, still supplies layout params for the
    // root.
    View root = inflater.inflate(app.attrs.LayoutIds.channel_cover_scroll, parent, false);
    // A true flag with a null parent fails here, since addView is called on parent directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChannelCoverScrollBinding bind(@NonNull View rootView) {
    // Breaking out of the block reports the id of the first missing child view.
    int id;
    missingId: {
      // Lookups run in the order action_button, scroll_image, list_layout, scroll_cover,
      // scroll_title, scroll_subtitle, scroll_footer, so when several are absent the message names
      // the earliest in that list.
      id = app.attrs.ViewIds.action_button;
      AppCompatButton actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = app.attrs.ViewIds.scroll_image;
      AppCompatImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = app.attrs.ViewIds.list_layout;
      LinearLayout listLayout = ViewBindings.findChildViewById(rootView, id);
      if (listLayout == null) {
        break missingId;
      }

      id = app.attrs.ViewIds.scroll_cover;
      ChannelCoverView coverView = ViewBindings.findChildViewById(rootView, id);
      if (coverView == null) {
        break missingId;
      }

      id = app.attrs.ViewIds.scroll_title;
      AppCompatTextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = app.attrs.ViewIds.scroll_subtitle;
      AppCompatTextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = app.attrs.ViewIds.scroll_footer;
      AppCompatTextView footerText = ViewBindings.findChildViewById(rootView, id);
      if (footerText == null) {
        break missingId;
      }

      // The cast is reached only after all seven children are found, so a non-ScrollView root
      // throws ClassCastException here rather than the missing-view error.
      return new ChannelCoverScrollBinding((ScrollView) rootView, actionButton, imageView,
          listLayout, coverView, titleText, subtitleText, footerText);
    }
    // id still holds the last id tried, which is the one whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
