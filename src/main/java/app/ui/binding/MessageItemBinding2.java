/*
 * Binds the message item layout to typed fields. Its ConstraintLayout root holds a nested content
 * layout, a Barrier and a Guideline, an image, a MyMessageStatusView, an OpenChannelOgtagView, an
 * AutoLinkTextView and two text views. inflate builds the tree from LayoutIds.messageItem and
 * passes it to bind, which resolves nine children by ID in a fixed order. If one is absent, bind
 * throws with the resource name of the first one missing. Once construction succeeds every field
 * is non-null, so callers need no null checks.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.attrs.LayoutIds;
import app.attrs.ViewIds;

import com.sendbird.uikit.widgets.AutoLinkTextView;
import com.sendbird.uikit.widgets.MyMessageStatusView;
import com.sendbird.uikit.widgets.OpenChannelOgtagView;

public final class MessageItemBinding2 implements ViewBinding {
  /**
   * Private; callers reach the root through getRoot().
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Barrier barrier;

  /**
   * A nested ConstraintLayout found under ViewIds.contentLayout, not the root.
   */
  @NonNull
  public final ConstraintLayout layout;

  @NonNull
  public final Guideline guideline;

  @NonNull
  public final AppCompatImageView imageView;

  @NonNull
  public final MyMessageStatusView messageStatusView;

  @NonNull
  public final OpenChannelOgtagView ogtagView;

  @NonNull
  public final AutoLinkTextView messageText;

  @NonNull
  public final AppCompatTextView senderNameText;

  @NonNull
  public final AppCompatTextView timeText;

  private MessageItemBinding2(@NonNull ConstraintLayout rootView, @NonNull Barrier barrier,
      @NonNull ConstraintLayout layout, @NonNull Guideline guideline,
      @NonNull AppCompatImageView imageView, @NonNull MyMessageStatusView messageStatusView,
      @NonNull OpenChannelOgtagView ogtagView, @NonNull AutoLinkTextView messageText,
      @NonNull AppCompatTextView senderNameText, @NonNull AppCompatTextView timeText) {
    this.rootView = rootView;
    this.barrier = barrier;
    this.layout = layout;
    this.guideline = guideline;
    this.imageView = imageView;
    this.messageStatusView = messageStatusView;
    this.ogtagView = ogtagView;
    this.messageText = messageText;
    this.senderNameText = senderNameText;
    this.timeText = timeText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MessageItemBinding2 inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets parent only for layout params; the addView below attaches and needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(LayoutIds.messageItem, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MessageItemBinding2 bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first one missing is reported below.
    int id;
    // The Barrier and the Guideline are looked up like ordinary views, so the layout must give
    // them these IDs, or bind throws even though they are only layout helpers.
    missingId: {
      // Each id assignment comes before its lookup so that a break leaves id naming the view just
      // missed.
      id = ViewIds.barrier;
      Barrier barrier = ViewBindings.findChildViewById(rootView, id);
      if (barrier == null) {
        break missingId;
      }

      id = ViewIds.contentLayout;
      ConstraintLayout layout = ViewBindings.findChildViewById(rootView, id);
      if (layout == null) {
        break missingId;
      }

      id = ViewIds.guideline;
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      id = ViewIds.imageView;
      AppCompatImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = ViewIds.messageStatusView;
      MyMessageStatusView messageStatusView = ViewBindings.findChildViewById(rootView, id);
      if (messageStatusView == null) {
        break missingId;
      }

      id = ViewIds.ogtagView;
      OpenChannelOgtagView ogtagView = ViewBindings.findChildViewById(rootView, id);
      if (ogtagView == null) {
        break missingId;
      }

      id = ViewIds.messageText;
      AutoLinkTextView messageText = ViewBindings.findChildViewById(rootView, id);
      if (messageText == null) {
        break missingId;
      }

      // senderNameText comes from ViewIds.labelText, the same constant other bindings here use for
      // differently named text fields; only the ID inside this layout matters.
      id = ViewIds.labelText;
      AppCompatTextView senderNameText = ViewBindings.findChildViewById(rootView, id);
      if (senderNameText == null) {
        break missingId;
      }

      id = ViewIds.timeText;
      AppCompatTextView timeText = ViewBindings.findChildViewById(rootView, id);
      if (timeText == null) {
        break missingId;
      }

      // The constructor takes its arguments by position. The root cast throws ClassCastException
      // if the layout root is not a ConstraintLayout.
      return new MessageItemBinding2((ConstraintLayout) rootView, barrier, layout, guideline,
          imageView, messageStatusView, ogtagView, messageText, senderNameText, timeText);
    }
    // Reached only through a break; the error names the first required ID whose lookup returned
    // null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
