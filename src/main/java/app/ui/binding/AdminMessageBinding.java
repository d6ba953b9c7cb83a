/*
 * Wraps a layout whose root view is itself the admin message widget, so binding needs no child
 * lookups. inflate builds the view from LayoutIds.adminMessage and bind casts it, leaving root and
 * adminMessage pointing at the same object.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewbinding.ViewBinding;

import com.sendbird.uikit.widgets.AdminMessageView;

import java.util.Objects;

import app.attrs.LayoutIds;

public final class AdminMessageBinding implements ViewBinding {
    private final AdminMessageView root;

    public final AdminMessageView adminMessage;

    private AdminMessageBinding(AdminMessageView root, AdminMessageView adminMessage) {
        this.root = root;
        this.adminMessage = adminMessage;
    }

    /**
     * A null view throws NullPointerException with the message "rootView". A view that is not an
     * AdminMessageView throws ClassCastException at the cast.
     */
    public static AdminMessageBinding bind(View rootView) {
        Objects.requireNonNull(rootView, "rootView");
        AdminMessageView adminMessage = (AdminMessageView) rootView;
        return new AdminMessageBinding(adminMessage, adminMessage);
    }

    public static AdminMessageBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View rootView = inflater.inflate(LayoutIds.adminMessage, parent, false);
        if (attachToParent) {
            parent.addView(rootView);
        }
        return bind(rootView);
    }

    public AdminMessageView getRoot() {
        return root;
    }
}
