/*
 * Base class for the search header layout's binding. It exposes the search view, clear button,
 * root layout and search text view as final fields, and declares setters for a clear listener and
 * a search listener that a subclass implements. The listener fields start null and change only
 * through those setters. The static inflate methods build the layout through the data binding
 * runtime and cast the result.
 */
package me.circle24.app.header;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.SearchView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import me.circle24.app.R;

public abstract class HeaderSearchComponentBinding extends ViewDataBinding {
    protected View.OnClickListener clearClickListener;
    public final AppCompatImageButton clearButton;
    public final SearchView editTextCari;
    public final ConstraintLayout rootLayout;
    public final TextView searchTextView;
    protected View.OnClickListener searchClickListener;

    public abstract void setClearListener(View.OnClickListener onClickListener);

    public abstract void setSearchListener(View.OnClickListener onClickListener);

    /**
     * The views are assigned from constructor arguments in the order the subclass passes them.
     */
    protected HeaderSearchComponentBinding(Object bindingComponent, View root, int localFieldCount, SearchView editTextCari, AppCompatImageButton clearButton, ConstraintLayout rootLayout, TextView searchTextView) {
        super(bindingComponent, root, localFieldCount);
        this.editTextCari = editTextCari;
        this.clearButton = clearButton;
        this.rootLayout = rootLayout;
        this.searchTextView = searchTextView;
    }

    public static HeaderSearchComponentBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        return inflate(layoutInflater, viewGroup, attachToParent, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static HeaderSearchComponentBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent, Object bindingComponent) {
        // The cast holds because the mapper builds a HeaderSearchComponentBindingImpl for
        // R.layout.sirka_header_search_component.
        return (HeaderSearchComponentBinding) ViewDataBinding.inflateInternal(layoutInflater, R.layout.sirka_header_search_component, viewGroup, attachToParent, bindingComponent);
    }
}
