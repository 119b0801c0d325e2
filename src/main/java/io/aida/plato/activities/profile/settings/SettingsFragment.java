/*
 * Shows a fixed settings menu of two entries, "App Configs" and "Feature Settings", built in
 * memory rather than loaded. setupList writes them as JSON into a FormItem, gives that to an
 * AdditionalFieldsAdapter and attaches the adapter to the list view found through findCachedView.
 * The static codes -1 and -2 tag the two entries, and the adapter reads the feature code back
 * through Companion to decide which row opens a screen. onDestroyView empties the view cache so
 * views from a destroyed hierarchy are not handed out again.
 */
package io.aida.plato.activities.profile.settings;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.thoughtworks.live2018.R;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.components.events.ComponentEvent;
import io.aida.plato.models.FormItem;
import io.aida.plato.base.BaseFragment;
import io.aida.plato.base.ThemeStyler;
import io.aida.plato.util.json.JsonArrayBuilder;
import io.aida.plato.util.json.JsonObjectBuilder;

import java.util.HashMap;
import java.util.UUID;

public final class SettingsFragment extends BaseFragment {
    /**
     * Gives other classes, such as the adapter, a static route to the feature-settings code.
     */
    public static final Companion Companion;
    /**
     * Data-type codes written into the generated entries; the static initializer sets them to -1
     * and -2.
     */
    private static int appConfigsType;
    private static int featureSettingsType;
    private AdditionalFieldsAdapter adapter;


    @Override
    protected void initViews() {
        // The list is built before the progress wheel is hidden, so the wheel only goes away once
        // the adapter is in place.
        this.setupList();

        this.hideProgressWheel();
    }


    @Override
    public void onProgressHidden() {

    }

    @Override
    public void setupViews() {

    }

    @Override
    public void loadData() {
    }

    @Override
    public void onRefresh(ComponentEvent event) {
        this.onProgressHidden();
    }

    @Override
    public void refresh() {
        ThemeStyler themer = this.getThemer();
        View view = this.getView();
        if (view != null) {
            // Repainting the background needs the fragment's view; calling refresh without one
            // throws.
            themer.applyGradientBackground(view);
        } else {
            throw new NullPointerException();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getArguments();
        OrganisationLevel level = this.getLevel();
        FragmentActivity activity = this.getActivity();
        if (activity == null) {
            throw new NullPointerException();
        }

        level.createHandler(activity).getOrganisation();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.settings;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cached views belong to the hierarchy that was just destroyed, so clearing here keeps
        // findCachedView from returning them once a new view exists.
        this.clearCache();
    }

    private final void setupList() {
        JsonArrayBuilder arrayBuilder = new JsonArrayBuilder();
        JsonObjectBuilder objectBuilder = new JsonObjectBuilder();
        // Every entry gets a fresh random UUID, so the ids differ each time setupList runs.
        objectBuilder.putString("id", UUID.randomUUID().toString());
        objectBuilder.putString("name", "App Configs");
        objectBuilder.putInt("data_type", appConfigsType);
        arrayBuilder.addObject(objectBuilder.getJson());
        objectBuilder = new JsonObjectBuilder();
        objectBuilder.putString("id", UUID.randomUUID().toString());
        objectBuilder.putString("name", "Feature Settings");
        objectBuilder.putInt("data_type", featureSettingsType);
        arrayBuilder.addObject(objectBuilder.getJson());
        objectBuilder = new JsonObjectBuilder();
        objectBuilder.putString("id", UUID.randomUUID().toString());
        objectBuilder.putInt("kind", 1);
        objectBuilder.putString("name", "");
        // Both entries go under the wrapping item's additional_user_fields key, which is the list
        // the adapter reads back through getAdditionalUserFields.
        objectBuilder.putArray("additional_user_fields", arrayBuilder.getArray());
        objectBuilder.putInt("position", -1);
        FormItem formItem = new FormItem(objectBuilder.getJson());
        FragmentActivity ctx = this.getActivity();
        LinearLayoutManager layoutManager = new LinearLayoutManager(ctx);
        FragmentActivity activity = this.getActivity();
        if (activity == null) {
            throw new NullPointerException();
        } else {
            this.adapter = new AdditionalFieldsAdapter(activity, formItem, this.getLevel(), this.getThemer(), this.getLocaliser());
            // findCachedView returns null while the fragment has no view, and a missing list view
            // throws here.
            RecyclerView recyclerView = (RecyclerView) this.findCachedView(R.id.list);
            if (recyclerView != null) {
                recyclerView.setLayoutManager((RecyclerView.LayoutManager) layoutManager);
                // This second lookup is served from the cache filled by the first.
                recyclerView = (RecyclerView) this.findCachedView(R.id.list);
                if (recyclerView != null) {
                    RecyclerView listView = recyclerView;
                    AdditionalFieldsAdapter listAdapter = this.adapter;
                    if (listAdapter != null) {
                        // The adapter passes through the base class's wrapAdapter before the list
                        // view receives it.
                        listView.setAdapter(this.wrapAdapter(listAdapter));
                        return;
                    } else {
                        throw new NullPointerException();
                    }
                } else {
                    throw new NullPointerException();
                }
            } else {
                throw new NullPointerException();
            }
        }
    }

    public static final int getFeatureSettingsType() {
        return SettingsFragment.featureSettingsType;
    }

    public static final class Companion {
        public final int getFeatureSettingsType() {
            return SettingsFragment.getFeatureSettingsType();
        }

        private Companion() {
        }
    }

    private HashMap viewCache;

    /**
     * Lookups are memoised per id in viewCache, which is created lazily. With no root view it
     * returns null without caching anything. An id that is absent from the layout caches null,
     * which reads as a miss, so it is searched for again on the next call.
     */
    public View findCachedView(int id) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        View view = (View) viewCache.get(id);
        if (view == null) {
            View rootView = this.getView();
            if (rootView == null) {
                return null;
            } else {
                view = rootView.findViewById(id);
                viewCache.put(id, view);
            }
        }

        return view;
    }

    @Override
    public void clearCache() {
        if (viewCache != null) {
            viewCache.clear();
        }
    }


    static {
        appConfigsType = -1;
        featureSettingsType = -2;
        Companion = new Companion();
        appConfigsType = -1;
        featureSettingsType = -2;
    }
}
