/*
 * Gives direct references to a round-corner view and three text views inside the round_corner_text
 * layout, rooted in a ConstraintLayout. Callers either inflate, which builds the views and runs
 * bind, or call bind on an existing view. Either way, bind looks up each id, and any missing child
 * aborts with a NullPointerException naming that id rather than yielding a partial object.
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

import com.sendbird.uikit.widgets.RoundCornerView;

public final class RoundCornerTextBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RoundCornerView cornerView;

  @NonNull
  public final AppCompatTextView titleText;

  @NonNull
  public final AppCompatTextView subtitleText;

  @NonNull
  public final AppCompatTextView footerText;

  private RoundCornerTextBinding(@NonNull ConstraintLayout rootView,
      @NonNull RoundCornerView cornerView, @NonNull AppCompatTextView titleText,
      @NonNull AppCompatTextView subtitleText, @NonNull AppCompatTextView footerText) {
    this.rootView = rootView;
    this.cornerView = cornerView;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.footerText = footerText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RoundCornerTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if given, only supplies layout params here; whether the root is added is decided
    // by attachToParent below.
    View root = inflater.inflate(app.attrs.LayoutIds.round_corner_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RoundCornerTextBinding bind(@NonNull View rootView) {
    // Breaking out of the block reports the id of the first missing child view.
    int id;
    missingId: {
      // Checks run text_corner_view, corner_title, corner_subtitle, corner_footer, and the first
      // absent id is the one reported.
      id = app.attrs.ViewIds.text_corner_view;
      RoundCornerView cornerView = ViewBindings.findChildViewById(rootView, id);
      if (cornerView == null) {
        break missingId;
      }

      id = app.attrs.ViewIds.corner_title;
      AppCompatTextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = app.attrs.ViewIds.corner_subtitle;
      AppCompatTextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = app.attrs.ViewIds.corner_footer;
      AppCompatTextView footerText = ViewBindings.findChildViewById(rootView, id);
      if (footerText == null) {
        break missingId;
      }

      // The cast happens only after all four children are found, so a wrong root type surfaces as
      // ClassCastException only when the ids resolve.
      return new RoundCornerTextBinding((ConstraintLayout) rootView, cornerView, titleText,
          subtitleText, footerText);
    }
    // Example: a layout lacking only corner_footer yields the prefix plus the full resource name
    // of corner_footer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
