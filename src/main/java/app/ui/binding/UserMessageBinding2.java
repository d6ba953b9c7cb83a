/*
 * Wraps the user_message2 layout, a ConstraintLayout root with a nested content layout, a
 * guideline, left and right icons, a status view and three text views. inflate builds the views
 * and calls bind. bind fetches the eight children in a fixed order and only then constructs the
 * binding, so a returned instance always has every field set. It uses several of the same ids as
 * FileMessageBinding2 (content_layout, guideline, icon_right, status_view, name_text,
 * message_text) but also needs icon_left and time_text.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sendbird.uikit.widgets.MyMessageStatusView;

public final class UserMessageBinding2 implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final Guideline guideline;

  @NonNull
  public final AppCompatImageView iconLeft;

  @NonNull
  public final AppCompatImageView iconRight;

  @NonNull
  public final MyMessageStatusView statusView;

  @NonNull
  public final AppCompatTextView timeText;

  @NonNull
  public final AppCompatTextView nameText;

  @NonNull
  public final AppCompatTextView messageText;

  private UserMessageBinding2(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout contentLayout, @NonNull Guideline guideline,
      @NonNull AppCompatImageView iconLeft, @NonNull AppCompatImageView iconRight,
      @NonNull MyMessageStatusView statusView, @NonNull AppCompatTextView timeText,
      @NonNull AppCompatTextView nameText, @NonNull AppCompatTextView messageText) {
    this.rootView = rootView;
    this.contentLayout = contentLayout;
    this.guideline = guideline;
    this.iconLeft = iconLeft;
    this.iconRight = iconRight;
    this.statusView = statusView;
    this.timeText = timeText;
    this.nameText = nameText;
    this.messageText = messageText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UserMessageBinding2 inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached, so bind receives the layout root itself; parent, when given, supplies
    // its layout params.
    View root = inflater.inflate(app.attrs.LayoutIds.user_message2, parent, false);
    // attachToParent true with a null parent fails at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UserMessageBinding2 bind(@NonNull View rootView) {
    // Breaking out of the block reports the id of the first missing child view.
    int id;
    missingId: {
      // Checks run content_layout, guideline, icon_left, icon_right, status_view, time_text,
      // name_text, message_text, and the first null ends the block.
      id = app.attrs.ViewIds.content_layout;
      ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = app.attrs.ViewIds.guideline;
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      // Unlike FileMessageBinding2, both icon ids must exist here.
      id = app.attrs.ViewIds.icon_left;
      AppCompatImageView iconLeft = ViewBindings.findChildViewById(rootView, id);
      if (iconLeft == null) {
        break missingId;
      }

      id = app.attrs.ViewIds.icon_right;
      AppCompatImageView iconRight = ViewBindings.findChildViewById(rootView, id);
      if (iconRight == null) {
        break missingId;
      }

      id = app.attrs.ViewIds.status_view;
      MyMessageStatusView statusView = ViewBindings.findChildViewById(rootView, id);
      if (statusView == null) {
        break missingId;
      }

      id = app.attrs.ViewIds.time_text;
      AppCompatTextView timeText = ViewBindings.findChildViewById(rootView, id);
      if (timeText == null) {
        break missingId;
      }

      id = app.attrs.ViewIds.name_text;
      AppCompatTextView nameText = ViewBindings.findChildViewById(rootView, id);
      if (nameText == null) {
        break missingId;
      }

      id = app.attrs.ViewIds.message_text;
      AppCompatTextView messageText = ViewBindings.findChildViewById(rootView, id);
      if (messageText == null) {
        break missingId;
      }

      // All eight lookups have succeeded; a root that is not a ConstraintLayout throws
      // ClassCastException at this cast.
      return new UserMessageBinding2((ConstraintLayout) rootView, contentLayout, guideline,
          iconLeft, iconRight, statusView, timeText, nameText, messageText);
    }
    // Example: a layout that has everything but time_text reports time_text, since id was set to
    // it just before its lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
