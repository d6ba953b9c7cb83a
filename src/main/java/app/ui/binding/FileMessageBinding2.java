/*
 * Gives typed access to the nine required children of the file_message2 layout, which has a
 * ConstraintLayout root. The children are a nested content layout, a guideline, a status view, a
 * round-corner view, two image views and two text views. inflate delegates to bind, and bind
 * resolves the children in field order, stopping at the first missing one. Several field names
 * differ from the ids they come from, so layout edits should be matched against the ids in bind,
 * not the field names.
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
import com.sendbird.uikit.widgets.RoundCornerView;

public final class FileMessageBinding2 implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout content;

  @NonNull
  public final Guideline guideline;

  /**
   * Filled from the icon_right id.
   */
  @NonNull
  public final AppCompatImageView avatarImage;

  @NonNull
  public final MyMessageStatusView statusView;

  @NonNull
  public final RoundCornerView cornerView;

  @NonNull
  public final AppCompatImageView imageOne;

  @NonNull
  public final AppCompatImageView imageTwo;

  /**
   * Filled from the name_text id; textTwo comes from message_text.
   */
  @NonNull
  public final AppCompatTextView textOne;

  @NonNull
  public final AppCompatTextView textTwo;

  private FileMessageBinding2(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout content, @NonNull Guideline guideline,
      @NonNull AppCompatImageView avatarImage, @NonNull MyMessageStatusView statusView,
      @NonNull RoundCornerView cornerView, @NonNull AppCompatImageView imageOne,
      @NonNull AppCompatImageView imageTwo, @NonNull AppCompatTextView textOne,
      @NonNull AppCompatTextView textTwo) {
    this.rootView = rootView;
    this.content = content;
    this.guideline = guideline;
    this.avatarImage = avatarImage;
    this.statusView = statusView;
    this.cornerView = cornerView;
    this.imageOne = imageOne;
    this.imageTwo = imageTwo;
    this.textOne = textOne;
    this.textTwo = textTwo;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FileMessageBinding2 inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching, so the root, not the parent, is the view handed to bind; a
    // non-null parent still supplies layout params.
    View root = inflater.inflate(app.attrs.LayoutIds.file_message2, parent, false);
    // Requires a non-null parent when true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FileMessageBinding2 bind(@NonNull View rootView) {
    // Breaking out of the block reports the id of the first missing child view.
    int id;
    missingId: {
      // content_layout is checked first, so a layout missing both it and message_text reports
      // content_layout.
      id = app.attrs.ViewIds.content_layout;
      ConstraintLayout content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = app.attrs.ViewIds.guideline;
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      // icon_right is the only icon id looked up in this layout.
      id = app.attrs.ViewIds.icon_right;
      AppCompatImageView avatarImage = ViewBindings.findChildViewById(rootView, id);
      if (avatarImage == null) {
        break missingId;
      }

      id = app.attrs.ViewIds.status_view;
      MyMessageStatusView statusView = ViewBindings.findChildViewById(rootView, id);
      if (statusView == null) {
        break missingId;
      }

      id = app.attrs.ViewIds.corner_view;
      RoundCornerView cornerView = ViewBindings.findChildViewById(rootView, id);
      if (cornerView == null) {
        break missingId;
      }

      id = app.attrs.ViewIds.image_one;
      AppCompatImageView imageOne = ViewBindings.findChildViewById(rootView, id);
      if (imageOne == null) {
        break missingId;
      }

      id = app.attrs.ViewIds.image_two;
      AppCompatImageView imageTwo = ViewBindings.findChildViewById(rootView, id);
      if (imageTwo == null) {
        break missingId;
      }

      id = app.attrs.ViewIds.name_text;
      AppCompatTextView textOne = ViewBindings.findChildViewById(rootView, id);
      if (textOne == null) {
        break missingId;
      }

      id = app.attrs.ViewIds.message_text;
      AppCompatTextView textTwo = ViewBindings.findChildViewById(rootView, id);
      if (textTwo == null) {
        break missingId;
      }

      // Every local is non-null by this point; a root that is not a ConstraintLayout throws
      // ClassCastException at the cast.
      return new FileMessageBinding2((ConstraintLayout) rootView, content, guideline, avatarImage,
          statusView, cornerView, imageOne, imageTwo, textOne, textTwo);
    }
    // getResourceName throws Resources.NotFoundException if the id is not a known resource, so
    // that case surfaces instead of the NullPointerException below.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
