/*
 * Lists the sponsors of one feature in a RecyclerView with sticky headers and endless scrolling.
 * onCreate builds a FeatureService from the "feature_id" argument and the level. initViews calls
 * loadSponsors, whose dispatcher rebuilds the list, adapter and decoration from each CategoryList3
 * it receives. onRefresh reloads quietly and rebuilds only when the data changed, and
 * onProgressHidden triggers that refresh. View lookups go through findCachedView, whose cache is
 * cleared when the view is destroyed.
 */
package io.aida.plato.activities.sponsors;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.thoughtworks.live2018.R;

import app.ui.ids.ViewIds;

import androidx.fragment.app.FragmentActivity;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.components.events.ComponentEvent;
import io.aida.plato.components.likes.EndlessScrollListener;
import io.aida.plato.feature.FeatureService;
import io.aida.plato.feature.GuardedDispatcher;
import io.aida.plato.feature.ResultCallback;
import io.aida.plato.models.CategoryList3;
import io.aida.plato.base.BaseFragment;
import io.aida.plato.base.ThemeStyler;

import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;
import java.util.List;

public final class SponsorsFragment extends BaseFragment {
    private SponsorsAdapter adapter;
    private String featureId;
    /**
     * Kept so the previous sticky-header decoration can be removed before a new one is added on
     * reload.
     */
    private ca.barrenechea.widget.recyclerview.decoration.StickyHeaderDecoration itemDecoration;
    /**
     * Maps view ids to found views; filled by findCachedView and emptied by clearCache.
     */
    private HashMap viewCache;
    private FeatureService service;
    /**
     * Starts empty and is replaced by each dispatched or refreshed result; onRefresh compares
     * against it to skip unchanged data.
     */
    private CategoryList3 sponsors = new CategoryList3();

    private final void loadSponsors() {
        FeatureService featureService = this.service;
        if (featureService != null) {
            // The dispatcher is tied to this fragment, and each CategoryList3 it delivers fully
            // rebuilds the list.
            featureService.load(new GuardedDispatcher<CategoryList3>(this) {
                @Override
                public void onDispatch(boolean isFromServer, CategoryList3 data) {
                    Intrinsics.checkParameterIsNotNull(data, "data");
                    SponsorsFragment.this.sponsors = data;
                    ca.barrenechea.widget.recyclerview.decoration.StickyHeaderDecoration oldDecoration = SponsorsFragment.this.itemDecoration;
                    // Removing the old decoration first stops headers from being drawn twice after
                    // a reload.
                    if (oldDecoration != null) {
                        ((RecyclerView) SponsorsFragment.this.findCachedView(ViewIds.list)).removeItemDecoration(oldDecoration);
                    }
                    ((RecyclerView) SponsorsFragment.this.findCachedView(ViewIds.list)).removeAllViews();
                    FragmentActivity context = SponsorsFragment.this.getActivity();
                    LinearLayoutManager layoutManager = new LinearLayoutManager(context);
                    RelativeLayout scrollContainer = (RelativeLayout) SponsorsFragment.this.findCachedView(ViewIds.container);
                    // The scroll listener shares the fragment's service and container; it is given
                    // to the adapter and also registered on the list.
                    EndlessScrollListener endlessScrollListener = new EndlessScrollListener<>(SponsorsFragment.this.service, scrollContainer, layoutManager, true);
                    FragmentActivity activity = SponsorsFragment.this.getActivity();
                    if (activity != null) {
                        Intrinsics.checkExpressionValueIsNotNull(activity, "activity!!");
                        RelativeLayout container = (RelativeLayout) SponsorsFragment.this.findCachedView(ViewIds.container);
                        Intrinsics.checkExpressionValueIsNotNull((Object) container, "container");
                        // Requires an attached activity; reaching this point without one throws a
                        // NullPointerException.
                        SponsorsFragment.this.adapter = new SponsorsAdapter(activity, SponsorsFragment.this.sponsors, endlessScrollListener, container, SponsorsFragment.this.getLevel(), SponsorsFragment.this.featureId);
                        RecyclerView list = (RecyclerView) SponsorsFragment.this.findCachedView(ViewIds.list);
                        Intrinsics.checkExpressionValueIsNotNull((Object) list, "list");
                        list.setLayoutManager(layoutManager);
                        ((RecyclerView) SponsorsFragment.this.findCachedView(ViewIds.list)).setHasFixedSize(true);
                        RecyclerView adapterList = (RecyclerView) SponsorsFragment.this.findCachedView(ViewIds.list);
                        Intrinsics.checkExpressionValueIsNotNull((Object) adapterList, "list");
                        // The adapter is wrapped by wrapAdapter before being set, while the
                        // decoration below is built from the unwrapped adapter.
                        adapterList.setAdapter(SponsorsFragment.this.wrapAdapter(SponsorsFragment.this.adapter));
                        ((RecyclerView) SponsorsFragment.this.findCachedView(ViewIds.list)).addOnScrollListener(endlessScrollListener);
                        SponsorsFragment.this.itemDecoration = new ca.barrenechea.widget.recyclerview.decoration.StickyHeaderDecoration(SponsorsFragment.this.adapter);
                        ((RecyclerView) SponsorsFragment.this.findCachedView(ViewIds.list)).addItemDecoration(SponsorsFragment.this.itemDecoration);
                        SponsorsFragment.this.adapter.notifyDataSetChanged();
                        // Signals the base fragment that content is ready once the list is fully
                        // rebuilt.
                        SponsorsFragment.this.notifyContentReady();
                        return;
                    }
                    Intrinsics.throwNpe();
                    throw null;
                }
            });
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("service");
        throw null;
    }

    @Override
    public void clearCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.sponsors;
    }

