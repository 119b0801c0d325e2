/*
 * Shows the apps the user has joined as two three-column grids, one for their own apps and one for
 * demo apps, with a search bar that finds an app by code and a QR scan action that adds one.
 * onCreate reads the feature id argument, builds the services at this fragment's level and reads
 * the feature's config. initViews and onProgressHidden both load the sub-organisations, and
 * onProgressHidden also loads the events feed for the cover image. Every organisation result goes
 * through showUniOrganisations, which either opens a lone app directly or fills the grids. Views
 * are looked up through a per-id cache that is emptied when the view is destroyed.
 */
package io.aida.plato.autoload;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.thoughtworks.live2018.R;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.activities.agenda.SearchQuery;
import io.aida.plato.activities.container.splash.PreSplashActivity;
import io.aida.plato.components.aspectviews.CoverImageView;
import io.aida.plato.components.events.ComponentEvent;
import io.aida.plato.components.search.ScanQrCodeModalActivity;
import io.aida.plato.components.search.SearchComponent;
import io.aida.plato.components.search.SearchListener;
import io.aida.plato.feature.GuardedDispatcher;
import io.aida.plato.feature.MyEventsFeed;
import io.aida.plato.feature.OrganisationRepository;
import io.aida.plato.feature.OrganisationService;
import io.aida.plato.feature.ResultCallback;
import io.aida.plato.content.base.DataLoader;
import io.aida.plato.content.base.OrganisationSource;
import io.aida.plato.models.App;
import io.aida.plato.models.Cover;
import io.aida.plato.models.CoverList;
import io.aida.plato.models.Feature;
import io.aida.plato.models.FeatureConfig;
import io.aida.plato.models.OrganisationList;
import io.aida.plato.base.BaseFragment;
import io.aida.plato.base.ThemeStyler;
import io.aida.plato.util.ImageUtils;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.util.ToastUtil;
import io.aida.plato.util.json.JsonObjectBuilder;

import app.ui.ids.ViewIds;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

/**
 * The service, settings and adapter fields stay null until onCreate, setupViews or
 * showUniOrganisations assigns them, and each read checks for null and throws
 * UninitializedPropertyAccessException, so code that runs before those steps fails at once.
 */
public final class ContainerMyEventsFragment extends BaseFragment {
    /**
     * Copied from the "feature_id" argument in onCreate and passed to the feed, the config lookup
     * and every adapter.
     */
    public String featureId;
    /**
     * Taken from organisationsService in onCreate; its hasSubOrganisations decides which path
     * loadSubOrganisations takes.
     */
    public App container;
    /**
     * Produces the CoverList whose cover images fill the header view in onProgressHidden.
     */
    public MyEventsFeed containerMyEventsService;
    /**
     * Wraps the feature's config, which may be null when the container lacks the feature, and
     * decides search visibility, single-app autoload and the create-app cell.
     */
    public AutoloadSettings containerMyEventsConfig;
    /**
     * Bound to this fragment's level; used to look up an app by code from the search bar and from
     * the scanner.
     */
    public OrganisationService organisationsService;
    /**
     * Scoped to the level's organisation id; serves the stored organisation list and accepts added
     * or updated entries.
     */
    public OrganisationRepository subOrganisationsService;
    /**
     * Rebuilt on each showUniOrganisations call that has own apps to show, and stays null until
     * then, which onRefresh checks before notifying it.
     */
    public SubOrganisationAdapter subOrganisationsGridAdapter;
    public SubOrganisationSearchAdapter subOrganisationsSearchAdapter;
    /**
     * Demo-app grid adapter, rebuilt like the own-apps one whenever demo apps are present.
     */
    public SubOrganisationAdapter subDemoOrganisationsGridAdapter;
    /**
     * Consulted in addApp to decide whether a scanned app still has to be stored.
     */
    private final OrganisationList addedOrganisations = new OrganisationList();
    /**
     * Last feed result; starts as an empty list and is compared with each new result so an
     * unchanged feed does not reset the cover.
     */
    private CoverList myEvents = new CoverList();
    public SearchComponent searchableComponent;
    /**
     * Set when the lone app has been launched, so the autoload branch of showUniOrganisations runs
     * at most once per fragment instance.
     */
    private boolean singleOrgOpened;
    /**
     * Maps view ids to views for findCachedView; created on first lookup.
     */
    private HashMap viewCache;

    public final CoverList getMyEvents() {
        return this.myEvents;
    }

