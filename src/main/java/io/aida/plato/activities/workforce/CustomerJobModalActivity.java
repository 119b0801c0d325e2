/*
 * Full-screen modal that hosts a CustomerJobFragment for one job and offers a phone call as its
 * primary action. onCreate must run first. It stores the intent extras and reads the feature's
 * config into a JobInfo. It shows the call action only when that config holds a phone number, then
 * places the fragment built by createFragment. The fragment is asked to load its item on every
 * resume, and the primary action opens the dialer.
 */
package io.aida.plato.activities.workforce;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.thoughtworks.live2018.R;

import io.aida.plato.activities.navigation.NavigationModalActivity;
import io.aida.plato.base.BaseFragment;
import io.aida.plato.feature.OrganisationService;
import io.aida.plato.models.App;
import io.aida.plato.models.Feature;
import io.aida.plato.util.BundleLevelKt;
import io.aida.plato.util.StringUtils;

import kotlin.jvm.internal.Intrinsics;

public final class CustomerJobModalActivity extends NavigationModalActivity {

    /**
     * Null until onCreate builds it from the feature config.
     */
    private JobInfo jobInfo;
    private String featureId;
    private BaseFragment fragment;

    /**
     * Copies the level, the feature id and the item and item_id extras into the fragment's
     * arguments. The extras must already be stored by onCreate, or this throws a
     * NullPointerException.
     */
    private BaseFragment createFragment() {
        CustomerJobFragment customerJobFragment = new CustomerJobFragment();
        Bundle bundle = new Bundle();
        BundleLevelKt.putLevel(bundle, getLevel());
        bundle.putString("feature_id", this.featureId);
        Bundle extras = getExtras();
        if (extras == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        bundle.putString("item", extras.getString("item"));
        Bundle extras2 = getExtras();
        if (extras2 == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        bundle.putString("item_id", extras2.getString("item_id"));
        customerJobFragment.setArguments(bundle);
        return customerJobFragment;
    }

    @Override
    protected String getModalTitle() {
        return "";
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.feature_modal;
    }

    @Override
    protected int getIconResId() {
        return R.drawable.notification_phone;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Intrinsics.checkExpressionValueIsNotNull(intent, "intent");
        // The extras must be stored before createFragment runs, because it reads them back.
        setExtras(intent.getExtras());
        Bundle extras = getExtras();
        if (extras == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        this.featureId = extras.getString("feature_id");
        // The organisation is looked up for this activity's level; a missing feature_id extra or
        // an unknown feature id throws a NullPointerException below.
        App app = new OrganisationService(this, getLevel()).getOrganisation();
        String str = this.featureId;
        if (str == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        Feature feature = app.getFeature(str);
        if (feature == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        this.jobInfo = new JobInfo(feature.getConfig());
        JobInfo jobInfo2 = this.jobInfo;
        if (jobInfo2 == null) {
            Intrinsics.throwNpe();
            throw null;
        } else if (StringUtils.isPresent(jobInfo2.getPhoneNumber())) {
            // The call action is only offered when a phone number is configured.
            showPrimaryAction();
        }
        // The fragment replaces whatever is in fragment_container; commit schedules the change
        // rather than applying it at once.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Intrinsics.checkExpressionValueIsNotNull(transaction, "manager.beginTransaction()");
        this.fragment = createFragment();
        BaseFragment baseFragment = this.fragment;
        if (baseFragment != null) {
            transaction.replace(R.id.fragment_container, baseFragment);
            transaction.commit();
            return;
        }
        Intrinsics.throwNpe();
        throw null;
    }


    @Override
    protected void onResume() {
        super.onResume();
        BaseFragment baseFragment = this.fragment;
        if (baseFragment != null) {
            // Runs on every resume, including the first after onCreate, so the fragment is asked
            // to load again after a return from another screen such as the dialer.
            baseFragment.loadItem();
        } else {
            Intrinsics.throwNpe();
            throw null;
        }
    }


    @Override
    protected void onPrimaryAction() {
        JobInfo jobInfo2 = this.jobInfo;
        if (jobInfo2 != null) {
            // For example, a phone number 5551234 gives the URI tel:5551234. ACTION_DIAL opens the
            // dialer with that number filled in but does not place the call.
            Uri uri = Uri.parse(new StringBuilder().append("tel:").append(jobInfo2.getPhoneNumber()).toString());
            startActivity(new Intent("android.intent.action.DIAL", uri));
            afterPrimaryAction();
            return;
        }
        Intrinsics.throwNpe();
        throw null;
    }

    @Override
    protected void onCloseAction() {
        finish();
        // The transition override follows finish so that it applies to this closing animation.
        overridePendingTransition(R.anim.abc_fade_in, R.anim.top_to_bottom_exit);
    }

    /**
     * Header, footer and overlay taps do nothing in this modal.
     */
    @Override
    public void onHeaderAction() {

    }

    @Override
    public void onFooterAction() {
    }

    @Override
    public void onOverlayTap() {
    }
}
