/*
 * Binds a layout rooted at a ConstraintLayout that holds an avatar, two side images, name and date
 * text, a Guideline, a RoundCornerView, a status widget and an inner ConstraintLayout. inflate
 * builds the hierarchy and passes its root to bind. bind requires nine children, looks them up in
 * a fixed order and throws on the first one absent. The root is cast to ConstraintLayout only in
 * the final constructor call.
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

import app.attrs.LayoutIds;
import app.attrs.ViewIds;

import com.sendbird.uikit.widgets.MyMessageStatusView;
import com.sendbird.uikit.widgets.RoundCornerView;

public final class MessageStatusBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout root;

    @NonNull
    public final AppCompatImageView avatar;

    @NonNull
    public final AppCompatImageView leftImage;

    @NonNull
    public final AppCompatImageView rightImage;

    @NonNull
    public final AppCompatTextView nameText;

    /**
     * Filled from the view with id timestamp_text.
     */
    @NonNull
    public final AppCompatTextView dateText;

    /**
     * Filled from the content_layout id; it is a child of the root, not the root itself.
     */
    @NonNull
    public final ConstraintLayout container;

    /**
     * A Guideline is a layout helper with no visible content, yet bind still requires it.
     */
    @NonNull
    public final Guideline guideline;

    @NonNull
    public final RoundCornerView cornerView;

    @NonNull
    public final MyMessageStatusView statusView;

    /**
     * Private and called only from bind. avatar, leftImage and rightImage share a type, as do
     * nameText and dateText and root and container, so swapped arguments would compile unnoticed.
     */
    private MessageStatusBinding(@NonNull ConstraintLayout root, @NonNull ConstraintLayout container,
                                 @NonNull Guideline guideline, @NonNull AppCompatImageView avatar,
                                 @NonNull MyMessageStatusView statusView, @NonNull RoundCornerView cornerView,
                                 @NonNull AppCompatImageView leftImage, @NonNull AppCompatImageView rightImage,
                                 @NonNull AppCompatTextView nameText, @NonNull AppCompatTextView dateText) {
        this.root = root;
        this.container = container;
        this.guideline = guideline;
        this.avatar = avatar;
        this.statusView = statusView;
        this.cornerView = cornerView;
        this.leftImage = leftImage;
        this.rightImage = rightImage;
        this.nameText = nameText;
        this.dateText = dateText;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return root;
    }

    @NonNull
    public static MessageStatusBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot false makes inflate return this layout's root; a true attachToParent
        // requires a non-null parent.
        final View root = inflater.inflate(LayoutIds.message_status, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }

        return bind(root);
    }

    @NonNull
    public static MessageStatusBinding bind(@NonNull View rootView) {
        // A single id variable is reassigned before each lookup so the failing branch can name the
        // missing id.
        int id;
        // container is looked up under content_layout; the layout must declare a ConstraintLayout
        // with that id.
        id = ViewIds.content_layout;
        final ConstraintLayout container = ViewBindings.findChildViewById(rootView, id);
        if (container == null) {
            throw missingId(rootView, id);
        }

        id = ViewIds.guideline;
        final Guideline guideline = ViewBindings.findChildViewById(rootView, id);
        if (guideline == null) {
            throw missingId(rootView, id);
        }

        id = ViewIds.avatar;
        final AppCompatImageView avatar = ViewBindings.findChildViewById(rootView, id);
        if (avatar == null) {
            throw missingId(rootView, id);
        }

        id = ViewIds.status_view;
        final MyMessageStatusView statusView = ViewBindings.findChildViewById(rootView, id);
        if (statusView == null) {
            throw missingId(rootView, id);
        }

        id = ViewIds.corner_view;
        // The RoundCornerView is required like the others, so a layout variant without corner_view
        // cannot use this binding.
        final RoundCornerView cornerView = ViewBindings.findChildViewById(rootView, id);
        if (cornerView == null) {
            throw missingId(rootView, id);
        }

        id = ViewIds.left_image;
        final AppCompatImageView leftImage = ViewBindings.findChildViewById(rootView, id);
        if (leftImage == null) {
            throw missingId(rootView, id);
        }

        id = ViewIds.right_image;
        final AppCompatImageView rightImage = ViewBindings.findChildViewById(rootView, id);
        if (rightImage == null) {
            throw missingId(rootView, id);
        }

        // The name text uses the name_text id; the date text below uses timestamp_text.
        id = ViewIds.name_text;
        final AppCompatTextView nameText = ViewBindings.findChildViewById(rootView, id);
        if (nameText == null) {
            throw missingId(rootView, id);
        }

        id = ViewIds.timestamp_text;
        final AppCompatTextView dateText = ViewBindings.findChildViewById(rootView, id);
        if (dateText == null) {
            throw missingId(rootView, id);
        }

        // A root that is not a ConstraintLayout throws ClassCastException here, after all nine
        // lookups have succeeded.
        return new MessageStatusBinding((ConstraintLayout) rootView, container, guideline, avatar, statusView,
                cornerView, leftImage, rightImage, nameText, dateText);
    }

    @NonNull
    private static NullPointerException missingId(@NonNull View rootView, int id) {
        // Converts the id to its resource name for the exception message; getResourceName throws
        // Resources.NotFoundException if the id is unknown.
        final String name = rootView.getResources().getResourceName(id);
        return new NullPointerException("Missing required view with ID: ".concat(name));
    }
}
