// Stands in for com.flipboard:bottomsheet-commons' MenuSheetView (not served by the registry): a sheet that
// shows a title and the visible items of a menu (inflated from a menu resource) as a list or a grid, and hands a
// tapped item to its OnMenuItemClickListener. The rows are built when the sheet is shown, so items changed after
// inflateMenu() show their new titles.
package com.flipboard.bottomsheet.commons;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;

public class MenuSheetView extends FrameLayout {

    public enum MenuType {
        LIST, GRID
    }

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(MenuItem item);
    }

    private static final int GRID_COLUMNS = 3;

    private final MenuBuilder menu;
    private final MenuType menuType;
    private final CharSequence title;
    private final OnMenuItemClickListener listener;
    private final LinearLayout container;

    @SuppressLint("RestrictedApi")
    public MenuSheetView(Context context, MenuType menuType, CharSequence title, OnMenuItemClickListener listener) {
        super(context);
        this.menu = new MenuBuilder(context);
        this.menuType = menuType;
        this.title = title;
        this.listener = listener;
        setBackgroundColor(Color.WHITE);
        ScrollView scroll = new ScrollView(context);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(scroll, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public MenuSheetView(Context context, MenuType menuType, int titleRes, OnMenuItemClickListener listener) {
        this(context, menuType, context.getString(titleRes), listener);
    }

    public void inflateMenu(int menuRes) {
        if (menuRes != -1) {
            new MenuInflater(getContext()).inflate(menuRes, menu);
        }
        updateMenu();
    }

    public Menu getMenu() {
        return menu;
    }

    public MenuType getMenuType() {
        return menuType;
    }

    public CharSequence getTitle() {
        return title;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateMenu();
    }

    public void updateMenu() {
        container.removeAllViews();
        int padding = dp(16);
        if (title != null && title.length() > 0) {
            TextView titleView = new TextView(getContext());
            titleView.setText(title);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            titleView.setPadding(padding, padding, padding, padding / 2);
            container.addView(titleView);
        }
        ViewGroup items;
        if (menuType == MenuType.GRID) {
            GridLayout grid = new GridLayout(getContext());
            grid.setColumnCount(GRID_COLUMNS);
            items = grid;
        } else {
            LinearLayout list = new LinearLayout(getContext());
            list.setOrientation(LinearLayout.VERTICAL);
            items = list;
        }
        container.addView(items, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.isVisible()) {
                items.addView(createItemView(item));
            }
        }
    }

    private View createItemView(final MenuItem item) {
        LinearLayout row = new LinearLayout(getContext());
        boolean grid = menuType == MenuType.GRID;
        row.setOrientation(grid ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        row.setGravity(grid ? Gravity.CENTER : Gravity.CENTER_VERTICAL);
        row.setPadding(dp(16), dp(12), dp(16), dp(12));
        row.setMinimumHeight(dp(48));
        Drawable icon = item.getIcon();
        if (icon != null) {
            ImageView iconView = new ImageView(getContext());
            iconView.setImageDrawable(icon);
            LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(dp(24), dp(24));
            if (!grid) {
                iconParams.rightMargin = dp(32);
            }
            row.addView(iconView, iconParams);
        }
        TextView text = new TextView(getContext());
        text.setText(item.getTitle());
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, grid ? 12 : 16);
        row.addView(text);
        row.setEnabled(item.isEnabled());
        row.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onMenuItemClick(item);
                }
            }
        });
        return row;
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