    /**
     * Rejects null through the parameter check, so myEvents is never null.
     */
    public final void setMyEvents(CoverList coverList) {
        Intrinsics.checkParameterIsNotNull(coverList, "<set-?>");
        this.myEvents = coverList;
    }

    /**
     * Throws if read before onCreate has built the service.
     */
    public final OrganisationService getOrganisationsService() {
        OrganisationService service = this.organisationsService;
        if(service == null) {
            Intrinsics.throwUninitializedPropertyAccessException("organisationsService");
            throw null;
        }
        return service;
    }

    /**
     * Throws if read before setupViews has created the component.
     */
    public final SearchComponent getSearchableComponent() {
        SearchComponent component = this.searchableComponent;
        if(component == null) {
            Intrinsics.throwUninitializedPropertyAccessException("searchableComponent");
            throw null;
        }
        return component;
    }

    /**
     * Throws until showUniOrganisations has built an own-apps grid.
     */
    public final SubOrganisationAdapter getSubOrganisationsGridAdapter() {
        SubOrganisationAdapter adapter = this.subOrganisationsGridAdapter;
        if(adapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("subOrganisationsGridAdapter");
            throw null;
        }
        return adapter;
    }

    /**
     * Throws if read before onCreate has built the repository.
     */
    public final OrganisationRepository getSubOrganisationsService() {
        OrganisationRepository repository = this.subOrganisationsService;
        if(repository == null) {
            Intrinsics.throwUninitializedPropertyAccessException("subOrganisationsService");
            throw null;
        }
        return repository;
    }

    /**
     * Only a scanner result with result code -1, Activity.RESULT_OK, is handled; cancelled scans
     * and other request codes are ignored after the base class sees them.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1010 is the request code of the QR code scanner started from the search bar
        if(requestCode == 1010 && resultCode == -1) {
            // An OK result without an intent or without extras ends in a NullPointerException.
            if(data == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            Bundle extras = data.getExtras();
            if(extras == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            // The scanned code is read from the "data" extra and falls back to the given default,
            // not null, when the extra is missing.
            String code = extras.getString("data", "");
            Intrinsics.checkExpressionValueIsNotNull(code, "extras!!.getString(\"data\", \"\")");
            // The scanned code goes to addApp as read, without the upper-casing that typed queries
            // get.
            this.addApp(code);
        }

    }

    /**
     * Order matters here: featureId must be set before the feed and the config lookup use it, and
     * organisationsService must exist before container is read from it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = this.getArguments();
        if(arguments == null) {
            Intrinsics.throwNpe();
            throw null;
        }

        // Throws when the "feature_id" argument is missing, so every caller must supply it.
        String featureIdArgument = arguments.getString("feature_id");
        Intrinsics.checkExpressionValueIsNotNull(featureIdArgument, "extras!!.getString(\"feature_id\")");
        this.featureId = featureIdArgument;
        FragmentActivity activity = this.getActivity();
        if(activity == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        Intrinsics.checkExpressionValueIsNotNull(activity, "activity!!");
        this.organisationsService = new OrganisationService(activity, this.getLevel());

        activity = this.getActivity();
        if(activity == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        Intrinsics.checkExpressionValueIsNotNull(activity, "activity!!");
        String organisationId = this.getLevel().getOrganisationId();
        // The repository is keyed by the level's organisation id, so it holds the
        // sub-organisations of the current container.
        this.subOrganisationsService = new OrganisationRepository(activity, organisationId, this.getLevel());

        activity = this.getActivity();
        if(activity == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        Intrinsics.checkExpressionValueIsNotNull(activity, "activity!!");
        String feedFeatureId = this.featureId;
        if(feedFeatureId == null) {
            Intrinsics.throwUninitializedPropertyAccessException("featureId");
            throw null;
        }
        this.containerMyEventsService = new MyEventsFeed(activity, feedFeatureId, this.getLevel());

        OrganisationService service = this.organisationsService;
        if(service == null) {
            Intrinsics.throwUninitializedPropertyAccessException("organisationsService");
            throw null;
        }
        this.container = service.getOrganisation();
        App currentContainer = this.container;
        if(currentContainer == null) {
            Intrinsics.throwUninitializedPropertyAccessException("container");
            throw null;
        }
        String configFeatureId = this.featureId;
        if(configFeatureId == null) {
            Intrinsics.throwUninitializedPropertyAccessException("featureId");
            throw null;
        }
        // A missing feature yields a null config, which is still wrapped so later checks read from
        // the settings object.
        Feature feature = currentContainer.getFeature(configFeatureId);
        FeatureConfig config = feature != null ? feature.getConfig() : null;
        this.containerMyEventsConfig = new AutoloadSettings(config);
    }

    /**
     * Loading starts here instead of in loadData, which is left empty.
     */
    @Override
    protected void initViews() {
        this.refreshContent();
    }

