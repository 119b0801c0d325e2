package io.aida.plato.components.search;

import android.content.Context;
import android.graphics.Bitmap;

import com.thoughtworks.live2018.R;

import io.aida.plato.base.ThemeStyler;
import io.aida.plato.util.ImageUtils;

public abstract class SearchListener {

    protected abstract void onQueryChanged(String query);

    protected abstract void onSearchOpened();

    protected abstract void onSearchClosed();

    protected void onStateChanged(SearchComponent v) {

    }
    protected Bitmap createSearchIcon(Context context, ThemeStyler colorScheme) {
        return ImageUtils.getTintedBitmap(context, R.drawable.search_black, colorScheme.getPrimaryTextColor());
    }

}
