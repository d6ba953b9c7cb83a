/*
 * Binds a layout rooted at a ConstraintLayout with one required text view found under the
 * text_view id. inflate builds the hierarchy and passes its root to bind, which finds the text
 * view, throws with its resource name if absent, then casts the root.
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

public final class TextOnlyBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout root;

    @NonNull
    public final AppCompatTextView textView;

    private TextOnlyBinding(@NonNull ConstraintLayout root, @NonNull AppCompatTextView textView) {
        this.root = root;
        this.textView = textView;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return root;
    }

    @NonNull
    public static TextOnlyBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so the returned view is this layout's root; when attachToParent is
        // true, parent must not be null.
        final View root = inflater.inflate(LayoutIds.text_only, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }

        return bind(root);
    }

    @NonNull
    public static TextOnlyBinding bind(@NonNull View rootView) {
        // Unlike the single-text binding, which uses message_text, this one requires the text_view
        // id.
        final int id = ViewIds.text_view;
        final AppCompatTextView textView = ViewBindings.findChildViewById(rootView, id);
        if (textView == null) {
            throw missingId(rootView, id);
        }

        // Throws ClassCastException if the root is not a ConstraintLayout, checked only after the
        // text view is found.
        return new TextOnlyBinding((ConstraintLayout) rootView, textView);
    }

    @NonNull
    private static NullPointerException missingId(@NonNull View rootView, int id) {
        // The resource name gives a readable message; an unknown id makes getResourceName throw
        // Resources.NotFoundException instead.
        final String name = rootView.getResources().getResourceName(id);
        return new NullPointerException("Missing required view with ID: ".concat(name));
    }
}
