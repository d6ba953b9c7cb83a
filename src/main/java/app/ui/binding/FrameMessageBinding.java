/*
 * Binds the frame_message layout, a LinearLayout root containing a FrameLayout, two image views
 * and a text label. bind checks frame, image_left, image_right and label in that order, and for
 * container it reuses the root rather than looking anything up. The resulting object exposes each
 * view as a final field and returns the root from getRoot.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FrameMessageBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout frame;

  @NonNull
  public final AppCompatImageView imageLeft;

  @NonNull
  public final AppCompatImageView imageRight;

  /**
   * Same LinearLayout instance as the root.
   */
  @NonNull
  public final LinearLayout container;

  @NonNull
  public final AppCompatTextView label;

  private FrameMessageBinding(@NonNull LinearLayout rootView, @NonNull FrameLayout frame,
      @NonNull AppCompatImageView imageLeft, @NonNull AppCompatImageView imageRight,
      @NonNull LinearLayout container, @NonNull AppCompatTextView label) {
    this.rootView = rootView;
    this.frame = frame;
    this.imageLeft = imageLeft;
    this.imageRight = imageRight;
    this.container = container;
    this.label = label;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FrameMessageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false; attaching is left to the explicit addView below, which needs a
    // non-null parent.
    View root = inflater.inflate(app.attrs.LayoutIds.frame_message, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FrameMessageBinding bind(@NonNull View rootView) {
    // Breaking out of the block reports the id of the first missing child view.
    int id;
    missingId: {
      id = app.attrs.ViewIds.frame;
      FrameLayout frame = ViewBindings.findChildViewById(rootView, id);
      if (frame == null) {
        break missingId;
      }

      id = app.attrs.ViewIds.image_left;
      AppCompatImageView imageLeft = ViewBindings.findChildViewById(rootView, id);
      if (imageLeft == null) {
        break missingId;
      }

      id = app.attrs.ViewIds.image_right;
      AppCompatImageView imageRight = ViewBindings.findChildViewById(rootView, id);
      if (imageRight == null) {
        break missingId;
      }

      // No lookup and no change to id here, so if label is then missing, the message still names
      // label, not the root.
      LinearLayout container = (LinearLayout) rootView;

      id = app.attrs.ViewIds.label;
      AppCompatTextView label = ViewBindings.findChildViewById(rootView, id);
      if (label == null) {
        break missingId;
      }

      // rootView is cast twice, here for the root field and above for container. The earlier cast
      // already throws ClassCastException for a non-LinearLayout root.
      return new FrameMessageBinding((LinearLayout) rootView, frame, imageLeft, imageRight,
          container, label);
    }
    // Only reached after a break, with id set to the last lookup that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
