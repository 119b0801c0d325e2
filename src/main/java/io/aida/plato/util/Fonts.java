/*
 * Loads the bundled Roboto typefaces from the app's assets and applies a typeface and colour to
 * the labels of a TabLayout. Each getter calls createFromAsset anew, so each call loads its own
 * Typeface. The last three methods are aliases.
 */
package io.aida.plato.util;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

public class Fonts {
	
	public static Typeface getRobotoBold(Context context) {
		return Typeface.createFromAsset(context.getAssets(), "Roboto-Bold.ttf");
	}

	public static Typeface getRobotoMedium(Context context) {
		return Typeface.createFromAsset(context.getAssets(), "Roboto-Medium.ttf");
	}

    public static Typeface getRobotoRegular(Context context) {
		return Typeface.createFromAsset(context.getAssets(), "Roboto-Regular.ttf");
	}

    public static Typeface getRobotoThin(Context context) {
		return Typeface.createFromAsset(context.getAssets(), "Roboto-Thin.ttf");
	}

	public static void applyTabFont(TabLayout tabs, Typeface font, int textColor) {
		// Relies on the TabLayout's first child being the strip that holds one ViewGroup per tab,
		// so it must run after the tabs are added; tabs added later keep the old font.
		ViewGroup vg = (ViewGroup) tabs.getChildAt(0);
		int tabsCount = vg.getChildCount();
		for (int j = 0; j < tabsCount; j++) {
			ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
			int tabChildCount = vgTab.getChildCount();
			for (int i = 0; i < tabChildCount; i++) {
				View tabViewChild = vgTab.getChildAt(i);
				// Only direct TextView children of each tab are changed; nested views and icons
				// are left as they are.
				if (tabViewChild instanceof TextView) {
					((TextView) tabViewChild).setTypeface(font);
					((TextView) tabViewChild).setTextColor(textColor);
				}
			}
		}
	}

	public static Typeface robotoRegular(Context context) {
		return getRobotoRegular(context);
	}

	public static Typeface robotoBold(Context context) {
		return getRobotoBold(context);
	}

	public static Typeface robotoThin(Context context) {
		return getRobotoThin(context);
	}

}
