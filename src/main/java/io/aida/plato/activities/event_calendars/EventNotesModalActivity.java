/*
 * Hosts an EventNotesFragment inside a modal for one event. onCreate copies the intent extras
 * through setExtras. It then builds the fragment with the level, "event" and "feature_id"
 * arguments, places it in fragment_container and calls completeSetup. The stored fragment receives
 * every activity result and a loadItem call on each resume. The toolbar title comes from the
 * "title" extra.
 */
package io.aida.plato.activities.event_calendars;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.thoughtworks.live2018.R;

import io.aida.plato.activities.navigation.NavigationActivity2;
import io.aida.plato.base.BaseFragment;
import io.aida.plato.util.BundleLevelKt;

import kotlin.jvm.internal.Intrinsics;

public final class EventNotesModalActivity extends NavigationActivity2 {
    /**
     * Only onCreate sets this field. onActivityResult and onResume throw a NullPointerException if
     * they run before it is set.
     */
    private BaseFragment fragment;

    /**
     * Builds a new fragment on each call, and onCreate calls it once. Both reads go through
     * getExtras, so setExtras must have run first. A missing "event" or "feature_id" key copies
     * null into the arguments.
     */
    private BaseFragment getFragment() {
        EventNotesFragment notesFragment = new EventNotesFragment();
        Bundle arguments = new Bundle();
        BundleLevelKt.putLevel(arguments, this.getLevel());
        Bundle extras = this.getExtras();
        if (extras == null) {
            Intrinsics.throwNpe();
            throw null;
        } else {
            arguments.putString("event", extras.getString("event"));
            extras = this.getExtras();
            if (extras == null) {
                Intrinsics.throwNpe();
                throw null;
            } else {
                arguments.putString("feature_id", extras.getString("feature_id"));
                notesFragment.setArguments(arguments);
                return notesFragment;
            }
        }
    }

    @Override
    protected String getToolbarTitle() {
        // This is stricter than the questions and RSVP modals. Those fall back to "" when the
        // title is missing, but here a missing extras bundle or a missing "title" key throws a
        // NullPointerException.
        Bundle extras = this.getExtras();
        if (extras == null) {
            Intrinsics.throwNpe();
            throw null;
        } else {
            String string = extras.getString("title");
            if (string == null) {
                Intrinsics.throwNpe();
                throw null;
            } else {
                return string;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After the base handling, every result is passed on to the hosted fragment, whatever its
        // request code.
        super.onActivityResult(requestCode, resultCode, data);
        BaseFragment current = this.fragment;
        if (current == null) {
            Intrinsics.throwNpe();
            throw null;
        } else {
            current.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = this.getIntent();
        // This must come before getFragment, which reads these stored extras rather than the
        // intent directly.
        this.setExtras(intent.getExtras());
        FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
        this.fragment = this.getFragment();
        BaseFragment current = this.fragment;
        if (current == null) {
            Intrinsics.throwNpe();
            throw null;
        } else {
            transaction.replace(R.id.fragment_container, current);
            // The transaction replaces whatever is already in fragment_container, so only this
            // notes fragment is shown there.
            transaction.commit();
            this.completeSetup();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        BaseFragment current = this.fragment;
        if (current == null) {
            Intrinsics.throwNpe();
            throw null;
        } else {
            // The notes reload on every resume, including the first one just after onCreate.
            current.loadItem();
        }
    }

    @Override
    protected void onNavigateBack() {
        this.goBack();
    }

    @Override
    protected void closeModal() {
        this.finish();
        this.overridePendingTransition(com.thoughtworks.live2018.R.anim.abc_fade_in, R.anim.top_to_bottom_exit);
    }

    @Override
    public void onSetupViews() {
    }

    @Override
    public void onRefreshData() {
    }

    @Override
    public void onDataReady() {
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.feature_modal;
    }


}
