/*
 * Base class for search callbacks in which each hook forwards to a more generic alias and the
 * chain ends in an empty method, so a subclass may override whichever name it prefers.
 * onQueryChanged reaches onTextChanged, onSearchOpened reaches onSearchStarted, onSearchClosed
 * reaches onCancel, onQueryCleared reaches onClear, and onStateChanged reaches onActionClicked.
 * Overriding an earlier link without calling super cuts off the later ones. The default icon is
 * search_black tinted with the primary text color.
 */
package io.aida.plato.components.search;

import android.content.Context;
import android.graphics.Bitmap;

import com.thoughtworks.live2018.R;

import io.aida.plato.base.ThemeStyler;
import io.aida.plato.util.ImageUtils;

public abstract class SearchListener {

    protected void onQueryChanged(String query) {
        onSearch(query);
    }

    protected void onSearch(String query) {
        onSearchTextChanged(query);
    }

    protected void onSearchTextChanged(String query) {
        onTextChanged(query);
    }

    protected void onTextChanged(String query) {
    }

    protected void onSearchOpened() {
        onSearchStarted();
    }

    protected void onSearchStarted() {
    }

    protected void onSearchClosed() {
        onClose();
    }

    protected void onClose() {
        onCancel();
    }

    protected void onCancel() {
    }

    protected void onQueryCleared() {
        onSearchCleared();
    }

    protected void onSearchCleared() {
        onClear();
    }

    protected void onClear() {
    }

    protected void onStateChanged(SearchComponent v) {
        onActionClicked(v);
    }

    protected void onActionClicked(SearchComponent v) {
    }

    protected Bitmap createSearchIcon(Context context, ThemeStyler colorScheme) {
        return getActionIcon(context, colorScheme);
    }

    protected Bitmap getActionIcon(Context context, ThemeStyler colorScheme) {
        return ImageUtils.getTintedBitmap(context, R.drawable.search_black, colorScheme.getPrimaryTextColor());
    }

}
