/*
 * Implements the chat header binding by turning its three variables into view properties. Each
 * setter stores its value, sets a dirty bit under the object's lock and asks for a rebind.
 * executeBindings later snapshots and clears the bits, derives texts, colors, drawables and
 * visibilities from the ChatHeaderState, and writes only the views whose inputs changed. The
 * private constructor picks views out of the array built by mapBindings, clears their tags and
 * calls invalidateAll, so the first pass writes every view.
 */
package me.circle24.app.header;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.sendbird.uikit.widgets.ChannelCoverView;

import me.circle24.app.ChatHeaderState;
import me.circle24.app.BR;
import me.circle24.app.R;

public class HeaderComponentBindingImpl extends HeaderComponentBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Views found by these ids fill slots 11 to 14 of the 15-slot array that mapBindings returns.
     * The other slots come from the layout's binding tags.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    // 0x1: click listener, 0x2: item, 0x4: refresh listener, 0x8: everything
    private long mDirtyFlags = -1;
    private final TextView coachingSlotText;
    private final LinearLayout statusPanel;
    private final LinearLayout coachingSlotPanel;

    static {
        sViewsWithIds.put(R.id.profileView, 11);
        sViewsWithIds.put(R.id.titlePanel, 12);
        sViewsWithIds.put(R.id.textView, 13);
        sViewsWithIds.put(R.id.elevationView, 14);
    }

    public HeaderComponentBindingImpl(DataBindingComponent dataBindingComponent, View view) {
        // The slot count of 15 covers indexes 0 to 14, which the private constructor reads.
        this(dataBindingComponent, view, mapBindings(dataBindingComponent, view, 15, sIncludes, sViewsWithIds));
    }

    @Override // me.circle24.app.header.HeaderComponentBinding
    public void setClickListener(View.OnClickListener onClickListener) {
        this.clickListener = onClickListener;
        // The bit is set under the same lock that executeBindings uses, so a change made while a
        // pass is running is kept for the next pass.
        synchronized (this) {
            this.mDirtyFlags |= 1;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override // me.circle24.app.header.HeaderComponentBinding
    public void setRefreshClickListener(View.OnClickListener onClickListener) {
        this.refreshClickListener = onClickListener;
        synchronized (this) {
            this.mDirtyFlags |= 4;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override // me.circle24.app.header.HeaderComponentBinding
    public void setItem(ChatHeaderState chatHeaderState) {
        this.item = chatHeaderState;
        synchronized (this) {
            this.mDirtyFlags |= 2;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    @Override // androidx.databinding.ViewDataBinding
    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs, because 0x8 alone is enough: every write in executeBindings
            // also checks for it.
            this.mDirtyFlags = 8;
        }
        requestRebind();
    }

    @Override // androidx.databinding.ViewDataBinding
    public boolean setVariable(int variableId, Object variable) {
        // Unknown ids return false, so the caller can tell the variable does not belong to this
        // layout. A value of the wrong type fails at the cast.
        if (BR.clickListener == variableId) {
            setClickListener((View.OnClickListener) variable);
        } else if (BR.item == variableId) {
            setItem((ChatHeaderState) variable);
        } else if (BR.refreshClickListener == variableId) {
            setRefreshClickListener((View.OnClickListener) variable);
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
        // Taking and clearing the flags together under the lock means setter calls made during
        // this pass raise bits for another pass instead of being lost.
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        // Each field is read once into a local, so the whole pass works from one consistent set of
        // values.
        View.OnClickListener clickListener = this.clickListener;
        ChatHeaderState item = this.item;
        View.OnClickListener refreshClickListener = this.refreshClickListener;
        boolean hasCount = false;
        // Nonzero when the item changed (0x2) or everything is dirty (0x8). Only then are
        // item-derived values computed and written.
        long itemChanged = dirtyFlags & 0xaL;
        String channelName;
        boolean online;
        int verifiedVisibility;
        Drawable statusDrawable;
        int statusTextColor;
        int statusPanelVisibility;
        int refreshVisibility;
        int coachingSlotVisibility;
        String coachingSlot;
        View.OnClickListener itemClickListener;
        if (itemChanged != 0L) {
            boolean verified;
            boolean group;
            boolean coach;
            if (item != null) {
                channelName = item.getChannelName();
                verified = item.getVerified();
                coachingSlot = item.getCoachingSlot();
                online = item.getOnline();
                group = item.getGroup();
                coach = item.getCoach();
                itemClickListener = item.getClickListener();
            } else {
                // A null item binds as an empty, offline, non-group, non-coach header with no
                // listener on the menu button.
                channelName = null;
                verified = false;
                coachingSlot = null;
                online = false;
                group = false;
                coach = false;
                itemClickListener = null;
            }
            if (itemChanged != 0L) {
                dirtyFlags |= verified ? 8192L : 4096L;
            }
            // Being online adds bit 0x800 to the local flags. That bit later gates reading the
            // member count and choosing the online status text.
            if ((dirtyFlags & 0xaL) != 0L) {
                if (online) {
                    dirtyFlags = dirtyFlags | 0x80L | 0x200L | 0x800L;
                } else {
                    dirtyFlags = dirtyFlags | 0x40L | 0x100L | 0x400L;
                }
            }
            if ((dirtyFlags & 0xaL) != 0L) {
                dirtyFlags |= group ? 32768L : 16384L;
            }
            if ((dirtyFlags & 0xaL) != 0L) {
                dirtyFlags |= coach ? 131072L : 65536L;
            }
            verifiedVisibility = verified ? View.VISIBLE : View.GONE;
            // Only a null slot hides the coaching panel; any non-null string keeps it visible.
            boolean noCoachingSlot = coachingSlot == null;
            // The drawable is loaded through AppCompatResources using the status view's context.
            statusDrawable = androidx.appcompat.content.res.AppCompatResources.getDrawable(this.statusView.getContext(), online ? R.drawable.online : R.drawable.offline);
            statusTextColor = online ? ViewDataBinding.getColorFromResource(this.subtitleText, R.color.secondary500)
                    : ViewDataBinding.getColorFromResource(this.subtitleText, R.color.black400);
            // A group header hides the status panel, and a coach header shows the refresh button.
            statusPanelVisibility = group ? View.GONE : View.VISIBLE;
            refreshVisibility = coach ? View.VISIBLE : View.GONE;
            if ((dirtyFlags & 0xaL) != 0L) {
                dirtyFlags |= noCoachingSlot ? 524288L : 262144L;
            }
            coachingSlotVisibility = noCoachingSlot ? View.GONE : View.VISIBLE;
        } else {
            // These defaults are never written to views, because the item-bound writes below need
            // the same bits that were zero here.
            channelName = null;
            verifiedVisibility = 0;
            statusDrawable = null;
            statusTextColor = 0;
            statusPanelVisibility = 0;
            refreshVisibility = 0;
            online = false;
            coachingSlotVisibility = 0;
            coachingSlot = null;
            itemClickListener = null;
        }
        // The online count is only needed while the item is online (0x800)
        long countNeeded = dirtyFlags & 0x800L;
        int count;
        // Example: an online item whose getCount returns 3 sets hasCount and bit 0x20. With a
        // count of 0 or less, bit 0x10 is set instead.
        if (countNeeded != 0L) {
            if (item != null) {
                count = item.getCount();
            } else {
                count = 0;
            }
            if (count > 0) {
                hasCount = true;
            }
            if (countNeeded != 0L) {
                if (hasCount) {
                    dirtyFlags |= 0x20L;
                } else {
                    dirtyFlags |= 0x10L;
                }
            }
        } else {
            count = 0;
        }
        // The status text resolves in three steps. Bit 0x20 gives text such as "3 Online". An
        // online item without a positive count gets "Online". An offline item gets "Away". When
        // the item bits are clear, the text stays null and is not written.
        String statusText = (dirtyFlags & 0x20L) != 0L ? count + " Online" : null;
        if ((0x800L & dirtyFlags) != 0L) {
            if (!hasCount) {
                statusText = "Online";
            }
        } else {
            statusText = null;
        }
        long itemBound = 0xaL & dirtyFlags;
        if (itemBound != 0L) {
            if (!online) {
                statusText = "Away";
            }
        } else {
            statusText = null;
        }
        // The menu button gets the item's own click listener, which is separate from the
        // clickListener variable bound to the action button.
        if (itemBound != 0L) {
            this.menuButton.setOnClickListener(itemClickListener);
            this.verifiedView.setVisibility(verifiedVisibility);
            androidx.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.statusView, statusDrawable);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.coachingSlotText, coachingSlot);
            this.statusPanel.setVisibility(statusPanelVisibility);
            this.coachingSlotPanel.setVisibility(coachingSlotVisibility);
            this.refreshButton.setVisibility(refreshVisibility);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.subtitleText, statusText);
            this.subtitleText.setTextColor(statusTextColor);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.channelNameText, channelName);
        }
        // 9 is 0x1 or 0x8: the click listener changed, or everything is dirty.
        if ((9L & dirtyFlags) != 0L) {
            this.actionButton.setOnClickListener(clickListener);
        }
        // 0xc is 0x4 or 0x8: the refresh listener changed, or everything is dirty.
        if ((dirtyFlags & 0xcL) != 0L) {
            this.refreshButton.setOnClickListener(refreshClickListener);
        }
    }

    private HeaderComponentBindingImpl(DataBindingComponent dataBindingComponent, View view, Object[] bindings) {
        // The slot order must match mapBindings: slot 0 is the root layout, slots 11 to 14 come
        // from sViewsWithIds, and the rest come from binding tags.
        super(dataBindingComponent, view, 0, (View) bindings[14], (AppCompatImageButton) bindings[7], (ImageView) bindings[3], (ImageView) bindings[5], (AppCompatImageButton) bindings[1], (ChannelCoverView) bindings[11], (AppCompatImageButton) bindings[8], (LinearLayout) bindings[0], (TextView) bindings[13], (LinearLayout) bindings[12], (AppCompatTextView) bindings[6], (AppCompatTextView) bindings[2]);
        // Once mapBindings has located the views, their binding tags are no longer needed, so each
        // is cleared.
        this.menuButton.setTag(null);
        this.verifiedView.setTag(null);
        this.statusView.setTag(null);
        this.actionButton.setTag(null);
        this.coachingSlotText = (TextView) bindings[10];
        this.coachingSlotText.setTag(null);
        this.statusPanel = (LinearLayout) bindings[4];
        this.statusPanel.setTag(null);
        this.coachingSlotPanel = (LinearLayout) bindings[9];
        this.coachingSlotPanel.setTag(null);
        this.refreshButton.setTag(null);
        this.rootLayout.setTag(null);
        this.subtitleText.setTag(null);
        this.channelNameText.setTag(null);
        // setRootTag links the root view to this binding, and invalidateAll schedules the first
        // full pass.
        setRootTag(view);
        invalidateAll();
    }
}
