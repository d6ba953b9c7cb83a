/*
 * Binds a FrameLayout-rooted overlay layout with two linear layouts, two images, two text views, a
 * ProgressView and its container. inflate creates the tree from a layout resource and hands it to
 * bind, which checks eight ids in a fixed nested order. The binding is returned only if all eight
 * lookups succeed. Otherwise the id of the first failure is reported in a NullPointerException.
 * The root is exposed both through getRoot and through the public frameLayout field.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sendbird.uikit.widgets.ProgressView;

import app.attrs.LayoutIds;
import app.attrs.ViewIds;

public final class ProgressOverlayBinding implements ViewBinding {
    private final FrameLayout rootView;
    public final LinearLayout firstLayout;
    public final LinearLayout secondLayout;
    /**
     * Same object as rootView, because bind passes the bound view twice to the constructor.
     */
    public final FrameLayout frameLayout;
    public final AppCompatImageView firstImage;
    public final AppCompatImageView secondImage;
    public final AppCompatTextView text;
    public final ProgressView progressView;
    public final FrameLayout progressContainer;
    public final AppCompatTextView label;
    private ProgressOverlayBinding(
        FrameLayout root,
        LinearLayout firstLayout,
        LinearLayout secondLayout,
        FrameLayout frameLayout,
        AppCompatImageView firstImage,
        AppCompatImageView secondImage,
        AppCompatTextView text,
        ProgressView progressView,
        FrameLayout progressContainer,
        AppCompatTextView label) {
        this.rootView = root;
        this.firstLayout = firstLayout;
        this.secondLayout = secondLayout;
        this.frameLayout = frameLayout;
        this.firstImage = firstImage;
        this.secondImage = secondImage;
        this.text = text;
        this.progressView = progressView;
        this.progressContainer = progressContainer;
        this.label = label;
    }
    public static ProgressOverlayBinding bind(View view) {
        // Each step overwrites id before its lookup, so whichever lookup returns null leaves its
        // own id for the message. With firstLayout and secondLayout found but firstImage missing,
        // the message names ViewIds.L.
        int id = ViewIds.a;
        LinearLayout firstLayout = (LinearLayout) ViewBindings.findChildViewById(view, id);
        if (firstLayout != null) {
            id = ViewIds.b;
            LinearLayout secondLayout = (LinearLayout) ViewBindings.findChildViewById(view, id);
            if (secondLayout != null) {
                // This cast sits after the second layout check. A root that is not a FrameLayout
                // throws ClassCastException here, before the image lookups run.
                FrameLayout frameLayout = (FrameLayout) view;
                id = ViewIds.L;
                AppCompatImageView firstImage = (AppCompatImageView) ViewBindings.findChildViewById(view, id);
                if (firstImage != null) {
                    id = ViewIds.M;
                    AppCompatImageView secondImage = (AppCompatImageView) ViewBindings.findChildViewById(view, id);
                    if (secondImage != null) {
                        id = ViewIds.N;
                        AppCompatTextView text = (AppCompatTextView) ViewBindings.findChildViewById(view, id);
                        if (text != null) {
                            id = ViewIds.V0;
                            ProgressView progressView = (ProgressView) ViewBindings.findChildViewById(view, id);
                            if (progressView != null) {
                                id = ViewIds.W0;
                                // This is a separate FrameLayout from the root. It is a child
                                // found by id, while frameLayout is the bound view itself.
                                FrameLayout progressContainer = (FrameLayout) ViewBindings.findChildViewById(view, id);
                                if (progressContainer != null) {
                                    id = ViewIds.t1;
                                    AppCompatTextView label = (AppCompatTextView) ViewBindings.findChildViewById(view, id);
                                    if (label != null) {
                                        return new ProgressOverlayBinding(frameLayout, firstLayout, secondLayout, frameLayout, firstImage, secondImage, text, progressView, progressContainer, label);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // getResourceName turns the numeric id into its resource name for the message. A failing
        // cast earlier throws before this line is reached.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
    public static ProgressOverlayBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
        // Passing parent with attachToRoot false lets its layout params apply without attaching.
        // attach true adds the view afterwards and requires a non-null parent.
        View view = inflater.inflate(LayoutIds.l0, parent, false);
        if (attach) {
            parent.addView(view);
        }
        return bind(view);
    }
    public FrameLayout getRoot() {
        return this.rootView;
    }
}
