package io.aida.plato.base;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Holders override only the hooks they need; nothing in this class calls them.
 */
public abstract class BaseViewHolder extends RecyclerView.ViewHolder {
    public BaseViewHolder(final View itemView) {
        super(itemView);
    }

    // The styling/binding hooks holders override under their several names; by default they do nothing.
    public void applyTheme() {}
    public void applyStyle() {}
    public void applyStyles() {}
    public void styleCard() {}
    public void setupViews() {}
    public void bindViews() {}
}
