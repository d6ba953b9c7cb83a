/*
 * Binds a header layout rooted at a ConstraintLayout holding an avatar, a badge, three text views
 * and the Barrier and Placeholder helpers that position them. inflate builds the hierarchy and
 * passes its root to bind. bind requires all eight children, looks them up in a fixed order and
 * throws on the first one absent, so only one missing id is reported per failure. The cast of the
 * root to ConstraintLayout happens last, inside the constructor call.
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
import androidx.constraintlayout.widget.Placeholder;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.attrs.LayoutIds;
import app.attrs.ViewIds;

public final class MessageHeaderBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout root;

    @NonNull
    public final AppCompatImageView avatarImage;

    @NonNull
    public final AppCompatImageView badgeImage;

    /**
     * A Barrier is a layout helper rather than a visible view, but bind still treats it as
     * required.
     */
    @NonNull
    public final Barrier barrier;

    @NonNull
    public final AppCompatTextView titleText;

    @NonNull
    public final AppCompatTextView subtitleText;

    @NonNull
    public final AppCompatTextView timeText;

    /**
     * placeholderStart and placeholderEnd are Placeholder helpers from the same library; both must
     * exist in the layout.
     */
    @NonNull
    public final Placeholder placeholderStart;

    @NonNull
    public final Placeholder placeholderEnd;

    /**
     * Parameter order differs from field order, and avatarImage and badgeImage, the two
     * placeholders and the three text views each share a type, so swapped arguments in bind would
     * compile silently. Private, so only bind constructs it.
     */
    private MessageHeaderBinding(@NonNull ConstraintLayout root, @NonNull Barrier barrier, @NonNull AppCompatImageView avatarImage,
                                 @NonNull AppCompatImageView badgeImage, @NonNull Placeholder placeholderStart,
                                 @NonNull Placeholder placeholderEnd, @NonNull AppCompatTextView titleText,
                                 @NonNull AppCompatTextView subtitleText, @NonNull AppCompatTextView timeText) {
        this.root = root;
        this.barrier = barrier;
        this.avatarImage = avatarImage;
        this.badgeImage = badgeImage;
        this.placeholderStart = placeholderStart;
        this.placeholderEnd = placeholderEnd;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.timeText = timeText;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return root;
    }

    @NonNull
    public static MessageHeaderBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot false keeps the returned view as the header root; a true attachToParent
        // needs a non-null parent.
        final View root = inflater.inflate(LayoutIds.message_header, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }

        return bind(root);
    }

    @NonNull
    public static MessageHeaderBinding bind(@NonNull View rootView) {
        // One id variable is reassigned before each lookup so the throw site passes the id that
        // just failed.
        int id;
        // The barrier is found under header_barrier; renaming that id in the layout breaks binding
        // at this first step.
        id = ViewIds.header_barrier;
        final Barrier barrier = ViewBindings.findChildViewById(rootView, id);
        if (barrier == null) {
            throw missingId(rootView, id);
        }

        id = ViewIds.avatar_image;
        final AppCompatImageView avatarImage = ViewBindings.findChildViewById(rootView, id);
        if (avatarImage == null) {
            throw missingId(rootView, id);
        }

        id = ViewIds.badge_image;
        final AppCompatImageView badgeImage = ViewBindings.findChildViewById(rootView, id);
        if (badgeImage == null) {
            throw missingId(rootView, id);
        }

        id = ViewIds.placeholder_start;
        // Placeholder lookups use the same generic search as the visible views, so a Placeholder
        // declared with a different id makes bind throw here.
        final Placeholder placeholderStart = ViewBindings.findChildViewById(rootView, id);
        if (placeholderStart == null) {
            throw missingId(rootView, id);
        }

        id = ViewIds.placeholder_end;
        final Placeholder placeholderEnd = ViewBindings.findChildViewById(rootView, id);
        if (placeholderEnd == null) {
            throw missingId(rootView, id);
        }

        id = ViewIds.title_text;
        final AppCompatTextView titleText = ViewBindings.findChildViewById(rootView, id);
        if (titleText == null) {
            throw missingId(rootView, id);
        }

        id = ViewIds.subtitle_text;
        final AppCompatTextView subtitleText = ViewBindings.findChildViewById(rootView, id);
        if (subtitleText == null) {
            throw missingId(rootView, id);
        }

        id = ViewIds.time_text;
        final AppCompatTextView timeText = ViewBindings.findChildViewById(rootView, id);
        if (timeText == null) {
            throw missingId(rootView, id);
        }

        // Arguments follow the constructor's parameter order, not the field order; a root that is
        // not a ConstraintLayout throws ClassCastException only after all eight lookups succeed.
        return new MessageHeaderBinding((ConstraintLayout) rootView, barrier, avatarImage, badgeImage, placeholderStart,
                placeholderEnd, titleText, subtitleText, timeText);
    }

    @NonNull
    private static NullPointerException missingId(@NonNull View rootView, int id) {
        // Builds the message from the resource name so the log shows which layout id is missing;
        // an id that is not a resource makes getResourceName throw instead.
        final String name = rootView.getResources().getResourceName(id);
        return new NullPointerException("Missing required view with ID: ".concat(name));
    }
}