    /**
     * A container with sub-organisations is drawn twice: first from loadOrganisations, then from
     * fetchOrganisations, and both may call showUniOrganisations. Otherwise onRefresh takes over
     * with a callback that ignores completion.
     */
    private final void loadSubOrganisations() {
        App currentContainer = this.container;
        if(currentContainer == null) {
            Intrinsics.throwUninitializedPropertyAccessException("container");
            throw null;
        }

        if(currentContainer.hasSubOrganisations()) {
            OrganisationSource source = this.subOrganisationsService;
            if(source == null) {
                Intrinsics.throwUninitializedPropertyAccessException("subOrganisationsService");
                throw null;
            }

            source.loadOrganisations(new GuardedDispatcher<OrganisationList>(this) {
                @Override
                protected void onDispatch(boolean updated, OrganisationList data) {
                    Intrinsics.checkParameterIsNotNull(data, "data");
                    // The stored list is drawn only when the dispatcher reports it as updated.
                    if(updated) {
                        ContainerMyEventsFragment.this.showUniOrganisations(data);
                    }
                }
            });
            OrganisationRepository repository = this.subOrganisationsService;
            if(repository == null) {
                Intrinsics.throwUninitializedPropertyAccessException("subOrganisationsService");
                throw null;
            }

            repository.fetchOrganisations(new ResultCallback<OrganisationList>() {
                @Override
                public void onSuccess(OrganisationList data) {
                    Intrinsics.checkParameterIsNotNull(data, "data");
                    // The answer can arrive after the fragment is detached, and drawing then would
                    // touch a view that no longer exists.
                    if(ContainerMyEventsFragment.this.isAttached()) {
                        ContainerMyEventsFragment.this.showUniOrganisations(data);
                    }
                }

                @Override
                public void onFailure(List<String> errors) {
                }
            });
        } else {
            this.onRefresh(new NoOpCallback());
        }

    }

    /**
     * Progress is hidden right after the loads are issued, not when they finish.
     */
    private final void refreshContent() {
        this.loadSubOrganisations();
        this.hideProgress();
    }

    /**
     * Loads the events feed for the cover and then runs loadSubOrganisations again, so the
     * organisation grid is loaded both from initViews and from here.
     */
    @Override
    public void onProgressHidden() {
        DataLoader loader = this.containerMyEventsService;
        if(loader == null) {
            Intrinsics.throwUninitializedPropertyAccessException("containerMyEventsService");
            throw null;
        }

        loader.load(new ResultCallback<CoverList>() {
            @Override
            public void onSuccess(CoverList data) {
                Intrinsics.checkParameterIsNotNull(data, "data");
                // A result equal to the current myEvents is dropped, so the cover is set only when
                // the feed changes; the first non-empty result always differs from the initial
                // empty list.
                if(ContainerMyEventsFragment.this.isAttached() && !Intrinsics.areEqual(ContainerMyEventsFragment.this.getMyEvents(), data)) {
                    ContainerMyEventsFragment.this.setMyEvents(data);
                    Cover cover = data.getCover();
                    // A feed without a cover leaves the header image as it is.
                    if(cover != null) {
                        ((CoverImageView)ContainerMyEventsFragment.this.findCachedView(ViewIds.cover_image)).setCover(cover.getImages());
                    }
                }

            }

            @Override
            public void onFailure(List<String> errors) {
            }
        });
        this.loadSubOrganisations();
    }

