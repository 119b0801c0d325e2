/*
 * Hosts a worker job fragment as a modal screen with an empty action title. onCreate copies the
 * intent extras into the arguments bundle, requires an item JSON string and parses it, then
 * creates the fragment with the level, feature id, item JSON and item id, and places it in the
 * fragment container before the toolbar is set up. onResume then calls loadItem on that fragment
 * each time, which depends on onCreate having stored it.
 */
package io.aida.plato.activities.workforce;

import kotlin.jvm.internal.Intrinsics;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.thoughtworks.live2018.R;

import io.aida.plato.base.BaseFragment;
import io.aida.plato.activities.navigation.NavigationActivity2;
import io.aida.plato.models.Job;
import io.aida.plato.util.BundleLevelKt;
import io.aida.plato.util.json.JsonHelper;

import org.json.JSONObject;

public final class WorkerJobModalActivity extends NavigationActivity2 {
    /**
     * Assigned in onCreate and read on every resume; it is null until onCreate reaches the
     * fragment step.
     */
    private BaseFragment modalFragment;

    private final BaseFragment createModalFragment() {
        WorkerJobFragment modalFragment = new WorkerJobFragment();
        Bundle modalArgs = new Bundle();
        BundleLevelKt.putLevel(modalArgs, this.getLevel());
        Bundle argumentsBundle = this.getArgumentsBundle();
        // The bundle is fetched again before each key, and a null bundle at any of those three
        // points throws instead of returning a fragment.
        if(argumentsBundle != null) {
            modalArgs.putString("feature_id", argumentsBundle.getString("feature_id"));
            argumentsBundle = this.getArgumentsBundle();
            if(argumentsBundle != null) {
                modalArgs.putString("item", argumentsBundle.getString("item"));
                argumentsBundle = this.getArgumentsBundle();
                if(argumentsBundle != null) {
                    // Unlike the signature screen, this fragment also receives the item id; a
                    // missing id is stored as null.
                    modalArgs.putString("item_id", argumentsBundle.getString("item_id"));
                    modalFragment.setArguments(modalArgs);
                    return modalFragment;
                }
            }
        }

        Intrinsics.throwNpe();
        throw null;
    }

    @Override
    protected String getActionName() {
        // An empty string gives the toolbar no action title.
        return "";
    }

    /**
     * Confirm, cancel and dismiss events are ignored on this screen.
     */
    @Override
    public void onModalConfirmed() {
    }

    @Override
    public void onModalCancelled() {
    }

    @Override
    public void onModalDismissed() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = this.getIntent();
        // The extras must be processed first, since the arguments bundle read next is checked for
        // null.
        this.handleExtras(intent.getExtras());
        Bundle argumentsBundle = this.getArgumentsBundle();
        if(argumentsBundle == null) {
            Intrinsics.throwNpe();
            throw null;
        } else {
            String itemJson = argumentsBundle.getString("item");
            JsonHelper jsonHelper = JsonHelper.INSTANCE;
            // An item JSON string is required; without it, a null-pointer exception ends creation
            // before any fragment exists.
            if(itemJson == null) {
                Intrinsics.throwNpe();
                throw null;
            } else {
                JSONObject job = jsonHelper.parseJsonObject(itemJson);
                new Job(job);
                FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
                this.modalFragment = this.createModalFragment();
                BaseFragment fragment = this.modalFragment;
                if(fragment == null) {
                    Intrinsics.throwNpe();
                    throw null;
                } else {
                    // The fragment goes into the shared modal layout's container, replacing any
                    // fragment already there.
                    transaction.replace(R.id.fragment_container, fragment);
                    transaction.commit();
                    this.setupToolbar();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        BaseFragment fragment = this.modalFragment;
        if(fragment == null) {
            Intrinsics.throwNpe();
            throw null;
        }

        // This runs on every resume, not only the first one, so the fragment reloads its item
        // whenever the screen returns.
        fragment.loadItem();
    }

    @Override
    protected void handleBack() {
        this.goBack();
    }

    @Override
    protected void finishWithExitAnimation() {
        this.finish();
        // The exit slides the screen from top to bottom while the screen beneath fades in; this
        // must be called right after finish to take effect.
        this.overridePendingTransition(R.anim.abc_fade_in, R.anim.top_to_bottom_exit);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.feature_modal;
    }
}