    @Override
    public void loadData() {
        LinearLayout linearLayout = (LinearLayout) findCachedView(ViewIds.loading_container);
        Intrinsics.checkExpressionValueIsNotNull((Object) linearLayout, "loading_container");
        // Hides the loading container; the data itself arrives through loadSponsors.
        linearLayout.setVisibility(View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getArguments();
        if (extras != null) {
            // A missing arguments bundle or activity throws a NullPointerException, and a missing
            // feature_id fails the null check here, so the service is set whenever onCreate
            // returns normally.
            String str = extras.getString("feature_id");
            Intrinsics.checkExpressionValueIsNotNull((Object) str, "extras!!.getString(\"feature_id\")");
            this.featureId = str;
            FragmentActivity activity = getActivity();
            if (activity != null) {
                Intrinsics.checkExpressionValueIsNotNull(activity, "activity!!");
                String str2 = this.featureId;
                OrganisationLevel level = getLevel();
                this.service = new FeatureService(activity, str2, level);
                return;
            }
            Intrinsics.throwNpe();
            throw null;
        }
        Intrinsics.throwNpe();
        throw null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the cache drops views from the destroyed hierarchy, so a recreated view is
        // looked up afresh.
        clearCache();
    }

    @Override
    public void onRefresh(ComponentEvent componentEvent) {
        FeatureService featureService = this.service;
        if (featureService != null) {
            featureService.load(new ResultCallback<CategoryList3>() {
                @Override
                public void onResult(CategoryList3 data) {
                    Intrinsics.checkParameterIsNotNull(data, "data");
                    // The event is completed on both success and error, so whoever started the
                    // refresh is told it ended either way.
                    if (componentEvent != null) {
                        componentEvent.onComplete();
                    }
                    // Rebuilds only while attached and only when the new data differs by equals
                    // from the current list; loadSponsors then loads again through the dispatcher
                    // and redraws.
                    if (SponsorsFragment.this.isAttached() && !Intrinsics.areEqual(SponsorsFragment.this.sponsors, data)) {
                        SponsorsFragment.this.sponsors = data;
                        loadSponsors();
                    }
                }

                @Override
                public void onError(List<String> errors) {
                    if (componentEvent != null) {
                        componentEvent.onComplete();
                    }
                }
            });
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("service");
            throw null;
        }
    }

    @Override
    public void refresh() {
        ThemeStyler themer = getThemer();
        RelativeLayout relativeLayout = (RelativeLayout) findCachedView(ViewIds.container);
        Intrinsics.checkExpressionValueIsNotNull((Object) relativeLayout, "container");
        themer.applyGradientBackground(relativeLayout);
    }

    @Override
    public void setupViews() {
        getTracker().attach(this, getThemer());
    }

    /**
     * Looks a view up once and caches it by id, and returns null while the fragment has no view,
     * without caching anything. A null lookup result is stored, but because it reads the same as a
     * missing entry, it is looked up again on the next call.
     */
    public View findCachedView(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(i));
        if (view == null) {
            View view2 = getView();
            if (view2 == null) {
                return null;
            }
            view = view2.findViewById(i);
            this.viewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }

    @Override
    protected void initViews() {
        loadSponsors();
    }

    @Override
    protected void onProgressHidden() {
        // Hiding progress starts a silent refresh whose completion needs no handling.
        onRefresh(new NoOpRefreshListener());
    }
}
