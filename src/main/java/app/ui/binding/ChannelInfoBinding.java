/*
 * Binds the channel_info layout, a LinearLayout root holding a cover view, two plain View dividers
 * and three text views, into one object with final public fields. The static inflate method
 * creates the views and delegates to bind. bind resolves every child id and refuses to build a
 * partial binding, so callers read the fields directly instead of calling findViewById.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sendbird.uikit.widgets.ChannelCoverView;

public final class ChannelInfoBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ChannelCoverView coverView;

  /**
   * Typed only as View, so any view class placed under the top_divider id satisfies bind.
   */
  @NonNull
  public final View topDivider;

  @NonNull
  public final View bottomDivider;

  @NonNull
  public final AppCompatTextView titleText;

  @NonNull
  public final AppCompatTextView subtitleText;

  @NonNull
  public final AppCompatTextView footerText;

  private ChannelInfoBinding(@NonNull LinearLayout rootView, @NonNull ChannelCoverView coverView,
      @NonNull View topDivider, @NonNull View bottomDivider, @NonNull AppCompatTextView titleText,
      @NonNull AppCompatTextView subtitleText, @NonNull AppCompatTextView footerText) {
    this.rootView = rootView;
    this.coverView = coverView;
    this.topDivider = topDivider;
    this.bottomDivider = bottomDivider;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.footerText = footerText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChannelInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater build layout params from parent
    // while returning the inflated root itself, which bind needs as rootView.
    View root = inflater.inflate(app.attrs.LayoutIds.channel_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChannelInfoBinding bind(@NonNull View rootView) {
    // Breaking out of the block reports the id of the first missing child view.
    int id;
    missingId: {
      // Checked first, so if info_cover is missing the exception names it even when later ids are
      // missing too.
      id = app.attrs.ViewIds.info_cover;
      ChannelCoverView coverView = ViewBindings.findChildViewById(rootView, id);
      if (coverView == null) {
        break missingId;
      }

      // Assigned to View, so any view found under this id is accepted. For the typed fields, a
      // found view of another class would raise ClassCastException at assignment instead of the
      // missing-view error.
      id = app.attrs.ViewIds.top_divider;
      View topDivider = ViewBindings.findChildViewById(rootView, id);
      if (topDivider == null) {
        break missingId;
      }

      id = app.attrs.ViewIds.bottom_divider;
      View bottomDivider = ViewBindings.findChildViewById(rootView, id);
      if (bottomDivider == null) {
        break missingId;
      }

      id = app.attrs.ViewIds.info_title;
      AppCompatTextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = app.attrs.ViewIds.info_subtitle;
      AppCompatTextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = app.attrs.ViewIds.info_footer;
      AppCompatTextView footerText = ViewBindings.findChildViewById(rootView, id);
      if (footerText == null) {
        break missingId;
      }

      return new ChannelInfoBinding((LinearLayout) rootView, coverView, topDivider, bottomDivider,
          titleText, subtitleText, footerText);
    }
    // Example: if info_subtitle is the first absent id, the message is the prefix followed by the
    // full resource name for info_subtitle.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
