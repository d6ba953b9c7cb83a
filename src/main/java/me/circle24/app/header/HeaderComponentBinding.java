/*
 * Base class for the chat header layout's binding. It exposes the laid-out views as final fields
 * and declares setters for three variables, which a subclass implements: a click listener, a
 * refresh listener and a ChatHeaderState item. The constructor receives views already located by
 * the data binding runtime and stores them. The protected variable fields start null and are
 * filled only through the setters. The static inflate methods build the layout through the
 * runtime, which returns the matching subclass instance.
 */
package me.circle24.app.header;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.sendbird.uikit.widgets.ChannelCoverView;

import me.circle24.app.ChatHeaderState;
import me.circle24.app.R;

public abstract class HeaderComponentBinding extends ViewDataBinding {
    protected View.OnClickListener clickListener;
    public final View elevationView;
    protected ChatHeaderState item;
    public final AppCompatImageButton menuButton;
    public final TextView nameView;
    public final ChannelCoverView profileView;
    public final AppCompatImageButton refreshButton;
    protected View.OnClickListener refreshClickListener;
    public final LinearLayout rootLayout;
    public final ImageView statusView;
    public final LinearLayout titlePanel;
    public final ImageView verifiedView;
    public final AppCompatImageButton actionButton;
    public final AppCompatTextView subtitleText;
    public final AppCompatTextView channelNameText;

    public abstract void setClickListener(View.OnClickListener onClickListener);

    public abstract void setItem(ChatHeaderState state);

    public abstract void setRefreshClickListener(View.OnClickListener onClickListener);

    /**
     * localFieldCount goes to the ViewDataBinding constructor. The views arrive in an order fixed
     * by the subclass, so the argument order here must match its call.
     */
    protected HeaderComponentBinding(Object bindingComponent, View root, int localFieldCount, View elevationView, AppCompatImageButton menuButton, ImageView verifiedView, ImageView statusView, AppCompatImageButton actionButton, ChannelCoverView profileView, AppCompatImageButton refreshButton, LinearLayout rootLayout, TextView nameView, LinearLayout titlePanel, AppCompatTextView subtitleText, AppCompatTextView channelNameText) {
        super(bindingComponent, root, localFieldCount);
        this.elevationView = elevationView;
        this.menuButton = menuButton;
        this.verifiedView = verifiedView;
        this.statusView = statusView;
        this.actionButton = actionButton;
        this.profileView = profileView;
        this.refreshButton = refreshButton;
        this.rootLayout = rootLayout;
        this.nameView = nameView;
        this.titlePanel = titlePanel;
        this.subtitleText = subtitleText;
        this.channelNameText = channelNameText;
    }

    /**
     * Returns the state last passed to setItem, or null if none has been set.
     */
    public ChatHeaderState getItem() {
        return this.item;
    }

    /**
     * Uses the runtime's default binding component.
     */
    public static HeaderComponentBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        return inflate(layoutInflater, viewGroup, attachToParent, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static HeaderComponentBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent, Object bindingComponent) {
        // inflateInternal inflates R.layout.sirka_header_component and returns its binding. The
        // cast holds because the mapper builds a HeaderComponentBindingImpl for this layout.
        return (HeaderComponentBinding) ViewDataBinding.inflateInternal(layoutInflater, R.layout.sirka_header_component, viewGroup, attachToParent, bindingComponent);
    }
}
