/*
 * Binds a layout rooted at a ConstraintLayout with one required text view found under the
 * message_text id. inflate builds the hierarchy and passes its root to bind, which looks up the
 * text view, throws if it is absent, then casts the root.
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

public final class SingleTextBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout root;

    @NonNull
    public final AppCompatTextView textView;

    private SingleTextBinding(@NonNull ConstraintLayout root, @NonNull AppCompatTextView textView) {
        this.root = root;
        this.textView = textView;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return root;
    }

    @NonNull
    public static SingleTextBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated unattached so the returned view is the layout root; attaching via addView needs
        // a non-null parent.
        final View root = inflater.inflate(LayoutIds.single_text, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }

        return bind(root);
    }

    @NonNull
    public static SingleTextBinding bind(@NonNull View rootView) {
        // The id is message_text, so this binding only fits layouts that declare a text view with
        // that id.
        final int id = ViewIds.message_text;
        final AppCompatTextView textView = ViewBindings.findChildViewById(rootView, id);
        if (textView == null) {
            throw missingId(rootView, id);
        }

        // The root cast happens after the lookup, so a missing text view is reported before a
        // wrong root type.
        return new SingleTextBinding((ConstraintLayout) rootView, textView);
    }

    @NonNull
    private static NullPointerException missingId(@NonNull View rootView, int id) {
        // getResourceName makes the message name the missing id; it throws
        // Resources.NotFoundException for an id it does not know.
        final String name = rootView.getResources().getResourceName(id);
        return new NullPointerException("Missing required view with ID: ".concat(name));
    }
}