    @Override
    public void setupViews() {
        // The search bar is shown or removed from the layout by config, but the component below is
        // set up either way.
        AutoloadSettings config = this.containerMyEventsConfig;
        if(config == null) {
            Intrinsics.throwUninitializedPropertyAccessException("containerMyEventsConfig");
            throw null;
        }

        if(config.isSearchVisible()) {
            View searchView = this.findCachedView(ViewIds.search_component);
            Intrinsics.checkExpressionValueIsNotNull(searchView, "search_component");
            searchView.setVisibility(View.VISIBLE);
        } else {
            View searchView = this.findCachedView(ViewIds.search_component);
            Intrinsics.checkExpressionValueIsNotNull(searchView, "search_component");
            searchView.setVisibility(View.GONE);
        }

        // From here getSearchableComponent no longer throws; showSearchResults and addApp rely on
        // this.
        this.searchableComponent = new SearchComponent();
        SearchComponent component = this.searchableComponent;
        if(component == null) {
            Intrinsics.throwUninitializedPropertyAccessException("searchableComponent");
            throw null;
        }

        component.init(this.getActivity(), this.getView(), this.getThemer(), Boolean.valueOf(true), Integer.valueOf(1000), new SearchListener() {
            @Override
            protected void onSearchStarted() {
                CoverImageView coverImage = (CoverImageView)ContainerMyEventsFragment.this.findCachedView(ViewIds.cover_image);
                Intrinsics.checkExpressionValueIsNotNull(coverImage, "cover_image");
                coverImage.setVisibility(View.GONE);
                RecyclerView list = (RecyclerView)ContainerMyEventsFragment.this.findCachedView(ViewIds.list);
                Intrinsics.checkExpressionValueIsNotNull(list, "list");
                list.setVisibility(View.GONE);
                TextView myEventsLabel = (TextView)ContainerMyEventsFragment.this.findCachedView(ViewIds.my_events);
                Intrinsics.checkExpressionValueIsNotNull(myEventsLabel, "my_events");
                myEventsLabel.setVisibility(View.GONE);
                RecyclerView searchList = (RecyclerView)ContainerMyEventsFragment.this.findCachedView(ViewIds.search_list);
                Intrinsics.checkExpressionValueIsNotNull(searchList, "search_list");
                searchList.setVisibility(View.VISIBLE);
                // Starting with an empty list clears any results left from an earlier search.
                ContainerMyEventsFragment.this.showSearchResults(new OrganisationList());
            }

            @Override
            protected void onSearchCleared() {
                // A blank query is posted so other subscribers to SearchQuery also drop their
                // filter.
                EventBus.getDefault().post(new SearchQuery(""));
                CoverImageView coverImage = (CoverImageView)ContainerMyEventsFragment.this.findCachedView(ViewIds.cover_image);
                Intrinsics.checkExpressionValueIsNotNull(coverImage, "cover_image");
                coverImage.setVisibility(View.VISIBLE);
                TextView myEventsLabel = (TextView)ContainerMyEventsFragment.this.findCachedView(ViewIds.my_events);
                Intrinsics.checkExpressionValueIsNotNull(myEventsLabel, "my_events");
                myEventsLabel.setVisibility(View.VISIBLE);
                RecyclerView list = (RecyclerView)ContainerMyEventsFragment.this.findCachedView(ViewIds.list);
                Intrinsics.checkExpressionValueIsNotNull(list, "list");
                list.setVisibility(View.VISIBLE);
                RecyclerView searchList = (RecyclerView)ContainerMyEventsFragment.this.findCachedView(ViewIds.search_list);
                Intrinsics.checkExpressionValueIsNotNull(searchList, "search_list");
                searchList.setVisibility(View.GONE);
                ContainerMyEventsFragment.this.getSubOrganisationsService().loadOrganisations(new GuardedDispatcher<OrganisationList>(ContainerMyEventsFragment.this) {
                    @Override
                    protected void onDispatch(boolean updated, OrganisationList data) {
                        Intrinsics.checkParameterIsNotNull(data, "data");
                        ContainerMyEventsFragment.this.showUniOrganisations(data);
                    }
                });
            }

            @Override
            protected Bitmap getActionIcon(Context context, ThemeStyler themer) {
                Intrinsics.checkParameterIsNotNull(context, "context");
                Intrinsics.checkParameterIsNotNull(themer, "themer");
                return ImageUtils.getTintedBitmap(context, R.drawable.qr, themer.getPrimaryTextColor());
            }

            @Override
            protected void onActionClicked(SearchComponent searchableComponent) {
                Intrinsics.checkParameterIsNotNull(searchableComponent, "searchableComponent");
                Intent intent = new Intent(ContainerMyEventsFragment.this.getActivity(), ScanQrCodeModalActivity.class);
                IntentBuilder builder = new IntentBuilder(intent);
                builder.putLevel(ContainerMyEventsFragment.this.getLevel());
                builder.apply();
                ContainerMyEventsFragment.this.startActivityForResult(intent, 1010);
            }

            @Override
            protected void onQueryChanged(String query) {
                Intrinsics.checkParameterIsNotNull(query, "s");
                EventBus.getDefault().post(new SearchQuery(query));
                OrganisationService service = ContainerMyEventsFragment.this.getOrganisationsService();
                String code = query.toUpperCase();
                Intrinsics.checkExpressionValueIsNotNull(code, "(this as java.lang.String).toUpperCase()");
                service.fetchSubOrganisationByCode(code, new ResultCallback<App>() {
                    @Override
                    public void onSuccess(App data) {
                        // A match replaces the search list with that single app; a failed lookup
                        // leaves the previous results showing.
                        Intrinsics.checkParameterIsNotNull(data, "data");
                        if(ContainerMyEventsFragment.this.isAttached()) {
                            OrganisationList results = new OrganisationList();
                            results.add(data);
                            ContainerMyEventsFragment.this.showSearchResults(results);
                        }

                    }

                    @Override
                    public void onFailure(List<String> errors) {
                    }

                });
            }

        });

        this.getTracker().track(this, this.getThemer());
    }

