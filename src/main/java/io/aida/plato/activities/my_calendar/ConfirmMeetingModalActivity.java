/*
 * Hosts ConfirmMeetingSlotFragment as a modal for confirming a meeting slot. onCreate reads the
 * user, slot, slot request JSON and slot request id from the launching Intent. getFragment
 * forwards them with the navigation level as fragment arguments, and the fragment is placed in the
 * modal's container and reloaded on every resume. The action bar title is the translated status of
 * the slot request, parsed from its JSON string into a Booking.
 */
package io.aida.plato.activities.my_calendar;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.thoughtworks.live2018.R;

import io.aida.plato.activities.navigation.NavigationActivity2;
import io.aida.plato.base.BaseFragment;
import io.aida.plato.models.Booking;
import io.aida.plato.util.BundleLevelKt;
import io.aida.plato.util.json.JsonHelper;

public final class ConfirmMeetingModalActivity extends NavigationActivity2 {

    private BaseFragment fragment;

    private String user;
    private String slot;
    private boolean cancelRequested;
    private String slotRequest;
    private String slotRequestId;

    private BaseFragment getFragment(){
        ConfirmMeetingSlotFragment addUserFragment =  new ConfirmMeetingSlotFragment();
        Bundle bundle = new Bundle();
        BundleLevelKt.putLevel(bundle, getLevel());
        bundle.putString("user", user);
        bundle.putString("slot", slot);
        bundle.putString("slot_request", slotRequest);
        bundle.putString("slot_request_id", slotRequestId);
        bundle.putBoolean("cancel", cancelRequested);

        addUserFragment.setArguments(bundle);
        return addUserFragment;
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
        // With no slot request extra the title stays an empty string; otherwise the JSON is parsed
        // again on every call to this method.
        String status = "";
        if(slotRequest != null){
            Booking request = new Booking(JsonHelper.INSTANCE.parseJsonObject(slotRequest));
            status =  statusLabel(request);
        }

        return status;
    }

    // 0 = requested, 1 = accepted, anything else = cancelled
    private String statusLabel(Booking request){
        // The null check runs first so the numeric comparisons never unbox a missing status, and a
        // null status is labelled cancelled too. For example, status 2 fails both equality tests
        // and maps to cancelled, while 0 maps to requested and 1 to accepted.
        String label;
        if (request.getStatus() == null || (request.getStatus() != 0 && request.getStatus() != 1)) {
            label = getTranslations().translate("my_meetings.labels.cancelled");
        } else {
            if (request.getStatus() == 0) {
                label = getTranslations().translate("my_meetings.labels.requested");
            } else {
                label = getTranslations().translate("my_meetings.labels.accepted");
            }
        }
        return label;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        user = intent.getStringExtra("user");
        slot = intent.getStringExtra("slot");
        slotRequest = intent.getStringExtra("slot_request");
        slotRequestId = intent.getStringExtra("slot_request_id");

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        fragment = getFragment();
        transaction.replace(R.id.fragment_container, fragment);
        transaction.commit();
        setupViews();
    }

    @Override
    protected void onResume() {
        // Runs after onCreate's commit, so the fragment field is set here. The fragment reloads
        // its item each time the modal comes back to the foreground.
        super.onResume();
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
