/*
 * Lists the user's organisations, first from a cached copy and then from a fresh fetch. Each
 * onResume loads the cached organisations, rebuilds the list and starts fetchData. The
 * dataFetching flag stops overlapping requests, a progress bar shows while one runs, and the list
 * is rebuilt only when the fetched data differs from what is shown. loadData must run first,
 * because onResume and fetchData both use the ActivityInitializer it creates.
 */
package io.aida.plato.activities.ticket_master;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.ids.ViewIds;

import com.thoughtworks.live2018.R;

import io.aida.plato.base.ThemeStyler;
import io.aida.plato.feature.ActivityInitializer;
import io.aida.plato.feature.ResultCallback;
import io.aida.plato.models.OrganisationList;
import io.aida.plato.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import kotlin.collections.CollectionsKt;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public final class TMHomeActivity extends TicketMasterBaseActivity {

    private HomeAdapter adapter;
    private HashMap viewCache;
    /**
     * True while a fetch is in flight; both callbacks reset it so the next resume can fetch again.
     */
    private boolean dataFetching;
    /**
     * Starts empty and is replaced by the cached list on resume and by fetched lists that differ
     * from it.
     */
    private OrganisationList data = new OrganisationList();
    private ActivityInitializer authorService;

    @Override
    public void loadData() {
        setContentView(R.layout.tm_home);
        authorService = new ActivityInitializer(this, getLevel());
    }

    /**
     * Creates a new adapter over the current data each time, replacing any earlier one on the
     * list.
     */
    private void setupList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);

        List data = this.data;

        if(data.size() > 1) {
            CollectionsKt.listOf(data, new OrganisationComparator());
        }

        HomeAdapter adapter = new HomeAdapter(this, getLevel(), this.data);

        this.adapter = adapter;

        RecyclerView list = (RecyclerView) findCachedView(ViewIds.list);

        list.setLayoutManager(layoutManager);
        list = (RecyclerView) findCachedView(ViewIds.list);

        list.setHasFixedSize(true);
        list = (RecyclerView) findCachedView(ViewIds.list);

        HomeAdapter adapter_ = this.adapter;

        list.setAdapter(wrapAdapter(adapter_));
    }

    private void fetchData() {
        // A resume during a running fetch skips starting another; the running fetch's result still
        // updates the list.
        if (!this.dataFetching) {
            this.dataFetching = true;
            final MaterialProgressBar dataFetchIndicator = (MaterialProgressBar) findCachedView(ViewIds.data_fetch_indicator);
            dataFetchIndicator.setVisibility(View.VISIBLE);

            ActivityInitializer authorService = this.authorService;

            authorService.fetchOrganisations(new ResultCallback<OrganisationList>() {
                @Override
                public void onSuccess(OrganisationList data) {
                    dataFetchIndicator.setVisibility(View.INVISIBLE);
                    TMHomeActivity.this.dataFetching = false;
                    // Rebuilds only when equals reports the fetched list differs, so an unchanged
                    // response leaves the cached list as shown.
                    if (!Objects.equals(TMHomeActivity.this.data, data)) {
                        TMHomeActivity.this.data = data;
                        setupList();
                    }

                }

                @Override
                public void onError(List<String> errors) {
                    dataFetchIndicator.setVisibility(View.INVISIBLE);
                    TMHomeActivity.this.dataFetching = false;
                    // On failure the list keeps showing the cached organisations.
                    ToastUtil.showError(TMHomeActivity.this, "Fetching apps failed");
                }
            });
        }

    }

    @Override
    public void refresh() {
        super.refresh();
        ThemeStyler styler = this.getThemer();
        // Styles the container and the title text with the current theme.
        RelativeLayout container = (RelativeLayout) findCachedView(ViewIds.container);
        styler.applyTo(container, new ArrayList(), CollectionsKt.listOf((TextView) findCachedView(ViewIds.my_events)));
    }

    @Override
    public void setupViews() {

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Cached organisations are shown immediately, before the fetch below replaces them if
        // newer data arrives.
        data = this.authorService.getCachedOrganisations();

        this.setupList();
        this.fetchData();
    }

    // Looks up a view by id and caches it for later calls.
    public View findCachedView(int id) {
        // The map is created on first use. A lookup that returned null is stored as null and
        // therefore repeated on later calls.
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View)this.viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }
}
