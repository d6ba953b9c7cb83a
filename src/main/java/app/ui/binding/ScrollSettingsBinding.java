/*
 * Binds a ScrollView-rooted settings layout with two check boxes, three dividers, a switch, four
 * text labels and four linear layouts. Two inflate overloads build the tree from one layout
 * resource, and both hand it to bind; the shorter one calls the longer with no parent and no
 * attach. bind returns a binding only once every required child is found, and otherwise throws
 * naming the first missing id. Children are then read through the public final fields, and the
 * ScrollView through getRoot.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.attrs.LayoutIds;
import app.attrs.ViewIds;

public final class ScrollSettingsBinding implements ViewBinding {
    /**
     * Holds the bound view itself, which is cast to ScrollView only at the point of construction.
     */
    private final ScrollView rootView;
    public final CheckBox firstCheckBox;
    /**
     * The three dividers are typed as plain View, so bind stores them without a cast.
     */
    public final View firstDivider;
    public final View secondDivider;
    public final View thirdDivider;
    public final CheckBox secondCheckBox;
    public final LinearLayout firstRow;
    /**
     * Looked up by ViewIds.n1, the same id constant that SettingsSwitchItemBinding uses for its
     * toggle.
     */
    public final SwitchCompat toggle;
    public final AppCompatTextView firstLabel;
    public final AppCompatTextView secondLabel;
    public final AppCompatTextView thirdLabel;
    public final AppCompatTextView fourthLabel;
    public final LinearLayout secondRow;
    public final LinearLayout thirdRow;
    public final LinearLayout fourthRow;
    private ScrollSettingsBinding(
        ScrollView root,
        CheckBox firstCheckBox,
        View firstDivider,
        View secondDivider,
        View thirdDivider,
        CheckBox secondCheckBox,
        LinearLayout firstRow,
        SwitchCompat toggle,
        AppCompatTextView firstLabel,
        AppCompatTextView secondLabel,
        AppCompatTextView thirdLabel,
        AppCompatTextView fourthLabel,
        LinearLayout secondRow,
        LinearLayout thirdRow,
        LinearLayout fourthRow) {
        this.rootView = root;
        this.firstCheckBox = firstCheckBox;
        this.firstDivider = firstDivider;
        this.secondDivider = secondDivider;
        this.thirdDivider = thirdDivider;
        this.secondCheckBox = secondCheckBox;
        this.firstRow = firstRow;
        this.toggle = toggle;
        this.firstLabel = firstLabel;
        this.secondLabel = secondLabel;
        this.thirdLabel = thirdLabel;
        this.fourthLabel = fourthLabel;
        this.secondRow = secondRow;
        this.thirdRow = thirdRow;
        this.fourthRow = fourthRow;
    }
    /**
     * The ids are looked up in a fixed order, nested fourteen deep. Any null findChildViewById result
     * skips the rest of the checks and goes to the throw below. The binding is built only when all
     * the lookups succeed.
     */
    public static ScrollSettingsBinding bind(View view) {
        // id is overwritten just before each lookup, so at the throw it holds the id of the lookup
        // that failed. With all three dividers found but the second check box missing, it holds
        // ViewIds.H0.
        int id = ViewIds.c;
        CheckBox firstCheckBox = (CheckBox) ViewBindings.findChildViewById(view, id);
        if (firstCheckBox != null) {
            id = ViewIds.w;
            View firstDivider = ViewBindings.findChildViewById(view, id);
            if (firstDivider != null) {
                id = ViewIds.x;
                View secondDivider = ViewBindings.findChildViewById(view, id);
                if (secondDivider != null) {
                    id = ViewIds.y;
                    View thirdDivider = ViewBindings.findChildViewById(view, id);
                    if (thirdDivider != null) {
                        id = ViewIds.H0;
                        CheckBox secondCheckBox = (CheckBox) ViewBindings.findChildViewById(view, id);
                        if (secondCheckBox != null) {
                            id = ViewIds.e1;
                            // The casts below expect each id to resolve to the declared widget
                            // class. A wrong class throws ClassCastException instead of the
                            // missing-view exception.
                            LinearLayout firstRow = (LinearLayout) ViewBindings.findChildViewById(view, id);
                            if (firstRow != null) {
                                id = ViewIds.n1;
                                SwitchCompat toggle = (SwitchCompat) ViewBindings.findChildViewById(view, id);
                                if (toggle != null) {
                                    id = ViewIds.y1;
                                    AppCompatTextView firstLabel = (AppCompatTextView) ViewBindings.findChildViewById(view, id);
                                    if (firstLabel != null) {
                                        id = ViewIds.P1;
                                        AppCompatTextView secondLabel = (AppCompatTextView) ViewBindings.findChildViewById(view, id);
                                        if (secondLabel != null) {
                                            id = ViewIds.Q1;
                                            AppCompatTextView thirdLabel = (AppCompatTextView) ViewBindings.findChildViewById(view, id);
                                            if (thirdLabel != null) {
                                                id = ViewIds.X1;
                                                AppCompatTextView fourthLabel = (AppCompatTextView) ViewBindings.findChildViewById(view, id);
                                                if (fourthLabel != null) {
                                                    id = ViewIds.m2;
                                                    LinearLayout secondRow = (LinearLayout) ViewBindings.findChildViewById(view, id);
                                                    if (secondRow != null) {
                                                        id = ViewIds.n2;
                                                        LinearLayout thirdRow = (LinearLayout) ViewBindings.findChildViewById(view, id);
                                                        if (thirdRow != null) {
                                                            id = ViewIds.o2;
                                                            LinearLayout fourthRow = (LinearLayout) ViewBindings.findChildViewById(view, id);
                                                            if (fourthRow != null) {
                                                                // The root is cast to ScrollView only here, after
                                                                // all fourteen children have been found. A root of
                                                                // another type then throws ClassCastException.
                                                                return new ScrollSettingsBinding((ScrollView) view, firstCheckBox, firstDivider, secondDivider, thirdDivider, secondCheckBox, firstRow, toggle, firstLabel, secondLabel, thirdLabel, fourthLabel, secondRow, thirdRow, fourthRow);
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
        // The message joins a fixed prefix with the resource name of the id held at that moment.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
    /**
     * With a null parent and attach false, the inflated root gets no layout params from a parent
     * and is not added anywhere. The caller attaches getRoot itself.
     */
    public static ScrollSettingsBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }
    public static ScrollSettingsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
        // attachToRoot stays false even when attach is true, because the code adds the view itself
        // below. parent must be non-null in that case.
        View view = inflater.inflate(LayoutIds.h, parent, false);
        if (attach) {
            parent.addView(view);
        }
        return bind(view);
    }
    /**
     * Returns the same ScrollView that bind received.
     */
    public ScrollView getRoot() {
        return this.rootView;
    }
}