    /**
     * Draws the stored list, then refetches each organisation at its own level and writes back any
     * that changed, so the grid shows stored data first and updates in place as answers arrive.
     */
    @Override
    public void onRefresh(final ComponentEvent listener) {
        OrganisationSource source = this.subOrganisationsService;
        if(source == null) {
            Intrinsics.throwUninitializedPropertyAccessException("subOrganisationsService");
            throw null;
        }

        source.loadOrganisations(new GuardedDispatcher<OrganisationList>(this) {
            @Override
            protected void onDispatch(boolean updated, final OrganisationList organisations) {
                Intrinsics.checkParameterIsNotNull(organisations, "organisations");
                // A null listener is allowed; otherwise it is told of completion before the list
                // is drawn.
                ComponentEvent callback = listener;
                if(callback != null) {
                    callback.onComplete();
                }

                ContainerMyEventsFragment.this.showUniOrganisations(organisations);

                // Refresh every organisation and replace the cached copy when it changed
                for(final App organisation : organisations) {
                    // Each organisation is fetched through a new service bound to its own level,
                    // not this fragment's level.
                    OrganisationLevel level = organisation.getLevel();
                    FragmentActivity activity = ContainerMyEventsFragment.this.getActivity();
                    if(activity == null) {
                        Intrinsics.throwNpe();
                        throw null;
                    }
                    Intrinsics.checkExpressionValueIsNotNull(activity, "activity!!");
                    new OrganisationService(activity, level).fetchOrganisation(new ResultCallback<App>() {
                        @Override
                        public void onSuccess(App data) {
                            Intrinsics.checkParameterIsNotNull(data, "data");
                            // Only a fetched copy that differs from the shown one is written back,
                            // and only while the fragment is attached.
                            if(ContainerMyEventsFragment.this.isAttached() && !Intrinsics.areEqual(data, organisation)) {
                                OrganisationSource repository = ContainerMyEventsFragment.this.getSubOrganisationsService();
                                Long localId = organisation.getLocalId();
                                // Writing back needs the organisation's local id; one without it
                                // ends in a NullPointerException.
                                if(localId == null) {
                                    Intrinsics.throwNpe();
                                    throw null;
                                }

                                repository.updateOrganisation(data, localId.longValue(), false);
                                // The changed organisation replaces its old entry in the
                                // dispatched list.
                                organisations.replaceOrganisation(data);
                                // The own-apps adapter exists only after a non-empty own list has
                                // been drawn, so the notify is skipped before that.
                                if(ContainerMyEventsFragment.this.subOrganisationsGridAdapter != null) {
                                    ContainerMyEventsFragment.this.subOrganisationsGridAdapter.notifyDataSetChanged();
                                }
                            }
                        }

                        @Override
                        public void onFailure(List<String> errors) {
                        }

                    });
                }

                // Progress is hidden once the refetches are issued, without waiting for their
                // answers.
                ContainerMyEventsFragment.this.hideProgress();
            }
        });
    }

