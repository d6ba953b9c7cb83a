/*
 * Gives typed access to the views of a message-input layout: a row of buttons, a text field that
 * supports mentions, icons, an attachment area and a title/subtitle pair. Callers use inflate to
 * create the layout, or bind to wrap a root that already exists. bind finds fourteen child views
 * by ID in a fixed order and stops at the first one that is missing. It builds a binding only when
 * all fourteen are found, so every public field of a returned instance is non-null. The root
 * itself is cast to LinearLayout and is also exposed as contentLayout.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sendbird.uikit.widgets.MentionEditText;
import com.sendbird.uikit.widgets.RoundCornerView;

import app.attrs.LayoutIds;
import app.attrs.ViewIds;

public final class MessageInputBinding2 implements ViewBinding {
    /**
     * Returned by getRoot. It holds the same object as contentLayout, because bind passes the root
     * for both.
     */
    private final LinearLayout rootView;
    /**
     * Looked up by ViewIds.startButton. The field name and the ID differ, so search by the ID when
     * changing the layout.
     */
    public final AppCompatButton firstButton;
    /**
     * Looked up by ViewIds.endButton.
     */
    public final AppCompatButton secondButton;
    public final FrameLayout suggestionContainer;
    public final MentionEditText inputField;
    public final AppCompatImageButton leftButton;
    public final AppCompatImageButton rightButton;
    public final ConstraintLayout attachmentLayout;
    public final AppCompatImageView leadingIcon;
    public final AppCompatImageView trailingIcon;
    public final RoundCornerView cornerView;
    public final AppCompatImageView actionImage;
    /**
     * This is the root LinearLayout, not a child, so changing its children also changes getRoot().
     */
    public final LinearLayout contentLayout;
    /**
     * Looked up by ViewIds.quotedMessage.
     */
    public final ConstraintLayout bodyLayout;
    public final AppCompatTextView titleText;
    public final AppCompatTextView subtitleText;

    /**
     * Private, so instances come only from bind, and only after every lookup has returned
     * non-null. Argument order must match the constructor call in bind.
     */
    private MessageInputBinding2(LinearLayout rootView, AppCompatButton firstButton, AppCompatButton secondButton, FrameLayout suggestionContainer, MentionEditText inputField, AppCompatImageButton leftButton, AppCompatImageButton rightButton, ConstraintLayout attachmentLayout, AppCompatImageView leadingIcon, AppCompatImageView trailingIcon, RoundCornerView cornerView, AppCompatImageView actionImage, LinearLayout contentLayout, ConstraintLayout bodyLayout, AppCompatTextView titleText, AppCompatTextView subtitleText) {
        this.rootView = rootView;
        this.firstButton = firstButton;
        this.secondButton = secondButton;
        this.suggestionContainer = suggestionContainer;
        this.inputField = inputField;
        this.leftButton = leftButton;
        this.rightButton = rightButton;
        this.attachmentLayout = attachmentLayout;
        this.leadingIcon = leadingIcon;
        this.trailingIcon = trailingIcon;
        this.cornerView = cornerView;
        this.actionImage = actionImage;
        this.contentLayout = contentLayout;
        this.bodyLayout = bodyLayout;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
    }

    @Override
    public LinearLayout getRoot() {
        return this.rootView;
    }

    /**
     * Checks each ID with a nested null test. On success it builds the binding. If any lookup
     * fails, control falls through to the single throw below.
     */
    public static MessageInputBinding2 bind(View rootView) {
        // id holds the root view, not an ID. i holds the ID currently being searched and is
        // reassigned before each lookup, so the throw can report which view was missing.
        View id = rootView;
        int i = ViewIds.startButton;
        // ViewBindings.findChildViewById searches the root's descendants. If a view has the right
        // ID but a different class, this cast throws ClassCastException instead of the
        // missing-view error.
        AppCompatButton appCompatButton = (AppCompatButton) ViewBindings.findChildViewById(id, i);
        if (appCompatButton != null) {
            i = ViewIds.endButton;
            AppCompatButton appCompatButton2 = (AppCompatButton) ViewBindings.findChildViewById(id, i);
            if (appCompatButton2 != null) {
                i = ViewIds.suggestionContainer;
                FrameLayout frameLayout = (FrameLayout) ViewBindings.findChildViewById(id, i);
                if (frameLayout != null) {
                    i = ViewIds.inputField;
                    MentionEditText mentionEditText = (MentionEditText) ViewBindings.findChildViewById(id, i);
                    if (mentionEditText != null) {
                        i = ViewIds.leftButton;
                        AppCompatImageButton appCompatImageButton = (AppCompatImageButton) ViewBindings.findChildViewById(id, i);
                        if (appCompatImageButton != null) {
                            i = ViewIds.rightButton;
                            AppCompatImageButton appCompatImageButton2 = (AppCompatImageButton) ViewBindings.findChildViewById(id, i);
                            if (appCompatImageButton2 != null) {
                                i = ViewIds.attachmentLayout;
                                ConstraintLayout constraintLayout = (ConstraintLayout) ViewBindings.findChildViewById(id, i);
                                if (constraintLayout != null) {
                                    i = ViewIds.leadingIcon;
                                    AppCompatImageView appCompatImageView = (AppCompatImageView) ViewBindings.findChildViewById(id, i);
                                    if (appCompatImageView != null) {
                                        i = ViewIds.trailingIcon;
                                        AppCompatImageView appCompatImageView2 = (AppCompatImageView) ViewBindings.findChildViewById(id, i);
                                        if (appCompatImageView2 != null) {
                                            i = ViewIds.cornerView;
                                            RoundCornerView roundCornerView = (RoundCornerView) ViewBindings.findChildViewById(id, i);
                                            if (roundCornerView != null) {
                                                i = ViewIds.actionImage;
                                                AppCompatImageView appCompatImageView3 = (AppCompatImageView) ViewBindings.findChildViewById(id, i);
                                                if (appCompatImageView3 != null) {
                                                    // The root is cast only after eleven children have
                                                    // been found. If the root is not a LinearLayout,
                                                    // bind fails here with ClassCastException.
                                                    LinearLayout linearLayout = (LinearLayout) id;
                                                    i = ViewIds.quotedMessage;
                                                    ConstraintLayout constraintLayout2 = (ConstraintLayout) ViewBindings.findChildViewById(id, i);
                                                    if (constraintLayout2 != null) {
                                                        i = ViewIds.titleText;
                                                        AppCompatTextView appCompatTextView = (AppCompatTextView) ViewBindings.findChildViewById(id, i);
                                                        if (appCompatTextView != null) {
                                                            i = ViewIds.subtitleText;
                                                            AppCompatTextView appCompatTextView2 = (AppCompatTextView) ViewBindings.findChildViewById(id, i);
                                                            if (appCompatTextView2 != null) {
                                                                // linearLayout appears twice, filling both rootView
                                                                // and contentLayout.
                                                                return new MessageInputBinding2(linearLayout, appCompatButton, appCompatButton2, frameLayout, mentionEditText, appCompatImageButton, appCompatImageButton2, constraintLayout, appCompatImageView, appCompatImageView2, roundCornerView, appCompatImageView3, linearLayout, constraintLayout2, appCompatTextView, appCompatTextView2);
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Example: if every view before inputField exists but inputField does not, i still equals
        // ViewIds.inputField. The message then ends with that ID's full name from getResourceName,
        // in package:type/entry form.
        throw new NullPointerException("Missing required view with ID: ".concat(id.getResources().getResourceName(i)));
    }

    /**
     * Always inflates with attachToParent false, so the parent only supplies layout params. The
     * view is then added by hand if requested. parent must be non-null when attachToParent is
     * true. addView runs before bind, so a layout missing a view is already attached when bind
     * throws.
     */
    public static MessageInputBinding2 inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View view = inflater.inflate(LayoutIds.messageInput2, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }
}
