/*
 * Binds the message input layout: a ConstraintLayout root holding an edit text, three image views,
 * a content LinearLayout and a title text. inflateAttached inflates LayoutIds.messageInput and
 * passes the result to bind, which requires every child to exist. inflate is the shortcut with no
 * parent. container and the private root refer to the same root view.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.attrs.LayoutIds;
import app.attrs.ViewIds;

public final class MessageInputBinding implements ViewBinding {
    private final ConstraintLayout root;

    public final AppCompatEditText input;
    public final AppCompatImageView imageOne;
    public final AppCompatImageView imageTwo;
    public final AppCompatImageView imageThree;
    public final ConstraintLayout container;
    public final LinearLayout contentLayout;
    public final AppCompatTextView titleText;

    private MessageInputBinding(ConstraintLayout root, AppCompatEditText input, AppCompatImageView imageOne, AppCompatImageView imageTwo, AppCompatImageView imageThree, ConstraintLayout container, LinearLayout contentLayout, AppCompatTextView titleText) {
        this.root = root;
        this.input = input;
        this.imageOne = imageOne;
        this.imageTwo = imageTwo;
        this.imageThree = imageThree;
        this.container = container;
        this.contentLayout = contentLayout;
        this.titleText = titleText;
    }

    /**
     * Children are resolved in declaration order, and id is updated before each lookup, so the
     * error names the first absent child. For instance, if the input and all three images are
     * present but the content layout is not, id ends as ViewIds.inputContentLayout.
     */
    public static MessageInputBinding bind(View rootView) {
        int id = ViewIds.messageInputText;
        AppCompatEditText input = ViewBindings.findChildViewById(rootView, id);
        if (input != null) {
            id = ViewIds.inputImageOne;
            AppCompatImageView imageOne = ViewBindings.findChildViewById(rootView, id);
            if (imageOne != null) {
                id = ViewIds.inputImageTwo;
                AppCompatImageView imageTwo = ViewBindings.findChildViewById(rootView, id);
                if (imageTwo != null) {
                    id = ViewIds.inputImageThree;
                    AppCompatImageView imageThree = ViewBindings.findChildViewById(rootView, id);
                    if (imageThree != null) {
                        // The root itself is cast, not searched, because child lookup does not
                        // match rootView. A root that is not a ConstraintLayout throws
                        // ClassCastException here.
                        ConstraintLayout container = (ConstraintLayout) rootView;
                        id = ViewIds.inputContentLayout;
                        LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
                        if (contentLayout != null) {
                            id = ViewIds.inputTitleText;
                            AppCompatTextView titleText = ViewBindings.findChildViewById(rootView, id);
                            if (titleText != null) {
                                return new MessageInputBinding((ConstraintLayout) rootView, input, imageOne, imageTwo, imageThree, container, contentLayout, titleText);
                            }
                        }
                    }
                }
            }
        }
        // Reached only after a null lookup; the resource name of the failing id is added to the
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * Passes a null parent and no attachment, so the inflater has no parent from which to build
     * layout parameters for the root.
     */
    public static MessageInputBinding inflate(LayoutInflater inflater) {
        return inflateAttached(inflater, null, false);
    }

    /**
     * The inflater never attaches the view itself. When attachToParent is true the view is added
     * afterwards with addView, which needs a non-null parent.
     */
    public static MessageInputBinding inflateAttached(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View rootView = inflater.inflate(LayoutIds.messageInput, parent, false);
        if (attachToParent) {
            parent.addView(rootView);
        }
        return bind(rootView);
    }

    public ConstraintLayout getRoot() {
        return root;
    }
}
