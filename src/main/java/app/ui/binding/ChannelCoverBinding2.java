/*
 * Wraps the channel cover layout, a ConstraintLayout root holding a ChannelCoverView and a text
 * view, as typed fields. Callers either use inflate, which builds the tree from
 * LayoutIds.channelCover and hands it to bind, or call bind on a tree they already have. bind
 * resolves each child once, so later code reads fields instead of searching by ID.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.attrs.LayoutIds;
import app.attrs.ViewIds;

import com.sendbird.uikit.widgets.ChannelCoverView;

public final class ChannelCoverBinding2 implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ChannelCoverView coverView;

  @NonNull
  public final AppCompatTextView titleText;

  private ChannelCoverBinding2(@NonNull ConstraintLayout rootView,
      @NonNull ChannelCoverView coverView, @NonNull AppCompatTextView titleText) {
    this.rootView = rootView;
    this.coverView = coverView;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChannelCoverBinding2 inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attaching, so the root gets no layout params from any
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChannelCoverBinding2 inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach forced to false lets the inflater build layout params from the
    // parent without adding the view; the add happens just below and only when asked. With
    // attachToParent true, parent must be non-null.
    View root = inflater.inflate(LayoutIds.channelCover, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChannelCoverBinding2 bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first one missing is reported below.
    int id;
    // id always holds the ID of the latest lookup, so when a break is taken it names the view that
    // was not found.
    missingId: {
      id = ViewIds.coverView;
      ChannelCoverView coverView = ViewBindings.findChildViewById(rootView, id);
      if (coverView == null) {
        break missingId;
      }

      id = ViewIds.labelText;
      // titleText is resolved from ViewIds.labelText; the field name and the ID name differ.
      AppCompatTextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout's root is not a ConstraintLayout.
      return new ChannelCoverBinding2((ConstraintLayout) rootView, coverView, titleText);
    }
    // getResourceName turns the numeric ID into its resource name for the error message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
