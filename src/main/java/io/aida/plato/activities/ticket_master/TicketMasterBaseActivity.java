/*
 * Shared base for the ticket screens: after the subclass's onCreate, onPostCreate runs loadData,
 * setupViews and refresh in that order, so click handlers and views are wired before refresh
 * styles them.
 */
package io.aida.plato.activities.ticket_master;

import android.annotation.TargetApi;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Window;

import io.aida.plato.AppConfig;
import io.aida.plato.OrganisationLevel;
import io.aida.plato.base.BaseActivity;
import io.aida.plato.base.ScreenLifecycle;
import io.aida.plato.util.Fonts;

import kotlin.jvm.internal.Intrinsics;

public abstract class TicketMasterBaseActivity extends BaseActivity implements ScreenLifecycle {
    public TicketMasterBaseActivity() {
        this.getClass().getName();
    }

    @Override
    @TargetApi(21)
    public void refresh() {
        // On API 21 and above, one window flag is added and another cleared before the status bar
        // takes the theme's highlight colour; older versions keep their default status bar.
        if (AppConfig.AndroidVersion.getVersion() >= 21) {
            this.getWindow().addFlags(Integer.MIN_VALUE);
            this.getWindow().clearFlags(67108864);
            Window window = this.getWindow();
            Intrinsics.checkExpressionValueIsNotNull(window, "window");
            window.setStatusBarColor(this.getThemer().getHighlightColor());
        }

    }

    /**
     * Static helper that returns the given activity's organisation level.
     */
    public static final OrganisationLevel getComponent(TicketMasterBaseActivity activity) {
        return activity.getLevel();
    }

    public final Typeface getRobotoTypeface() {
        // Loads the Roboto regular typeface, and throws if it comes back null.
        Typeface typeface = Fonts.robotoRegular(this);
        Intrinsics.checkExpressionValueIsNotNull(typeface, "Fonts.robotoRegular(this)");
        return typeface;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        this.loadData();
        this.setupViews();
        this.refresh();
    }
}
