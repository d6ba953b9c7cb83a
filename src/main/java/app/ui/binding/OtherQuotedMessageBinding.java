/*
 * Binds the quoted-message layout of OtherQuotedMessageBinding to typed fields. Its
 * ConstraintLayout root holds three barriers, a nested content layout, three icons, a divider, a
 * RoundCornerView background, an OtherQuotedMessageView, an EmojiReactionListView and two text
 * views. inflate builds the tree from LayoutIds.otherQuotedMessage and hands it to bind. bind
 * resolves thirteen children by ID in a fixed order and throws with the resource name of the first
 * one absent. The fourteenth field, messageLayout, is not looked up: it is the root itself.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.attrs.LayoutIds;
import app.attrs.ViewIds;

import com.sendbird.uikit.widgets.EmojiReactionListView;
import com.sendbird.uikit.widgets.OtherQuotedMessageView;
import com.sendbird.uikit.widgets.RoundCornerView;

public final class OtherQuotedMessageBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Found under ViewIds.barrier; there is no separate "bottom" ID.
   */
  @NonNull
  public final Barrier bottomBarrier;

  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final AppCompatImageView endIcon;

  @NonNull
  public final View divider;

  @NonNull
  public final AppCompatTextView timeText;

  /**
   * Found under ViewIds.imageView, while startIcon and endIcon have IDs of their own.
   */
  @NonNull
  public final AppCompatImageView leftIcon;

  /**
   * Found under ViewIds.labelText.
   */
  @NonNull
  public final AppCompatTextView messageText;

  /**
   * The root cast to ConstraintLayout, the same object getRoot() returns; contentLayout is a
   * separate nested child.
   */
  @NonNull
  public final ConstraintLayout messageLayout;

  @NonNull
  public final EmojiReactionListView reactionListView;

  @NonNull
  public final Barrier topBarrier;

  @NonNull
  public final AppCompatImageView startIcon;

  @NonNull
  public final RoundCornerView quoteBackground;

  @NonNull
  public final Barrier quoteBarrier;

  @NonNull
  public final OtherQuotedMessageView quotedMessageView;

  private OtherQuotedMessageBinding(@NonNull ConstraintLayout rootView,
      @NonNull Barrier bottomBarrier, @NonNull ConstraintLayout contentLayout,
      @NonNull AppCompatImageView endIcon, @NonNull View divider, @NonNull AppCompatTextView timeText,
      @NonNull AppCompatImageView leftIcon, @NonNull AppCompatTextView messageText,
      @NonNull ConstraintLayout messageLayout, @NonNull EmojiReactionListView reactionListView,
      @NonNull Barrier topBarrier, @NonNull AppCompatImageView startIcon,
      @NonNull RoundCornerView quoteBackground, @NonNull Barrier quoteBarrier,
      @NonNull OtherQuotedMessageView quotedMessageView) {
    this.rootView = rootView;
    this.bottomBarrier = bottomBarrier;
    this.contentLayout = contentLayout;
    this.endIcon = endIcon;
    this.divider = divider;
    this.timeText = timeText;
    this.leftIcon = leftIcon;
    this.messageText = messageText;
    this.messageLayout = messageLayout;
    this.reactionListView = reactionListView;
    this.topBarrier = topBarrier;
    this.startIcon = startIcon;
    this.quoteBackground = quoteBackground;
    this.quoteBarrier = quoteBarrier;
    this.quotedMessageView = quotedMessageView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OtherQuotedMessageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets parent for layout params without attaching; the addView below attaches and
    // needs a non-null parent.
    View root = inflater.inflate(LayoutIds.otherQuotedMessage, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OtherQuotedMessageBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first one missing is reported below.
    int id;
    // The barriers and contentLayout are resolved before the icons and text. For a tree missing
    // both topBarrier and timeText, the break is taken at topBarrier, and its resource name is the
    // one reported.
    missingId: {
      id = ViewIds.barrier;
      Barrier bottomBarrier = ViewBindings.findChildViewById(rootView, id);
      if (bottomBarrier == null) {
        break missingId;
      }

      id = ViewIds.topBarrier;
      Barrier topBarrier = ViewBindings.findChildViewById(rootView, id);
      if (topBarrier == null) {
        break missingId;
      }

      id = ViewIds.contentLayout;
      ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = ViewIds.quoteBarrier;
      Barrier quoteBarrier = ViewBindings.findChildViewById(rootView, id);
      if (quoteBarrier == null) {
        break missingId;
      }

      id = ViewIds.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = ViewIds.imageView;
      AppCompatImageView leftIcon = ViewBindings.findChildViewById(rootView, id);
      if (leftIcon == null) {
        break missingId;
      }

      id = ViewIds.quoteBackground;
      RoundCornerView quoteBackground = ViewBindings.findChildViewById(rootView, id);
      if (quoteBackground == null) {
        break missingId;
      }

      id = ViewIds.startIcon;
      AppCompatImageView startIcon = ViewBindings.findChildViewById(rootView, id);
      if (startIcon == null) {
        break missingId;
      }

      id = ViewIds.endIcon;
      AppCompatImageView endIcon = ViewBindings.findChildViewById(rootView, id);
      if (endIcon == null) {
        break missingId;
      }

      id = ViewIds.quotedMessageView;
      OtherQuotedMessageView quotedMessageView = ViewBindings.findChildViewById(rootView, id);
      if (quotedMessageView == null) {
        break missingId;
      }

      // No lookup for messageLayout: it is the root cast, and id still holds the quotedMessageView
      // ID until the next lookup reassigns it.
      ConstraintLayout messageLayout = (ConstraintLayout) rootView;

      id = ViewIds.reactionListView;
      EmojiReactionListView reactionListView = ViewBindings.findChildViewById(rootView, id);
      if (reactionListView == null) {
        break missingId;
      }

      id = ViewIds.labelText;
      AppCompatTextView messageText = ViewBindings.findChildViewById(rootView, id);
      if (messageText == null) {
        break missingId;
      }

      id = ViewIds.timeText;
      AppCompatTextView timeText = ViewBindings.findChildViewById(rootView, id);
      if (timeText == null) {
        break missingId;
      }

      // Arguments are matched by position, and the order differs from the lookup order. Swapping
      // two of the same type, such as the three Barrier or three AppCompatImageView values, would
      // still compile but would put views in the wrong fields.
      return new OtherQuotedMessageBinding((ConstraintLayout) rootView, bottomBarrier, contentLayout,
          endIcon, divider, timeText, leftIcon, messageText, messageLayout, reactionListView,
          topBarrier, startIcon, quoteBackground, quoteBarrier, quotedMessageView);
    }
    // Reached only by a break; id is the first ID in lookup order that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
