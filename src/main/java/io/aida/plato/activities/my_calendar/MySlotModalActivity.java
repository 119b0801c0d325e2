/*
 * Hosts MySlotFragment as a modal showing one of the user's own slots, titled with a translated
 * label. onCreate copies the user, slot, cancel flag and slot request from the launching Intent.
 * getFragment turns these and the navigation level into the fragment's arguments, and the fragment
 * replaces the modal container's content. The fragment reloads its item on every resume, and
 * closing runs through dismissModal or the animated exit.
 */
package io.aida.plato.activities.my_calendar;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.thoughtworks.live2018.R;

import io.aida.plato.activities.navigation.NavigationActivity2;
import io.aida.plato.base.BaseFragment;
import io.aida.plato.util.BundleLevelKt;

public final class MySlotModalActivity extends NavigationActivity2 {

    private BaseFragment fragment;

    private String user;
    private String slot;
    private boolean cancelRequested;
    private String slotRequest;

    /**
     * Reads the fields at call time, so it must run after the Intent extras are copied in
     * onCreate; called earlier it would pass nulls and false.
     */
    private BaseFragment getFragment(){
        MySlotFragment mySlotFragment = new MySlotFragment();
        Bundle bundle = new Bundle();
        BundleLevelKt.putLevel(bundle, getLevel());
        bundle.putString("user", user);
        bundle.putString("slot", slot);
        bundle.putString("slot_request", slotRequest);
        bundle.putBoolean("cancel", cancelRequested);

        mySlotFragment.setArguments(bundle);
        return mySlotFragment;
    }

    @Override
    public void onPrimaryAction() {

    }

    @Override
    public void onSecondaryAction() {

    }

    @Override
    public void onDismiss() {

    }

    @Override
    protected String getActionBarTitle() {
        return getTranslations().translate("appointment.labels.your_slot");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        user = intent.getStringExtra("user");
        slot = intent.getStringExtra("slot");
        cancelRequested = intent.getBooleanExtra("cancel", false);
        slot = intent.getStringExtra("slot");
        slotRequest = intent.getStringExtra("slot_request");

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        fragment = getFragment();
        transaction.replace(R.id.fragment_container, fragment);
        transaction.commit();
        setupViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fires on first display and again whenever the modal returns to the foreground, so
        // changes made on another screen show up here.
        fragment.loadItem();
    }

    @Override
    protected void onCloseRequested() {
        dismissModal();
    }

    @Override
    protected void closeWithAnimation() {
        finish();
        overridePendingTransition(com.thoughtworks.live2018.R.anim.abc_fade_in, R.anim.top_to_bottom_exit);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.feature_modal;
    }
}
