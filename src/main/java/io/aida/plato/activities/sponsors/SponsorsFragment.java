package io.aida.plato.activities.sponsors;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.thoughtworks.live2018.R;

import app.ui.ids.ViewIds;

import c.k.a.FragmentActivity;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.components.events.ComponentEvent;
import io.aida.plato.components.likes.EndlessScrollListener;
import io.aida.plato.feature.FeatureService;
import io.aida.plato.feature.GuardedDispatcher;
import io.aida.plato.feature.ResultCallback;
import io.aida.plato.models.CategoryList3;
import io.aida.plato.base.BaseFragment;
import io.aida.plato.base.ThemeStyler;

import m.x.d.Intrinsics;

import java.util.HashMap;
import java.util.List;

public final class SponsorsFragment extends BaseFragment {
    private SponsorsAdapter adapter;
    private String featureId;
    private e.a.a.a.a.b_2 itemDecoration;
    private HashMap viewCache;
    private FeatureService service;
    private CategoryList3 sponsors = new CategoryList3();

    private final void loadSponsors() {
        FeatureService featureService = this.service;
        if (featureService != null) {
            featureService.load(new GuardedDispatcher<CategoryList3>(this) {
                @Override
                public void onDispatch(boolean isFromServer, CategoryList3 data) {
                    Intrinsics.b(data, "data");
                    SponsorsFragment.this.sponsors = data;
                    e.a.a.a.a.b_2 oldDecoration = SponsorsFragment.this.itemDecoration;
                    if (oldDecoration != null) {
                        ((RecyclerView) SponsorsFragment.this.findCachedView(ViewIds.list)).b(oldDecoration);
                    }
                    ((RecyclerView) SponsorsFragment.this.findCachedView(ViewIds.list)).removeAllViews();
                    FragmentActivity context = SponsorsFragment.this.getActivity();
                    LinearLayoutManager layoutManager = new LinearLayoutManager(context);
                    RelativeLayout scrollContainer = (RelativeLayout) SponsorsFragment.this.findCachedView(ViewIds.container);
                    EndlessScrollListener endlessScrollListener = new EndlessScrollListener<>(SponsorsFragment.this.service, scrollContainer, layoutManager, true);
                    FragmentActivity activity = SponsorsFragment.this.getActivity();
                    if (activity != null) {
                        Intrinsics.a(activity, "activity!!");
                        RelativeLayout container = (RelativeLayout) SponsorsFragment.this.findCachedView(ViewIds.container);
                        Intrinsics.a((Object) container, "container");
                        SponsorsFragment.this.adapter = new SponsorsAdapter(activity, SponsorsFragment.this.sponsors, endlessScrollListener, container, SponsorsFragment.this.getLevel(), SponsorsFragment.this.featureId);
                        RecyclerView list = (RecyclerView) SponsorsFragment.this.findCachedView(ViewIds.list);
                        Intrinsics.a((Object) list, "list");
                        list.setLayoutManager(layoutManager);
                        ((RecyclerView) SponsorsFragment.this.findCachedView(ViewIds.list)).setHasFixedSize(true);
                        RecyclerView adapterList = (RecyclerView) SponsorsFragment.this.findCachedView(ViewIds.list);
                        Intrinsics.a((Object) adapterList, "list");
                        adapterList.setAdapter(SponsorsFragment.this.wrapAdapter(SponsorsFragment.this.adapter));
                        ((RecyclerView) SponsorsFragment.this.findCachedView(ViewIds.list)).a(endlessScrollListener);
                        SponsorsFragment.this.itemDecoration = new e.a.a.a.a.b_2(SponsorsFragment.this.adapter);
                        ((RecyclerView) SponsorsFragment.this.findCachedView(ViewIds.list)).a(SponsorsFragment.this.itemDecoration);
                        SponsorsFragment.this.adapter.notifyDataSetChanged();
                        SponsorsFragment.this.notifyContentReady();
                        return;
                    }
                    Intrinsics.a();
                    throw null;
                }
            });
            return;
        }
        Intrinsics.c("service");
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
        Intrinsics.a((Object) linearLayout, "loading_container");
        linearLayout.setVisibility(View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getArguments();
        if (extras != null) {
            String str = extras.getString("feature_id");
            Intrinsics.a((Object) str, "extras!!.getString(\"feature_id\")");
            this.featureId = str;
            FragmentActivity activity = getActivity();
            if (activity != null) {
                Intrinsics.a(activity, "activity!!");
                String str2 = this.featureId;
                OrganisationLevel level = getLevel();
                this.service = new FeatureService(activity, str2, level);
                return;
            }
            Intrinsics.a();
            throw null;
        }
        Intrinsics.a();
        throw null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearCache();
    }

    @Override
    public void onRefresh(ComponentEvent componentEvent) {
        FeatureService featureService = this.service;
        if (featureService != null) {
            featureService.load(new ResultCallback<CategoryList3>() {
                @Override
                public void onResult(CategoryList3 data) {
                    Intrinsics.b(data, "data");
                    if (componentEvent != null) {
                        componentEvent.onComplete();
                    }
                    if (SponsorsFragment.this.isAttached() && !Intrinsics.a(SponsorsFragment.this.sponsors, data)) {
                        SponsorsFragment.this.sponsors = data;
                        loadSponsors();
                    }
                }

                @Override
                public void onError(List<String> errors) {
                    // Nothing to do
                }
            });
        } else {
            Intrinsics.c("service");
            throw null;
        }
    }

    @Override
    public void refresh() {
        ThemeStyler themer = getThemer();
        RelativeLayout relativeLayout = (RelativeLayout) findCachedView(ViewIds.container);
        Intrinsics.a((Object) relativeLayout, "container");
        themer.applyGradientBackground(relativeLayout);
    }

    @Override
    public void setupViews() {
        getTracker().attach(this, getThemer());
    }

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
        onRefresh(new NoOpRefreshListener());
    }
}
