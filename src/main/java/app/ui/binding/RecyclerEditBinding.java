/*
 * Binds a LinearLayout-rooted layout with three labels, an edit field, a RecyclerView, header and
 * footer layouts, three frames and two captions. inflate builds the tree from a layout resource
 * and passes it to bind, which looks up eleven ids in a fixed nested order. The first lookup that
 * returns null ends the chain, and its id is named in the thrown exception. The footerLayout field
 * and getRoot return the same root view.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.attrs.LayoutIds;
import app.attrs.ViewIds;

public final class RecyclerEditBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final TextView firstLabel;
    public final TextView secondLabel;
    public final TextView thirdLabel;
    public final AppCompatEditText inputField;
    public final RecyclerView recyclerView;
    /**
     * Found by id under the root, unlike footerLayout.
     */
    public final LinearLayout headerLayout;
    public final FrameLayout firstFrame;
    public final FrameLayout secondFrame;
    /**
     * This is not a child lookup. bind sets it to the root view itself, so it is the same object
     * as rootView.
     */
    public final LinearLayout footerLayout;
    public final FrameLayout thirdFrame;
    public final TextView firstCaption;
    public final TextView secondCaption;
    private RecyclerEditBinding(
        LinearLayout root,
        TextView firstLabel,
        TextView secondLabel,
        TextView thirdLabel,
        AppCompatEditText inputField,
        RecyclerView recyclerView,
        LinearLayout headerLayout,
        FrameLayout firstFrame,
        FrameLayout secondFrame,
        LinearLayout footerLayout,
        FrameLayout thirdFrame,
        TextView firstCaption,
        TextView secondCaption) {
        this.rootView = root;
        this.firstLabel = firstLabel;
        this.secondLabel = secondLabel;
        this.thirdLabel = thirdLabel;
        this.inputField = inputField;
        this.recyclerView = recyclerView;
        this.headerLayout = headerLayout;
        this.firstFrame = firstFrame;
        this.secondFrame = secondFrame;
        this.footerLayout = footerLayout;
        this.thirdFrame = thirdFrame;
        this.firstCaption = firstCaption;
        this.secondCaption = secondCaption;
    }
    public static RecyclerEditBinding bind(View view) {
        // id tracks the current lookup and is overwritten before each findChildViewById, so the
        // throw names only the first missing view. For example, it names ViewIds.D when the three
        // labels exist but the edit field does not.
        int id = ViewIds.h;
        TextView firstLabel = (TextView) ViewBindings.findChildViewById(view, id);
        if (firstLabel != null) {
            id = ViewIds.i;
            TextView secondLabel = (TextView) ViewBindings.findChildViewById(view, id);
            if (secondLabel != null) {
                id = ViewIds.j;
                TextView thirdLabel = (TextView) ViewBindings.findChildViewById(view, id);
                if (thirdLabel != null) {
                    id = ViewIds.D;
                    AppCompatEditText inputField = (AppCompatEditText) ViewBindings.findChildViewById(view, id);
                    if (inputField != null) {
                        id = ViewIds.h1;
                        // A view found under this id but of another class fails this cast with
                        // ClassCastException instead of reaching the missing-view message.
                        RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(view, id);
                        if (recyclerView != null) {
                            id = ViewIds.i1;
                            LinearLayout headerLayout = (LinearLayout) ViewBindings.findChildViewById(view, id);
                            if (headerLayout != null) {
                                id = ViewIds.j1;
                                FrameLayout firstFrame = (FrameLayout) ViewBindings.findChildViewById(view, id);
                                if (firstFrame != null) {
                                    id = ViewIds.k1;
                                    FrameLayout secondFrame = (FrameLayout) ViewBindings.findChildViewById(view, id);
                                    if (secondFrame != null) {
                                        // The root cast sits between the second and third frame
                                        // lookups. It runs only once eight children are found, and
                                        // a root that is not a LinearLayout throws here.
                                        LinearLayout footerLayout = (LinearLayout) view;
                                        id = ViewIds.l1;
                                        FrameLayout thirdFrame = (FrameLayout) ViewBindings.findChildViewById(view, id);
                                        if (thirdFrame != null) {
                                            id = ViewIds.z1;
                                            TextView firstCaption = (TextView) ViewBindings.findChildViewById(view, id);
                                            if (firstCaption != null) {
                                                id = ViewIds.A1;
                                                TextView secondCaption = (TextView) ViewBindings.findChildViewById(view, id);
                                                if (secondCaption != null) {
                                                    // footerLayout is passed for both the root parameter
                                                    // and the footer parameter.
                                                    return new RecyclerEditBinding(footerLayout, firstLabel, secondLabel, thirdLabel, inputField, recyclerView, headerLayout, firstFrame, secondFrame, footerLayout, thirdFrame, firstCaption, secondCaption);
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
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
    public static RecyclerEditBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
        // The view is inflated unattached, with parent used for layout params. When attach is true
        // it is added afterwards, so parent must then be non-null.
        View view = inflater.inflate(LayoutIds.k, parent, false);
        if (attach) {
            parent.addView(view);
        }
        return bind(view);
    }
    /**
     * Returns the bound view, which is the same object as footerLayout.
     */
    public LinearLayout getRoot() {
        return this.rootView;
    }
}