    /**
     * Shows the loading overlay while the code is looked up; success stores the app when new and
     * opens it, failure hides the overlay and shows a toast.
     */
    private final void addApp(String code) {
        LinearLayout loadingContainer = (LinearLayout)this.findCachedView(ViewIds.loading_container);
        Intrinsics.checkExpressionValueIsNotNull(loadingContainer, "loading_container");
        loadingContainer.setVisibility(View.VISIBLE);
        OrganisationService service = this.organisationsService;
        if(service == null) {
            Intrinsics.throwUninitializedPropertyAccessException("organisationsService");
            throw null;
        }

        service.fetchSubOrganisationByCode(code, new ResultCallback<App>() {
            @Override
            public void onFailure(List<String> errors) {
                View loadingView = ContainerMyEventsFragment.this.findCachedView(ViewIds.loading_container);
                // Unlike the success path, a null lookup is tolerated here, since findCachedView
                // returns null once the fragment has no view.
                if(loadingView != null) {
                    loadingView.setVisibility(View.GONE);
                }
                ToastUtil.showToast(ContainerMyEventsFragment.this.getActivity(), "Unable to add app, please try again");
            }

            @Override
            public void onSuccess(App org) {
                Intrinsics.checkParameterIsNotNull(org, "org");
                LinearLayout loadingView = (LinearLayout)ContainerMyEventsFragment.this.findCachedView(ViewIds.loading_container);
                Intrinsics.checkExpressionValueIsNotNull(loadingView, "loading_container");
                loadingView.setVisibility(View.GONE);
                OrganisationLevel level = org.getLevel();
                // An app already in addedOrganisations is opened without being added to the
                // repository or stored again.
                if(!ContainerMyEventsFragment.this.addedOrganisations.containsOrganisationId(org)) {
                    ContainerMyEventsFragment.this.getSubOrganisationsService().addOrganisation(org, false);
                    FragmentActivity activity = ContainerMyEventsFragment.this.getActivity();
                    if(activity == null) {
                        Intrinsics.throwNpe();
                        throw null;
                    }
                    Intrinsics.checkExpressionValueIsNotNull(activity, "activity!!");
                    // The app is stored through a service bound to the app's own level.
                    new OrganisationService(activity, level).storeOrganisation(org);
                }

                // Search is cleared before launching, which restores the normal grid through
                // onSearchCleared.
                ContainerMyEventsFragment.this.getSearchableComponent().clearSearch();
                ContainerMyEventsFragment.this.launchPreSplash(level);
            }
        });
    }

