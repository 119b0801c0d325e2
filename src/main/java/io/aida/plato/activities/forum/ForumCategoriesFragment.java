/*
 * Shows a forum feature's categories as a three-column grid under a cover image. onCreate reads
 * feature_id and builds a ForumRepository for it. initViews and onRefresh both go through
 * onProgressHidden, which starts a load. The load callback swaps in the loaded Category and
 * rebuilds the grid only when that category differs from the one shown. Views are looked up
 * through findCachedView, whose id-to-view map lives as long as the view hierarchy and is emptied
 * in onDestroyView. refresh applies theme fonts, colours and the translated heading to the two
 * labels.
 */
package io.aida.plato.activities.forum;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.ids.ViewIds;

import com.thoughtworks.live2018.R;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.components.aspectviews.CoverImageView;
import io.aida.plato.components.events.ComponentEvent;
import io.aida.plato.feature.ForumRepository;
import io.aida.plato.feature.ResultCallback;
import io.aida.plato.content.base.DataLoader;
import io.aida.plato.models.AppConfigList;
import io.aida.plato.models.Category;
import io.aida.plato.models.CategoryList4;
import io.aida.plato.base.BaseFragment;
import io.aida.plato.base.ThemeStyler;
import io.aida.plato.util.Fonts;
import io.aida.plato.util.ToastUtil;
import io.aida.plato.util.json.JsonObjectBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public final class ForumCategoriesFragment extends BaseFragment {
    /**
     * Integer view id to View map, created lazily by findCachedView and emptied by clearCache.
     */
    private HashMap viewCache;
    private String featureId22;
    /**
     * Starts as a Category built from a freshly built JSON object, so it is non-null before the
     * first load and onResult always has something to compare against.
     */
    private Category feature = new Category((new JsonObjectBuilder()).getJson());
    private CategoriesAdapter adapter;
    private ForumRepository loader;

    /**
     * Called from onResult each time a new category arrives, so every call builds a fresh adapter
     * and listener from the current feature and reattaches them to the same RecyclerView.
     */
    private final void setupRecyclerView() {
        FragmentActivity activity = ForumCategoriesFragment.this.getActivity();
        // Three spans per row, so for example seven categories fill two full rows and one cell of
        // a third.
        GridLayoutManager layoutManager = new GridLayoutManager(activity, 3);
        CoverImageView coverView = (CoverImageView)ForumCategoriesFragment.this.findCachedView(ViewIds.cover);
        Category category = ForumCategoriesFragment.this.feature;
        coverView.setCover(category.getCover());
        // The same grid manager fills both parameters, which works because GridLayoutManager is a
        // LinearLayoutManager.
        CategoryScrollListener scrollListener = new CategoryScrollListener(layoutManager, layoutManager);
        FragmentActivity adapterActivity = ForumCategoriesFragment.this.getActivity();
        // Throws if the fragment is no longer attached to an activity when the grid is built.
        if(adapterActivity == null) {
            throw new NullPointerException();
        }

        Category currentFeature = ForumCategoriesFragment.this.feature;
        CategoryList4 categories = currentFeature.getCategories();
        OrganisationLevel level = ForumCategoriesFragment.this.getLevel();
        View root = ForumCategoriesFragment.this.getView();
        if(root == null) {
            throw new NullPointerException();
        }

        String featureId = ForumCategoriesFragment.this.featureId22;
        if(featureId == null) {
            throw new NullPointerException();
        }

        // The adapter receives the root view and feature id as well, so both checks above must
        // pass before it can be built.
        ForumCategoriesFragment.this.adapter = new CategoriesAdapter(adapterActivity, categories, level, scrollListener, root, featureId);
        RecyclerView list = (RecyclerView)ForumCategoriesFragment.this.findCachedView(ViewIds.list);
        list.setLayoutManager(layoutManager);
        // Each lookup returns the cached RecyclerView, so the three calls act on one instance.
        list = (RecyclerView)ForumCategoriesFragment.this.findCachedView(ViewIds.list);
        list.setHasFixedSize(true);
        list = (RecyclerView)ForumCategoriesFragment.this.findCachedView(ViewIds.list);
        CategoriesAdapter categoriesAdapter = ForumCategoriesFragment.this.adapter;
        // The adapter goes through the base class's wrapAdapter before it is attached, not
        // straight onto the list.
        list.setAdapter(ForumCategoriesFragment.this.wrapAdapter(categoriesAdapter));
    }

    @Override
    public void setupViews() {
    }

    @Override
    public void clearCache() {
        // The map exists only after the first findCachedView call, so there may be nothing to
        // clear.
        if(this.viewCache != null) {
            this.viewCache.clear();
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.marketplace_home;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cached views belong to the hierarchy just destroyed; without clearing, a recreated view
        // would get stale instances from findCachedView.
        this.clearCache();
    }

    @Override
    public void refresh() {
        ThemeStyler themer = this.getThemer();
        View root = this.getView();
        if(root == null) {
            throw new NullPointerException();
        }

        // Both labels get the card text style; the empty list is passed as the third argument.
        TextView[] labels = new TextView[]{(TextView)this.findCachedView(ViewIds.top_categories_label), (TextView)this.findCachedView(ViewIds.view_all_categories)};
        List labelList = Arrays.asList(labels);
        themer.applyCardTextStyle(root, labelList, new ArrayList());
        TextView label = (TextView)this.findCachedView(ViewIds.top_categories_label);
        FragmentActivity activity = this.getActivity();
        if(activity == null) {
            throw new NullPointerException();
        }

        label.setTypeface(Fonts.getRobotoMedium(activity));
        label = (TextView)this.findCachedView(ViewIds.view_all_categories);
        label.setTextColor(this.getThemer().getAccentColor());
        label = (TextView)this.findCachedView(ViewIds.top_categories_label);
        label.setText(this.getLocaliser().translate("forum.labels.categories"));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = this.getArguments();
        // getArguments must be non-null here, or getString throws before the id checks run.
        this.featureId22 = arguments.getString("feature_id");
        FragmentActivity activity = ForumCategoriesFragment.this.getActivity();
        if(activity == null) {
            throw new NullPointerException();
        }
        String featureId = this.featureId22;
        if(featureId == null) {
            throw new NullPointerException();
        }
        OrganisationLevel level = this.getLevel();
        // One repository per fragment instance, reused by every later onProgressHidden call.
        this.loader = new ForumRepository(activity, featureId, level);
    }

    @Override
    protected void initViews() {
        // Starts the first load as soon as the views are initialised.
        this.onProgressHidden();
    }

    @Override
    public void onProgressHidden() {
        DataLoader dataLoader = this.loader;

        // Each call issues a new load; the results come back through this callback.
        dataLoader.load(new ResultCallback<AppConfigList>() {
            @Override
            public void onError(List<String> errors) {
                // The callback can arrive after the fragment has left its activity, so it returns
                // before touching the progress wheel or activity.
                if(!ForumCategoriesFragment.this.isAttached()) {
                    return;
                }
                ForumCategoriesFragment.this.hideProgressWheel();
                ToastUtil.showToast(ForumCategoriesFragment.this.getActivity(), ForumCategoriesFragment.this.getLocaliser().getString("connection.message.error"));
            }

            @Override
            public void onResult(AppConfigList data) {
                if(!ForumCategoriesFragment.this.isAttached()) {
                    return;
                } else {
                    // When no category comes back, or it equals the one shown, the method returns
                    // without hiding the progress wheel.
                    Category loaded = data.getSingleConfig();
                    if(loaded == null) {
                        return;
                    } else {
                        // Rebuild the list only when the loaded category differs from the shown one
                        Category current = ForumCategoriesFragment.this.feature;
                        if(current == null || !current.equals(loaded)) {
                            ForumCategoriesFragment.this.feature = loaded;
                            ForumCategoriesFragment.this.setupRecyclerView();
                            ForumCategoriesFragment.this.hideProgressWheel();
                        }

                    }
                }
            }
        });
    }

    @Override
    public void loadData() {
        TextView viewAll = (TextView)this.findCachedView(ViewIds.view_all_categories);
        // The view-all label is hidden whenever data is loaded, so only the top heading shows.
        viewAll.setVisibility(View.GONE);
    }

    @Override
    public void onRefresh(ComponentEvent event) {
        // A component refresh reruns the same load as the first display.
        this.onProgressHidden();
    }

    // Looks up views by id once and caches them
    public View findCachedView(int v) {

        if(this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        // A missing id reads as null and falls through to a fresh lookup.
        View view = (View)this.viewCache.get(Integer.valueOf(v));
        if(view == null) {
            View root = ForumCategoriesFragment.this.getView();

            if(root == null) {
                // Returns null without caching while there is no view, so a later call can still
                // find and cache it.
                return null;
            }
            view = root.findViewById(v);
            // A null findViewById result is stored too, but since it reads back as a miss it is
            // looked up again next time.
            this.viewCache.put(Integer.valueOf(v), view);
        }
        return view;
    }
}
