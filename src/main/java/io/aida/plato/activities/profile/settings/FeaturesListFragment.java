/*
 * Lists the organisation's flagged features in a vertical RecyclerView. onCreate gets the
 * organisation from a handler created for the level. initViews builds a FeatureListAdapter over
 * getFeaturesEnabled().flatten().getFlaggedFeatures(), sets it on the list with wrapAdapter and a
 * LinearLayoutManager, and then hides the progress wheel. onRefresh goes through onProgressHidden,
 * which fetches the organisation again and repeats setupList, so each refresh replaces the adapter
 * and layout manager. Views are found through an id cache that onDestroyView empties.
 */
package io.aida.plato.activities.profile.settings;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.ids.ViewIds;

import androidx.fragment.app.FragmentActivity;

import com.thoughtworks.live2018.R;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.components.events.ComponentEvent;
import io.aida.plato.models.App;
import io.aida.plato.models.FeatureList;
import io.aida.plato.base.BaseFragment;
import io.aida.plato.base.ThemeStyler;

import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;

public final class FeaturesListFragment extends BaseFragment {
    /**
     * Replaced by a new adapter on every setupList call.
     */
    private FeatureListAdapter adapter;
    /**
     * Set in onCreate and again in onProgressHidden; setupList throws
     * UninitializedPropertyAccessException if it is still unset.
     */
    private App organisation;
    private HashMap viewCache;

    private final void setupList() {
        FragmentActivity activity = getActivity();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        FragmentActivity activity2 = getActivity();
        if (activity2 != null) {
            Intrinsics.checkExpressionValueIsNotNull((Object) activity2, "activity!!");
            App app = this.organisation;
            if (app != null) {
                // The chain runs again on each setupList, so the list reflects the organisation
                // fetched most recently.
                FeatureList flaggedFeatures = app.getFeaturesEnabled().flatten().getFlaggedFeatures();
                OrganisationLevel level = getLevel();
                this.adapter = new FeatureListAdapter(activity2, flaggedFeatures, level);
                // findView returns null when there is no view yet, and the check on the next line
                // then throws IllegalStateException, so setupList needs a created view.
                RecyclerView recyclerView = (RecyclerView) findView(ViewIds.list);
                Intrinsics.checkExpressionValueIsNotNull((Object) recyclerView, "list");
                recyclerView.setLayoutManager(linearLayoutManager);
                ((RecyclerView) findView(ViewIds.list)).setHasFixedSize(true);
                RecyclerView recyclerView2 = (RecyclerView) findView(ViewIds.list);
                Intrinsics.checkExpressionValueIsNotNull((Object) recyclerView2, "list");
                FeatureListAdapter featureListAdapter = this.adapter;
                if (featureListAdapter != null) {
                    // The list receives wrapAdapter's result, while this.adapter keeps a reference
                    // to the inner FeatureListAdapter.
                    recyclerView2.setAdapter(wrapAdapter(featureListAdapter));
                } else {
                    Intrinsics.throwNpe();
                    throw null;
                }
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("organisation");
                throw null;
            }
        } else {
            Intrinsics.throwNpe();
            throw null;
        }
    }

    @Override
    public void onRefresh(ComponentEvent componentEvent) {
        // Any component event triggers the full reload in onProgressHidden; the event's contents
        // are not read.
        onProgressHidden();
    }

    @Override
    public void refresh() {
        ThemeStyler themer = getThemer();
        View view = getView();
        if (view == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        Intrinsics.checkExpressionValueIsNotNull((Object) view, "view!!");
        themer.applyGradientBackground(view);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        OrganisationLevel level = getLevel();
        FragmentActivity activity = getActivity();
        if (activity == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        Intrinsics.checkExpressionValueIsNotNull((Object) activity, "activity!!");
        this.organisation = level.createHandler(activity).getOrganisation();
    }

    @Override
    protected void initViews() {
        setupList();
        hideProgressWheel();
    }

    /**
     * Fetches the organisation again and rebuilds the list; it needs an attached activity, since a
     * null one throws NullPointerException.
     */
    @Override
    public void onProgressHidden() {
        OrganisationLevel level = getLevel();
        FragmentActivity activity = getActivity();
        if (activity != null) {
            Intrinsics.checkExpressionValueIsNotNull((Object) activity, "activity!!");
            this.organisation = level.createHandler(activity).getOrganisation();
            setupList();
            return;
        }
        Intrinsics.throwNpe();
        throw null;
    }

    /**
     * A miss asks the root view; with no root view it returns null without caching, and a cached
     * null counts as a miss.
     */
    public View findView(int i2) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(i2);
        if (view == null) {
            View view2 = getView();
            if (view2 == null) {
                return null;
            }
            view = view2.findViewById(i2);
            this.viewCache.put(i2, view);
        }
        return view;
    }

    @Override
    public void setupViews() {
    }

    @Override
    public void loadData() {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops cached views after the hierarchy is destroyed, so a recreated view is looked up
        // fresh.
        clearCache();
    }

    @Override
    public void clearCache() {
        HashMap hashMap = this.viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    @Override
    protected int getLayoutId() {
        // The features_list layout must contain a RecyclerView with the list id.
        return R.layout.features_list;
    }
}