    /**
     * The target level travels as JSON in the "level" extra and the pre-splash screen is started
     * from the host activity.
     */
    private final void launchPreSplash(OrganisationLevel level) {
        Intent intent = new Intent(this.getActivity(), PreSplashActivity.class);
        IntentBuilder builder = new IntentBuilder(intent);
        builder.putString("level", level.toJson());
        builder.apply();
        Activity activity = this.getActivity();
        if(activity == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        activity.startActivity(intent);
    }

    /**
     * Cached views belong to the old hierarchy, so the cache is emptied and lookups after a new
     * view is created go back to findViewById.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.clearCache();
    }

    /**
     * With autoload on, exactly one organisation and no earlier launch, that app is opened and the
     * host activity finished; in every other case the list is split into own and demo apps, each
     * shown in a three-column grid or hidden when empty.
     */
    private final void showUniOrganisations(OrganisationList organisations) {
        AutoloadSettings config = this.containerMyEventsConfig;
        if(config == null) {
            Intrinsics.throwUninitializedPropertyAccessException("containerMyEventsConfig");
            throw null;
        }
        // A single app is opened directly, only once per fragment
        if(config.isAutoloadFirst() && organisations.size() == 1 && !this.singleOrgOpened) {
            this.launchPreSplash(organisations.get(0).getLevel());
            this.singleOrgOpened = true;
            Activity activity = this.getActivity();
            if(activity == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            activity.finish();
        } else {
            OrganisationList demoApps = organisations.getDemoApps();
            OrganisationList myApps = organisations.getMyApps();
            GridLayoutManager layoutManager = new GridLayoutManager(this.getActivity(), 3);
            AutoloadSettings settings = this.containerMyEventsConfig;
            if(settings == null) {
                Intrinsics.throwUninitializedPropertyAccessException("containerMyEventsConfig");
                throw null;
            }

            // With app creation enabled, the own-apps grid gets one extra cell.
            if(settings.canCreateApp()) {
                // Placeholder entry with id -1 appended to the own apps
                JsonObjectBuilder builder = new JsonObjectBuilder();
                builder.putString("id", "-1");
                JSONObject json = builder.getJson();
                myApps.add(new App(json));
            }

            // With the create-app cell added this branch always runs, so the own-apps grid is
            // shown even with no own apps; for example zero own apps give one cell.
            if(!myApps.isEmpty()) {
                RecyclerView list = (RecyclerView)this.findCachedView(ViewIds.list);
                Intrinsics.checkExpressionValueIsNotNull(list, "list");
                list.setVisibility(View.VISIBLE);
                TextView myEventsLabel = (TextView)this.findCachedView(ViewIds.my_events);
                Intrinsics.checkExpressionValueIsNotNull(myEventsLabel, "my_events");
                myEventsLabel.setVisibility(View.VISIBLE);
                FragmentActivity activity = this.getActivity();
                if(activity == null) {
                    Intrinsics.throwNpe();
                    throw null;
                }
                Intrinsics.checkExpressionValueIsNotNull(activity, "activity!!");
                OrganisationLevel level = this.getLevel();
                String adapterFeatureId = this.featureId;
                if(adapterFeatureId == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("featureId");
                    throw null;
                }

                // A new adapter is built on each call and wrapped by the base fragment before it
                // is set.
                this.subOrganisationsGridAdapter = new SubOrganisationAdapter(activity, myApps, level, adapterFeatureId);
                RecyclerView gridList = (RecyclerView)this.findCachedView(ViewIds.list);
                Intrinsics.checkExpressionValueIsNotNull(gridList, "list");
                gridList.setLayoutManager(layoutManager);
                ((RecyclerView)this.findCachedView(ViewIds.list)).setHasFixedSize(true);
                RecyclerView adapterList = (RecyclerView)this.findCachedView(ViewIds.list);
                Intrinsics.checkExpressionValueIsNotNull(adapterList, "list");
                SubOrganisationAdapter adapter = this.subOrganisationsGridAdapter;
                if(adapter == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("subOrganisationsGridAdapter");
                    throw null;
                }

                adapterList.setAdapter(this.wrapAdapter(adapter));
            } else {
                // No own apps and no create-app cell hide the grid together with its label.
                RecyclerView list = (RecyclerView)this.findCachedView(ViewIds.list);
                Intrinsics.checkExpressionValueIsNotNull(list, "list");
                list.setVisibility(View.GONE);
                TextView myEventsLabel = (TextView)this.findCachedView(ViewIds.my_events);
                Intrinsics.checkExpressionValueIsNotNull(myEventsLabel, "my_events");
                myEventsLabel.setVisibility(View.GONE);
            }

            // Demo apps get their own grid and adapter, built the same way as the own-apps grid.
            if(!demoApps.isEmpty()) {
                RecyclerView demoList = (RecyclerView)this.findCachedView(ViewIds.demo_list);
                Intrinsics.checkExpressionValueIsNotNull(demoList, "demo_list");
                demoList.setVisibility(View.VISIBLE);
                TextView demoEventsLabel = (TextView)this.findCachedView(ViewIds.demo_events);
                Intrinsics.checkExpressionValueIsNotNull(demoEventsLabel, "demo_events");
                demoEventsLabel.setVisibility(View.VISIBLE);
                GridLayoutManager demoLayoutManager = new GridLayoutManager(this.getActivity(), 3);
                FragmentActivity activity = this.getActivity();
                if(activity == null) {
                    Intrinsics.throwNpe();
                    throw null;
                }
                Intrinsics.checkExpressionValueIsNotNull(activity, "activity!!");
                OrganisationLevel demoLevel = this.getLevel();
                String demoFeatureId = this.featureId;
                if(demoFeatureId == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("featureId");
                    throw null;
                }

                this.subDemoOrganisationsGridAdapter = new SubOrganisationAdapter(activity, demoApps, demoLevel, demoFeatureId);
                RecyclerView gridList = (RecyclerView)this.findCachedView(ViewIds.demo_list);
                Intrinsics.checkExpressionValueIsNotNull(gridList, "demo_list");
                gridList.setLayoutManager(demoLayoutManager);
                ((RecyclerView)this.findCachedView(ViewIds.demo_list)).setHasFixedSize(true);
                RecyclerView adapterList = (RecyclerView)this.findCachedView(ViewIds.demo_list);
                Intrinsics.checkExpressionValueIsNotNull(adapterList, "demo_list");
                SubOrganisationAdapter demoAdapter = this.subDemoOrganisationsGridAdapter;
                if(demoAdapter == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("subDemoOrganisationsGridAdapter");
                    throw null;
                }

                adapterList.setAdapter(this.wrapAdapter(demoAdapter));
            } else {
                // No demo apps hide the demo grid and its label.
                RecyclerView demoList = (RecyclerView)this.findCachedView(ViewIds.demo_list);
                Intrinsics.checkExpressionValueIsNotNull(demoList, "demo_list");
                demoList.setVisibility(View.GONE);
                TextView demoEventsLabel = (TextView)this.findCachedView(ViewIds.demo_events);
                Intrinsics.checkExpressionValueIsNotNull(demoEventsLabel, "demo_events");
                demoEventsLabel.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Draws results in a single-column list through a new adapter each call; the adapter also
     * receives the search component, so searchableComponent must already be set by setupViews.
     */
    private final void showSearchResults(OrganisationList results) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.getActivity());
        FragmentActivity activity = this.getActivity();
        if(activity == null) {
            Intrinsics.throwNpe();
            throw null;
        }

        Intrinsics.checkExpressionValueIsNotNull(activity, "activity!!");
        OrganisationLevel level = this.getLevel();
        String searchFeatureId = this.featureId;
        if(searchFeatureId == null) {
            Intrinsics.throwUninitializedPropertyAccessException("featureId");
            throw null;
        }

        SearchComponent component = this.searchableComponent;
        if(component == null) {
            Intrinsics.throwUninitializedPropertyAccessException("searchableComponent");
            throw null;
        }

        this.subOrganisationsSearchAdapter = new SubOrganisationSearchAdapter(activity, results, level, searchFeatureId, component);
        RecyclerView searchList = (RecyclerView)this.findCachedView(ViewIds.search_list);
        Intrinsics.checkExpressionValueIsNotNull(searchList, "search_list");
        searchList.setLayoutManager(layoutManager);
        ((RecyclerView)this.findCachedView(ViewIds.search_list)).setHasFixedSize(true);
        RecyclerView adapterList = (RecyclerView)this.findCachedView(ViewIds.search_list);
        Intrinsics.checkExpressionValueIsNotNull(adapterList, "search_list");
        SubOrganisationSearchAdapter adapter = this.subOrganisationsSearchAdapter;
        if(adapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("subOrganisationsSearchAdapter");
            throw null;
        }

        adapterList.setAdapter(this.wrapAdapter(adapter));
    }

    /**
     * The layout must contain every id that findCachedView is asked for.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.container_my_events;
    }

    /**
     * Left empty; loading starts in initViews and onProgressHidden.
     */
    @Override
    public void loadData() {
    }

    /**
     * Applies the theme to the two section labels and to the loading card, then sets the label
     * texts from the localiser keys; the view must exist or a NullPointerException is thrown.
     */
    @Override
    public void refresh() {
        ThemeStyler themer = this.getThemer();
        View view = this.getView();
        if(view == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        Intrinsics.checkExpressionValueIsNotNull(view, "view!!");
        ArrayList styledViews = new ArrayList();
        List labels = Arrays.asList(new TextView[]{(TextView)this.findCachedView(ViewIds.my_events), (TextView)this.findCachedView(ViewIds.demo_events)});
        Intrinsics.checkExpressionValueIsNotNull(labels, "Arrays.asList(my_events, demo_events)");
        // No views go in the first list; only the two labels are styled as card text.
        themer.applyCardTextStyle(view, styledViews, labels);
        ThemeStyler loadingThemer = this.getThemer();
        LinearLayout loadingContainer = (LinearLayout)this.findCachedView(ViewIds.loading_container);
        Intrinsics.checkExpressionValueIsNotNull(loadingContainer, "loading_container");
        List loadingTexts = Arrays.asList(new TextView[]{(TextView)this.findCachedView(ViewIds.loading_text)});
        Intrinsics.checkExpressionValueIsNotNull(loadingTexts, "Arrays.asList(loading_text)");
        loadingThemer.applyCardStyle(loadingContainer, loadingTexts, new ArrayList());
        TextView myEventsLabel = (TextView)this.findCachedView(ViewIds.my_events);
        Intrinsics.checkExpressionValueIsNotNull(myEventsLabel, "my_events");
        myEventsLabel.setText(this.getLocaliser().translate("container.labels.my_apps"));
        TextView demoEventsLabel = (TextView)this.findCachedView(ViewIds.demo_events);
        Intrinsics.checkExpressionValueIsNotNull(demoEventsLabel, "demo_events");
        demoEventsLabel.setText(this.getLocaliser().translate("container.labels.demo_apps"));
    }

    @Override
    public void clearCache() {
        HashMap cache = this.viewCache;
        if(cache != null) {
            cache.clear();
        }
    }

    /**
     * Returns the cached view when present; otherwise searches the fragment's root and caches what
     * it finds. Without a root view it returns null and caches nothing, and most callers then fail
     * their not-null check. A miss that findViewById also misses is searched again on the next
     * call, because get returns null for it.
     */
    public View findCachedView(int id) {
        if(this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View)this.viewCache.get(id);
        if(view == null) {
            View root = this.getView();
            if(root == null) {
                return null;
            }

            view = root.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }
}
