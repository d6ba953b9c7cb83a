/*
 * Wraps an inflated channel_cover_item layout, whose root is a ConstraintLayout, with direct
 * references to its check box, cover view and title text. Both inflate overloads build the views
 * and pass the root to bind. bind looks up each required child by id and throws if one is absent,
 * and it can also be called on a view inflated elsewhere. The container field and getRoot() return
 * the same root object.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sendbird.uikit.widgets.ChannelCoverView;

public final class ChannelCoverItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatCheckBox checkBox;

  @NonNull
  public final ChannelCoverView coverView;

  @NonNull
  public final AppCompatTextView titleText;

  /**
   * Same object as the root; bind assigns the cast root to both fields.
   */
  @NonNull
  public final ConstraintLayout container;

  private ChannelCoverItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatCheckBox checkBox, @NonNull ChannelCoverView coverView,
      @NonNull AppCompatTextView titleText, @NonNull ConstraintLayout container) {
    this.rootView = rootView;
    this.checkBox = checkBox;
    this.coverView = coverView;
    this.titleText = titleText;
    this.container = container;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChannelCoverItemBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root's XML layout params are not applied and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChannelCoverItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so the inflated root, not the parent, comes back for bind.
    // Attaching happens below and needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(app.attrs.LayoutIds.channel_cover_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChannelCoverItemBinding bind(@NonNull View rootView) {
    // Breaking out of the block reports the id of the first missing child view.
    int id;
    missingId: {
      // check_box is looked up before item_cover and name_text, so when several are absent the
      // earliest in that order is named.
      id = app.attrs.ViewIds.check_box;
      AppCompatCheckBox checkBox = ViewBindings.findChildViewById(rootView, id);
      if (checkBox == null) {
        break missingId;
      }

      id = app.attrs.ViewIds.item_cover;
      ChannelCoverView coverView = ViewBindings.findChildViewById(rootView, id);
      if (coverView == null) {
        break missingId;
      }

      id = app.attrs.ViewIds.name_text;
      AppCompatTextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      ConstraintLayout container = (ConstraintLayout) rootView;

      return new ChannelCoverItemBinding((ConstraintLayout) rootView, checkBox, coverView,
          titleText, container);
    }
    // getResourceName turns the numeric id into its full resource name, for example one ending in
    // id/name_text when only the title is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
