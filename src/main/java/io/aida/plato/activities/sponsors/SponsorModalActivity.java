/*
 * Shows one sponsor in a modal screen. onCreate parses the JSON passed in the "sponsor" intent
 * extra into a WorkProfile. createFragment hands that profile back to a SponsorDetailFragment as a
 * string argument together with the level, and the fragment is placed in fragment_container.
 * onResume asks that fragment to load its item each time the screen resumes.
 */
package io.aida.plato.activities.sponsors;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.thoughtworks.live2018.R;

import io.aida.plato.activities.navigation.NavigationActivity2;
import io.aida.plato.models.JsonModel;
import io.aida.plato.models.WorkProfile;
import io.aida.plato.base.BaseFragment;
import io.aida.plato.util.BundleLevelKt;
import io.aida.plato.util.json.JsonHelper;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

public final class SponsorModalActivity extends NavigationActivity2 {
    private BaseFragment fragment;
    private WorkProfile sponsor;

    /**
     * Must run after sponsor is set; with no sponsor it throws a NullPointerException rather than
     * building a fragment without data.
     */
    private final BaseFragment createFragment() {
        BaseFragment fragment = new SponsorDetailFragment();
        Bundle args = new Bundle();
        BundleLevelKt.putLevel(args, getLevel());
        JsonModel jsonModel = this.sponsor;
        if (jsonModel != null) {
            args.putString("sponsor", jsonModel.toString());
            fragment.setArguments(args);
            return fragment;
        }
        Intrinsics.throwNpe();
        throw null;
    }

    /**
     * The screen title is the sponsor's company URL field, so it also depends on sponsor having
     * been parsed in onCreate.
     */
    @Override
    protected String getScreenTitle() {
        WorkProfile workProfile = this.sponsor;
        if (workProfile != null) {
            return workProfile.getCompanyUrl();
        }
        Intrinsics.throwNpe();
        throw null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Intrinsics.checkExpressionValueIsNotNull((Object) intent, "intent");
        Bundle extras = intent.getExtras();
        JsonHelper jsonHelper = JsonHelper.INSTANCE;
        // Missing extras or a missing "sponsor" string throw a NullPointerException, so this
        // screen cannot open without sponsor data.
        if (extras == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        String str = extras.getString("sponsor");
        if (str != null) {
            JSONObject jsonObject = jsonHelper.parseJsonObject(str);
            this.sponsor = new WorkProfile(jsonObject);
            // The fragment is created and committed within onCreate, so onResume, which runs after
            // onCreate, finds it set.
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            Intrinsics.checkExpressionValueIsNotNull((Object) transaction, "manager.beginTransaction()");
            this.fragment = createFragment();
            BaseFragment baseFragment = this.fragment;
            if (baseFragment != null) {
                transaction.replace(R.id.fragment_container, baseFragment);
                transaction.commit();
                u();
                return;
            }
            Intrinsics.throwNpe();
            throw null;
        }
        Intrinsics.throwNpe();
        throw null;
    }

    @Override
    protected void onContentShown() {
        D();
    }

    /**
     * Closes with a fade-in for the screen underneath and a top-to-bottom exit animation for this
     * one.
     */
    @Override
    protected void finishWithTransition() {
        finish();
        overridePendingTransition(com.thoughtworks.live2018.R.anim.abc_fade_in, R.anim.top_to_bottom_exit);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.feature_modal;
    }

    @Override
    protected void onResume() {
        super.onResume();
        BaseFragment baseFragment = this.fragment;
        if (baseFragment != null) {
            baseFragment.loadItem();
        } else {
            Intrinsics.throwNpe();
            throw null;
        }
    }

    @Override
    public void setupViews() {
    }

    @Override
    public void loadData() {
    }

    @Override
    public void refresh() {
    }
}
