/*
 * Binds a header layout whose LinearLayout root holds three images, four labels and three rows,
 * each found by resource id. inflate creates the view tree from LayoutIds.channelHeader and hands
 * it to bind. bind resolves every child before it builds the holder, whose fields are all final.
 * headerLayout and the private root are the same cast root view, so headerLayout and getRoot
 * return one object.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.attrs.LayoutIds;
import app.attrs.ViewIds;

public final class ChannelHeaderBinding implements ViewBinding {
    private final LinearLayout root;

    public final ImageView imageOne;
    public final ImageView imageTwo;
    public final ImageView imageThree;
    public final LinearLayout headerLayout;
    public final TextView labelOne;
    public final TextView labelTwo;
    public final TextView labelThree;
    public final TextView labelFour;
    public final LinearLayout rowOne;
    public final LinearLayout rowTwo;
    public final LinearLayout rowThree;

    private ChannelHeaderBinding(LinearLayout root, ImageView imageOne, ImageView imageTwo, ImageView imageThree, LinearLayout headerLayout, TextView labelOne, TextView labelTwo, TextView labelThree, TextView labelFour, LinearLayout rowOne, LinearLayout rowTwo, LinearLayout rowThree) {
        this.root = root;
        this.imageOne = imageOne;
        this.imageTwo = imageTwo;
        this.imageThree = imageThree;
        this.headerLayout = headerLayout;
        this.labelOne = labelOne;
        this.labelTwo = labelTwo;
        this.labelThree = labelThree;
        this.labelFour = labelFour;
        this.rowOne = rowOne;
        this.rowTwo = rowTwo;
        this.rowThree = rowThree;
    }

    /**
     * Lookups run in a fixed order, and id is overwritten before each one. When a lookup returns
     * null, control falls out of the nested ifs with id naming that view, and no later view is
     * searched. For example, if header images one and two resolve but image three does not, id
     * still holds ViewIds.headerImageThree at the throw.
     */
    public static ChannelHeaderBinding bind(View rootView) {
        int id = ViewIds.headerImageOne;
        // findChildViewById returns null when no descendant has the id. A view found under the id
        // but of another class throws ClassCastException at this assignment instead of reaching
        // the missing-view error.
        ImageView imageOne = ViewBindings.findChildViewById(rootView, id);
        if (imageOne != null) {
            id = ViewIds.headerImageTwo;
            ImageView imageTwo = ViewBindings.findChildViewById(rootView, id);
            if (imageTwo != null) {
                id = ViewIds.headerImageThree;
                ImageView imageThree = ViewBindings.findChildViewById(rootView, id);
                if (imageThree != null) {
                    // The root is cast rather than looked up, because child lookup never matches
                    // rootView itself. A root that is not a LinearLayout throws ClassCastException
                    // here.
                    LinearLayout headerLayout = (LinearLayout) rootView;
                    id = ViewIds.headerLabelOne;
                    TextView labelOne = ViewBindings.findChildViewById(rootView, id);
                    if (labelOne != null) {
                        id = ViewIds.headerLabelTwo;
                        TextView labelTwo = ViewBindings.findChildViewById(rootView, id);
                        if (labelTwo != null) {
                            id = ViewIds.headerLabelThree;
                            TextView labelThree = ViewBindings.findChildViewById(rootView, id);
                            if (labelThree != null) {
                                id = ViewIds.headerLabelFour;
                                TextView labelFour = ViewBindings.findChildViewById(rootView, id);
                                if (labelFour != null) {
                                    id = ViewIds.headerRowOne;
                                    LinearLayout rowOne = ViewBindings.findChildViewById(rootView, id);
                                    if (rowOne != null) {
                                        id = ViewIds.headerRowTwo;
                                        LinearLayout rowTwo = ViewBindings.findChildViewById(rootView, id);
                                        if (rowTwo != null) {
                                            id = ViewIds.headerRowThree;
                                            LinearLayout rowThree = ViewBindings.findChildViewById(rootView, id);
                                            if (rowThree != null) {
                                                return new ChannelHeaderBinding((LinearLayout) rootView, imageOne, imageTwo, imageThree, headerLayout, labelOne, labelTwo, labelThree, labelFour, rowOne, rowTwo, rowThree);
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
        // Reached only after a null lookup. The message gives the resource name of the id held at
        // that moment.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * The view is inflated with attachToRoot false, so parent only supplies layout parameters. It
     * is added explicitly when attachToParent is true, and that case needs a non-null parent. bind
     * runs after the add, so a missing child throws while the view is already inside parent.
     */
    public static ChannelHeaderBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View rootView = inflater.inflate(LayoutIds.channelHeader, parent, false);
        if (attachToParent) {
            parent.addView(rootView);
        }
        return bind(rootView);
    }

    public LinearLayout getRoot() {
        return root;
    }
}
