/*
 * Modal activity that hosts EditOfflineContactFragment inside fragment_container. It copies the
 * feature_id, offline_contact and database_id intent extras, together with the activity's level,
 * into the fragment's arguments. It forwards activity results to that fragment and calls loadItem
 * on it on every resume. Closing finishes the activity with a fade-in and top-to-bottom exit
 * animation, and the form callbacks are left empty.
 */
package io.aida.plato.activities.offline_contacts;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.thoughtworks.live2018.R;

import io.aida.plato.activities.navigation.NavigationActivity2;
import io.aida.plato.base.BaseFragment;
import io.aida.plato.util.BundleLevelKt;

public final class EditOfflineContactModalActivity extends NavigationActivity2 {
    private BaseFragment fragment;
    private String featureId;
    /**
     * Kept as the raw JSON string and passed on unparsed; the fragment does the parsing.
     */
    private String offlineContact;
    /**
     * A boxed int from getIntExtra, so it is never null once onCreate has run.
     */
    private Integer databaseId;

    @Override
    protected int getLayoutResId() {
        return R.layout.feature_modal;
    }

    @Override
    protected String getToolbarTitle() {
        // The title is the add-contact label whether an existing contact is being edited or a new
        // one added.
        return getLabels().getString("offline_contacts.labels.add_contact");
    }

    @Override
    protected void onCloseRequested() {
        closeModal();
    }

    @Override
    protected void finishWithAnimation() {
        finish();
        // The exit uses a fade-in for the screen underneath and a top-to-bottom slide for this
        // one.
        overridePendingTransition(com.thoughtworks.live2018.R.anim.abc_fade_in, R.anim.top_to_bottom_exit);
    }

    @Override
    public void onFormCleared() {}

    @Override
    public void onFormDismissed() {}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Fragment fragment = this.fragment;
        if (fragment != null) {
            // The result is forwarded to the hosted fragment first, then handled by the base
            // activity.
            fragment.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onFormSubmitted() {}

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        Intent intent = getIntent();
        featureId = intent.getStringExtra("feature_id");
        offlineContact = intent.getStringExtra("offline_contact");
        // When no database_id extra is present, -1 is used.
        databaseId = intent.getIntExtra("database_id", -1);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The fragment is built only after the extras are read, because getFragment copies these
        // fields into its arguments.
        this.fragment = getFragment();
        BaseFragment fragment = this.fragment;
        if (fragment == null) {
            throw new NullPointerException();
        }
        transaction.replace(R.id.fragment_container, fragment);
        transaction.commit();
        // The toolbar is set up after the fragment transaction is committed.
        setupToolbar();
    }

    private final BaseFragment getFragment() {
        EditOfflineContactFragment contactFragment = new EditOfflineContactFragment();
        Bundle arguments = new Bundle();
        // The level is stored in the arguments alongside the three extras, so the fragment uses
        // the same level as this activity.
        BundleLevelKt.putLevel(arguments, getLevel());
        arguments.putString("feature_id", this.featureId);
        arguments.putString("offline_contact", this.offlineContact);
        Integer num = this.databaseId;
        // Autoboxing in onCreate always gives a non-null value here, so the NullPointerException
        // branch is not reached after onCreate.
        if (num != null) {
            arguments.putInt("database_id", num.intValue());
            contactFragment.setArguments(arguments);
            return contactFragment;
        }
        throw new NullPointerException();
    }

    @Override
    protected void onResume() {
        super.onResume();
        BaseFragment baseFragment = this.fragment;
        if (baseFragment != null) {
            // loadItem is called on every resume, not only the first; onResume throws if the
            // fragment was never created.
            baseFragment.loadItem();
        } else {
            throw new NullPointerException();
        }
    }
}
