/*
 * Base activity that rebuilds its organisation context from the launching intent and then runs a
 * fixed screen lifecycle. onCreate parses the "level" extra as JSON into an OrganisationLevel,
 * takes the organisation from that level's handler, and builds a ThemeStyler and LocalizedStrings
 * for it. onPostCreate calls loadData before setupViews, and onResume, which Android runs after
 * onPostCreate, calls refresh.
 */
package io.aida.plato.base;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.models.App;
import io.aida.plato.util.Fonts;
import io.aida.plato.util.json.JsonHelper;

import java.util.Objects;

public abstract class BaseActivity2 extends BaseActivity implements ScreenLifecycle {

    private final String TAG = getClass().getName();

    protected App organisation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // A missing "level" extra throws a NullPointerException here, before any other setup runs.
        setLevel(OrganisationLevel.factory.fromJson(JsonHelper.INSTANCE.parseJsonObject(Objects.requireNonNull(extras.getString("level")))));
        organisation = getLevel().createHandler(this).getOrganisation();
        // The styler and strings read the level set just above, so setLevel must stay first.
        setThemer(new ThemeStyler(this, getLevel()));
        setLocaliser(new LocalizedStrings(this, getLevel()));
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        loadData();
        setupViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        refresh();
    }

    public final Typeface getBoldTypeface() {
        return Fonts.robotoBold(this);
    }

    protected final App getOrganisation() {
        return organisation;
    }

    public final Typeface getRegularTypeface() {
        return Fonts.robotoRegular(this);
    }

    public final Typeface getThinTypeface() {
        return Fonts.robotoThin(this);
    }

    protected final void setOrganisation(final App organisation) {
        this.organisation = organisation;
    }
}
