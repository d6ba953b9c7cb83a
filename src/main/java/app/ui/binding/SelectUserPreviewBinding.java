/*
 * Wraps a layout whose root view is itself a SelectUserPreview widget, so binding performs no
 * child lookups. inflate builds the view from LayoutIds.selectUserPreview and bind casts it,
 * leaving root and selectUserPreview as one object.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewbinding.ViewBinding;

import com.sendbird.uikit.widgets.SelectUserPreview;

import java.util.Objects;

import app.attrs.LayoutIds;

public final class SelectUserPreviewBinding implements ViewBinding {
    private final SelectUserPreview root;

    public final SelectUserPreview selectUserPreview;

    private SelectUserPreviewBinding(SelectUserPreview root, SelectUserPreview selectUserPreview) {
        this.root = root;
        this.selectUserPreview = selectUserPreview;
    }

    /**
     * A null view throws NullPointerException with the message "rootView". A view that is not a
     * SelectUserPreview throws ClassCastException at the cast.
     */
    public static SelectUserPreviewBinding bind(View rootView) {
        Objects.requireNonNull(rootView, "rootView");
        SelectUserPreview selectUserPreview = (SelectUserPreview) rootView;
        return new SelectUserPreviewBinding(selectUserPreview, selectUserPreview);
    }

    public static SelectUserPreviewBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View rootView = inflater.inflate(LayoutIds.selectUserPreview, parent, false);
        if (attachToParent) {
            parent.addView(rootView);
        }
        return bind(rootView);
    }

    public SelectUserPreview getRoot() {
        return root;
    }
}
