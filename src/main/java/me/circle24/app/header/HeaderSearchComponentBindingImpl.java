/*
 * Implements the search header binding. Each listener setter stores its value, raises a dirty bit
 * under the lock and requests a rebind. executeBindings snapshots and clears the bits, then
 * attaches each changed listener to its view. The private constructor takes the four views from
 * mapBindings, clears their tags and calls invalidateAll, so the first pass attaches both
 * listeners.
 */
package me.circle24.app.header;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.SearchView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import me.circle24.app.BR;
import me.circle24.app.R;

public class HeaderSearchComponentBindingImpl extends HeaderSearchComponentBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    // 0x2: search listener, 0x4: clear listener, 0x8: everything
    private long mDirtyFlags = -1;

    static {
        // The search view is found by this id and placed in slot 3 of the four slots that
        // mapBindings fills. Slots 0 to 2 come from binding tags.
        sViewsWithIds.put(R.id.editTextCari, 3);
    }

    public HeaderSearchComponentBindingImpl(DataBindingComponent dataBindingComponent, View view) {
        this(dataBindingComponent, view, mapBindings(dataBindingComponent, view, 4, sIncludes, sViewsWithIds));
    }

    @Override // me.circle24.app.header.HeaderSearchComponentBinding
    public void setSearchListener(View.OnClickListener onClickListener) {
        this.searchClickListener = onClickListener;
        synchronized (this) {
            this.mDirtyFlags |= 2;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override // androidx.databinding.ViewDataBinding
    public void invalidateAll() {
        synchronized (this) {
            // 0x8 alone makes both listener checks in executeBindings pass.
            this.mDirtyFlags = 8;
        }
        requestRebind();
    }

    @Override // androidx.databinding.ViewDataBinding
    public boolean setVariable(int variableId, Object variable) {
        // Returns false for ids of other layouts, such as item. A value of the wrong type fails at
        // the cast.
        if (BR.clearListener == variableId) {
            setClearListener((View.OnClickListener) variable);
        } else if (BR.searchListener == variableId) {
            setSearchListener((View.OnClickListener) variable);
        } else {
            return false;
        }
        return true;
    }

    /** The layout observes no fields, so no change is ever handled here. */
    @Override // androidx.databinding.ViewDataBinding
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override // androidx.databinding.ViewDataBinding
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override // androidx.databinding.ViewDataBinding
    protected void executeBindings() {
        long dirtyFlags;
        // Reading and clearing together under the lock keeps any bits raised during this pass for
        // the next one.
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        View.OnClickListener searchClickListener = this.searchClickListener;
        View.OnClickListener clearClickListener = this.clearClickListener;
        // 0xa is the search bit 0x2 or everything (0x8). The check below uses 0xc, which is the
        // clear bit 0x4 or 0x8.
        long searchChanged = 0xaL & dirtyFlags;
        if ((dirtyFlags & 0xcL) != 0L) {
            this.clearButton.setOnClickListener(clearClickListener);
        }
        if (searchChanged != 0L) {
            this.searchTextView.setOnClickListener(searchClickListener);
        }
    }

    @Override // me.circle24.app.header.HeaderSearchComponentBinding
    public void setClearListener(View.OnClickListener onClickListener) {
        this.clearClickListener = onClickListener;
        synchronized (this) {
            this.mDirtyFlags |= 4;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    private HeaderSearchComponentBindingImpl(DataBindingComponent dataBindingComponent, View view, Object[] bindings) {
        // Slot 0 is the root layout, 1 the clear button, 2 the search text view, and 3 the search
        // view from sViewsWithIds.
        super(dataBindingComponent, view, 0, (SearchView) bindings[3], (AppCompatImageButton) bindings[1], (ConstraintLayout) bindings[0], (TextView) bindings[2]);
        this.clearButton.setTag(null);
        this.rootLayout.setTag(null);
        this.searchTextView.setTag(null);
        // setRootTag links the root to this binding. invalidateAll then schedules a pass that
        // attaches both listeners, even while they are still null.
        setRootTag(view);
        invalidateAll();
    }
}
