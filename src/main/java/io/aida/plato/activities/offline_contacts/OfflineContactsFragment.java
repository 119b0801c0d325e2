/*
 * Lists the stored offline contacts under sticky section headers and offers a floating button that
 * opens the editor for a new, blank contact. onCreate builds the OfflineUnsupportedFeature for the
 * given feature id, and loadContacts then fetches a LocationIndex through it. For each result,
 * loadContacts builds a fresh OfflineContactsAdapter, sets a wrapped copy on the list and attaches
 * a StickyHeaderDecoration built on the adapter. Contacts are loaded from initViews and again
 * whenever the progress wheel is hidden. Views come from an id cache that is emptied when the view
 * is destroyed.
 */
package io.aida.plato.activities.offline_contacts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.ids.ViewIds;

import com.thoughtworks.live2018.R;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.components.events.ComponentEvent;
import io.aida.plato.components.floatingactionbutton.FloatingActionButton;
import io.aida.plato.feature.OfflineUnsupportedFeature;
import io.aida.plato.feature.ServiceCallback;
import io.aida.plato.models.Contact;
import io.aida.plato.models.LocationIndex;
import io.aida.plato.base.BaseFragment;
import io.aida.plato.base.ThemeStyler;
import io.aida.plato.util.ImageUtils;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.util.json.JsonObjectBuilder;

import java.util.HashMap;

import org.json.JSONObject;

public final class OfflineContactsFragment extends BaseFragment {
    private OfflineUnsupportedFeature service;
    private String featureId;
    private OfflineContactsAdapter adapter;
    /**
     * Despite its name this holds the header decoration; it is kept so the next load can remove it
     * before adding a new one.
     */
    private ca.barrenechea.widget.recyclerview.decoration.StickyHeaderDecoration wrappedAdapter;
    private HashMap viewCache;

    @Override
    protected int getLayoutId() {
        return R.layout.offline_contacts;
    }

    @Override
    protected void initViews() {
        loadContacts();
    }

    @Override
    public void clearCache() {
        HashMap hashMap = this.viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearCache();
    }

    // Looks a view up once and keeps it by id until the cache is cleared.
    public View findCachedView(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = (View) viewCache.get(id);
        if (view == null) {
            View root = getView();
            if (root == null) {
                return null;
            }
            view = root.findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    /**
     * Relies on service having been created in onCreate.
     */
    private final void loadContacts() {
        OfflineUnsupportedFeature service = this.service;
        service.fetch(new ServiceCallback<LocationIndex>(this) {
            @Override
            protected void onResult(boolean success, LocationIndex offlineContacts) {
                // Drop the decoration of the previous load before building a new adapter.
                ca.barrenechea.widget.recyclerview.decoration.StickyHeaderDecoration previous = OfflineContactsFragment.this.wrappedAdapter;
                // Without this removal, each reload would add another decoration to the same list
                // on top of the previous ones.
                if (previous != null) {
                    ((RecyclerView) OfflineContactsFragment.this.findCachedView(ViewIds.list)).removeItemDecoration(previous);
                    ((RecyclerView) OfflineContactsFragment.this.findCachedView(ViewIds.list)).removeAllViews();
                }
                FragmentActivity activity = OfflineContactsFragment.this.getActivity();
                if (activity == null) {
                    throw new NullPointerException();
                }
                // The adapter needs the root view, the level and the feature id, so the fragment
                // must be attached with its view created when the callback arrives.
                View view = OfflineContactsFragment.this.getView();
                if (view == null) {
                    throw new NullPointerException();
                }
                OrganisationLevel level = OfflineContactsFragment.this.getLevel();
                String featureId = OfflineContactsFragment.this.featureId;
                OfflineContactsFragment.this.adapter = new OfflineContactsAdapter(activity, offlineContacts, view, level, featureId);
                RecyclerView list = (RecyclerView) OfflineContactsFragment.this.findCachedView(ViewIds.list);
                FragmentActivity activity1 = OfflineContactsFragment.this.getActivity();
                list.setLayoutManager(new LinearLayoutManager(activity1));
                ((RecyclerView) OfflineContactsFragment.this.findCachedView(ViewIds.list)).setHasFixedSize(true);
                RecyclerView list2 = (RecyclerView) OfflineContactsFragment.this.findCachedView(ViewIds.list);
                // The list gets the wrapped adapter, while the decoration below is built on the
                // unwrapped one.
                list2.setAdapter(OfflineContactsFragment.this.wrapAdapter(OfflineContactsFragment.this.adapter));
                OfflineContactsFragment.this.wrappedAdapter = new ca.barrenechea.widget.recyclerview.decoration.StickyHeaderDecoration(OfflineContactsFragment.this.adapter);
                RecyclerView list3 = (RecyclerView) OfflineContactsFragment.this.findCachedView(ViewIds.list);
                ca.barrenechea.widget.recyclerview.decoration.StickyHeaderDecoration decoration = OfflineContactsFragment.this.wrappedAdapter;
                if (decoration == null) {
                    throw new NullPointerException();
                }
                list3.addItemDecoration(decoration);
                // After the adapter and decoration are in place, the list is refreshed and the
                // progress wheel is hidden.
                OfflineContactsFragment.this.adapter.notifyDataSetChanged();
                OfflineContactsFragment.this.hideProgressWheel();
            }
        });
    }

    /**
     * Left empty, so component events do not trigger a reload here.
     */
    @Override
    public void onRefresh(ComponentEvent componentEvent) {
    }

    @Override
    public void loadData() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // Arguments with a feature_id are required; without them onCreate throws.
        if (arguments == null) {
            throw new NullPointerException();
        }
        String string = arguments.getString("feature_id");
        if (string != null) {
            this.featureId = string;
            FragmentActivity it = getActivity();
            if (it != null) {
                String str = this.featureId;
                // The service exists only from here on, so loadContacts cannot run before
                // onCreate.
                this.service = new OfflineUnsupportedFeature(it, str, getLevel());
                return;
            }
            throw new NullPointerException();
        }
        throw new NullPointerException();
    }

    @Override
    public void setupViews() {
        ((FloatingActionButton) findCachedView(ViewIds.new_contact)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Context context = OfflineContactsFragment.this.getContext();
                // The editor opens with the level and feature id, plus a blank contact whose
                // first_name and item_id are both empty strings.
                Intent intent = new Intent(context, EditOfflineContactModalActivity.class);
                IntentBuilder intentBuilder = new IntentBuilder(intent);
                intentBuilder.withLevel(OfflineContactsFragment.this.getLevel());
                intentBuilder.putString("feature_id", OfflineContactsFragment.this.featureId);
                JsonObjectBuilder jsonObjectBuilder = new JsonObjectBuilder();
                jsonObjectBuilder.putString("first_name", "");
                jsonObjectBuilder.putString("item_id", "");
                JSONObject json = jsonObjectBuilder.getJson();
                // The contact is sent as its string form; no database_id extra is added, so the
                // modal activity falls back to -1.
                intentBuilder.putString("offline_contact", new Contact(json).toString());
                intentBuilder.apply();
                Activity activity = OfflineContactsFragment.this.getActivity();
                if (activity != null) {
                    activity.startActivity(intent);
                } else {
                    throw new NullPointerException();
                }
            }
        });
    }

    @Override
    protected void onProgressHidden() {
        // Each time the progress wheel is hidden, the contact list is fetched and rebuilt again.
        loadContacts();
    }

    @Override
    public void refresh() {
        ThemeStyler themer = getThemer();
        View view = getView();
        if (view == null) {
            throw new NullPointerException();
        }
        themer.applyGradientBackground(view);
        FloatingActionButton new_contact = (FloatingActionButton) findCachedView(ViewIds.new_contact);
        // The button takes the accent color, and its plus icon is tinted with the tertiary text
        // color; if the activity is gone, null resources are used for the drawable.
        new_contact.setColorNormal(getThemer().getAccentColor());
        FloatingActionButton new_contact2 = (FloatingActionButton) findCachedView(ViewIds.new_contact);
        Activity activity = getActivity();
        BitmapDrawable bitmapDrawable = new BitmapDrawable(activity != null ? activity.getResources() : null, ImageUtils.getTintedBitmap(getActivity(), R.drawable.plus_black, getThemer().getTertiaryTextColor()));
        new_contact2.setIconDrawable(bitmapDrawable);
    }
}
