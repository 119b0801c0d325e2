/*
 * Shows the notifications for one feature in a scrolling list. onCreate takes the feature id from
 * the "feature_id" argument and builds a MyNotifications loader for the fragment's organisation
 * level. initViews loads through it and, on dispatch, creates the layout manager and calls
 * bindItems, which builds the adapter and endless-scroll listener and wires them into the
 * RecyclerView found by loadData. onProgressHidden and onRefresh reload, signal the caller's
 * ComponentEvent, load once more, announce the feature id on the default EventBus and rebind. The
 * fragment is registered on that bus from onViewCreated until onDestroyView.
 */
package io.aida.plato.notifications;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.thoughtworks.live2018.R;

import de.greenrobot.event.EventBus;
import io.aida.plato.OrganisationLevel;
import io.aida.plato.activities.navigation.FeatureIdEvent;
import io.aida.plato.activities.posts.PostActionEvent;
import io.aida.plato.activities.posts.PostEvent;
import io.aida.plato.components.events.ComponentEvent;
import io.aida.plato.components.likes.EndlessScrollListener;
import io.aida.plato.feature.GuardedDispatcher;
import io.aida.plato.feature.ItemLoader;
import io.aida.plato.feature.MyNotifications;
import io.aida.plato.feature.ResultCallback;
import io.aida.plato.content.base.DataLoader;
import io.aida.plato.models.App;
import io.aida.plato.models.FeatureItem;
import io.aida.plato.models.NotificationList;
import io.aida.plato.base.BaseFragment;
import io.aida.plato.base.LocalizedStrings;
import io.aida.plato.base.ThemeStyler;
import io.aida.plato.util.json.JsonObjectBuilder;
import io.aida.plato.recyclerview.RecyclerViewUtils;
import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;
import java.util.List;

public final class NotificationsFragment extends BaseFragment {

    /**
     * Created in the initial dispatch of initViews and shared by the RecyclerView and the
     * endless-scroll listener in bindItems; the refresh path rebinds with this same instance
     * rather than making a new one.
     */
    private LinearLayoutManager layoutManager;
    /**
     * Rebuilt on every bindItems call from the latest NotificationList; the RecyclerView receives
     * the result of wrapAdapter, not this object directly.
     */
    private MyNotificationsAdapter adapter;
    /**
     * Looked up in loadData; bindItems throws NullPointerException if it is still null.
     */
    private RecyclerView recyclerView;
    /**
     * Loading container, hidden as soon as loadData finds it.
     */
    private View loadingView;
    /**
     * Built once in onCreate; each load here and the endless-scroll listener go through this one
     * loader, and initViews or onRefresh throw NullPointerException if it is null.
     */
    private MyNotifications loader;
    /**
     * Copied from the "feature_id" argument in onCreate; any method here that needs it throws
     * NullPointerException while it is null.
     */
    private String featureId;
    /**
     * Emptied by clearCache when non-null.
     */
    private HashMap viewCache;

    @Override
    protected int getLayoutId() {
        // The inflated layout must hold R.id.loading_container and R.id.list, which loadData looks
        // up.
        return R.layout.my_notifcations;
    }

    @Override
    protected void onViewInflated() {
        this.getUserService().getCurrentUser();
    }

    /**
     * Fails fast with NullPointerException when the arguments, the host activity or the
     * "feature_id" entry is missing, so later methods can treat featureId and loader as set.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = this.getArguments();
        if (arguments == null) {
            // throwNpe always throws, so the following throw is never reached; it only ends the
            // branch for Java's flow analysis, and the same pattern recurs through this class.
            Intrinsics.throwNpe();
            throw null;
        } else {
            this.featureId = arguments.getString("feature_id");
            OrganisationLevel level = this.getLevel();
            FragmentActivity activity = this.getActivity();
            if (activity == null) {
                Intrinsics.throwNpe();
                throw null;
            } else {
                Intrinsics.checkExpressionValueIsNotNull(activity, "activity!!");
                App app = level.createHandler(activity).getApp();
                String id = this.featureId;
                if (id == null) {
                    Intrinsics.throwNpe();
                    throw null;
                } else {
                    app.getFeature(id);
                    FragmentActivity loaderActivity = this.getActivity();
                    if (loaderActivity == null) {
                        Intrinsics.throwNpe();
                        throw null;
                    } else {
                        Intrinsics.checkExpressionValueIsNotNull(loaderActivity, "activity!!");

                        String loaderFeatureId = this.featureId;
                        if (loaderFeatureId == null) {
                            Intrinsics.throwNpe();
                            throw null;
                        } else {
                            level = this.getLevel();
                            this.loader = new MyNotifications(loaderActivity, loaderFeatureId, level);
                        }
                    }
                }
            }
        }
    }

    /**
     * Unregisters before the superclass tears the view down, balancing the register call in
     * onViewCreated so a recreated view can register again; greenrobot EventBus rejects a second
     * registration of the same subscriber.
     */
    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
        this.clearCache();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        super.onViewCreated(view, savedInstanceState);
        // Registration makes the public onEvent methods below receive matching posts on the
        // default bus.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initViews() {
        // Initial load; the cast drives the loader through the generic DataLoader interface, and a
        // null loader means onCreate did not finish.
        DataLoader dataLink = (DataLoader) this.loader;
        if (dataLink == null) {
            Intrinsics.throwNpe();
            throw null;
        } else {
            // The dispatcher is bound to this fragment; its onDispatch gets a cached flag, ignored
            // here, and the list to show.
            dataLink.load((GuardedDispatcher) (new GuardedDispatcher<NotificationList>((BaseFragment) this) {
                @Override
                public void onDispatch(boolean cached, NotificationList timelineItems) {
                    Intrinsics.checkParameterIsNotNull(timelineItems, "timelineItems");
                    // A new layout manager is made on each initial dispatch and stored in the
                    // field, because bindItems and the scroll listener both read it.
                    NotificationsFragment.this.layoutManager = new LinearLayoutManager(NotificationsFragment.this.getActivity());
                    NotificationsFragment.this.bindItems(timelineItems);
                    // The progress wheel is hidden only after the list is bound.
                    NotificationsFragment.this.hideProgressWheel();
                }
            }));
        }
    }

    @Override
    public void stopTracking() {
        super.stopTracking();
    }

    @Override
    public void onProgressHidden() {
        // Reuses the refresh path with a completion that does nothing, since no caller waits on
        // it.
        this.onRefresh((ComponentEvent) (new ComponentEvent() {
            @Override
            public void onComplete() {
            }
        }));
    }

    @Override
    public void setupViews() {
        // Registers this fragment with the tracker together with its theme styler.
        this.getTracker().track(this, this.getThemer());
    }

    @Override
    public void loadData() {
        // Both lookups need the inflated view; a missing loading container throws
        // NullPointerException instead of being skipped.
        View view = this.getView();
        if (view == null) {
            Intrinsics.throwNpe();
            throw null;
        } else {
            this.loadingView = view.findViewById(R.id.loading_container);
            View loading = this.loadingView;
            if (loading == null) {
                Intrinsics.throwNpe();
                throw null;
            } else {
                // GONE rather than INVISIBLE, so the container takes no space in the layout.
                loading.setVisibility(View.GONE);
                view = this.getView();
                if (view == null) {
                    Intrinsics.throwNpe();
                    throw null;
                } else {
                    // The cast assumes R.id.list is a RecyclerView; another view type throws
                    // ClassCastException.
                    this.recyclerView = (RecyclerView) view.findViewById(R.id.list);
                }
            }
        }
    }

    @Override
    public void refresh() {
        // Re-applies the theme's gradient to the root view; calling this before the view exists
        // throws NullPointerException.
        ThemeStyler themer = this.getThemer();
        View view = this.getView();
        if (view == null) {
            Intrinsics.throwNpe();
            throw null;
        } else {
            Intrinsics.checkExpressionValueIsNotNull(view, "view!!");
            themer.applyGradientBackground(view);
        }
    }

    /**
     * Replaces the list contents with the given NotificationList: each call makes a new
     * endless-scroll listener and adapter and installs them in the RecyclerView. It relies on
     * layoutManager from the initViews dispatch and recyclerView from loadData; a null view,
     * featureId, recyclerView or adapter throws NullPointerException.
     */
    private final void bindItems(NotificationList list) {
        MyNotifications notifications = this.loader;
        View view = this.getView();
        LinearLayoutManager manager = this.layoutManager;
        // The listener shares the loader and layout manager of this list, and is also handed to
        // the adapter below.
        EndlessScrollListener listener = new EndlessScrollListener<>(notifications, view, manager, false);
        FragmentActivity activity = this.getActivity();
        if (activity == null) {
            Intrinsics.throwNpe();
            throw null;
        } else {
            Intrinsics.checkExpressionValueIsNotNull(activity, "activity!!");
            OrganisationLevel level = this.getLevel();
            String id = this.featureId;
            if (id == null) {
                Intrinsics.throwNpe();
                throw null;
            } else {
                LocalizedStrings localiser = this.getLocaliser();
                View adapterView = this.getView();
                if (adapterView == null) {
                    Intrinsics.throwNpe();
                    throw null;
                } else {
                    Intrinsics.checkExpressionValueIsNotNull(adapterView, "view!!");
                    // Besides the data, the adapter gets the listener, localiser and root view,
                    // tying the rows to this fragment's level and feature.
                    this.adapter = new MyNotificationsAdapter(activity, level, id, list, listener, localiser, adapterView);
                    RecyclerView recycler = this.recyclerView;
                    if (recycler == null) {
                        Intrinsics.throwNpe();
                        throw null;
                    } else {
                        // Each following step re-reads recyclerView and re-checks it for null
                        // before use.
                        recycler.setLayoutManager(this.layoutManager);
                        recycler = this.recyclerView;
                        if (recycler == null) {
                            Intrinsics.throwNpe();
                            throw null;
                        } else {
                            // false tells RecyclerView that adapter changes may change its own
                            // size, so it re-measures when the contents change.
                            recycler.setHasFixedSize(false);
                            recycler = this.recyclerView;
                            if (recycler == null) {
                                Intrinsics.throwNpe();
                                throw null;
                            } else {
                                MyNotificationsAdapter notificationsAdapter = this.adapter;
                                if (notificationsAdapter == null) {
                                    Intrinsics.throwNpe();
                                    throw null;
                                } else {
                                    recycler.setAdapter(this.wrapAdapter(notificationsAdapter));
                                    recycler = this.recyclerView;
                                    if (recycler == null) {
                                        Intrinsics.throwNpe();
                                        throw null;
                                    } else {
                                        recycler.addOnScrollListener(listener);
                                        RecyclerViewUtils.setup(this.recyclerView);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onRefresh(final ComponentEvent event) {
        DataLoader dataLink = (DataLoader) this.loader;
        if (dataLink == null) {
            Intrinsics.throwNpe();
            throw null;
        } else {
            dataLink.load((ResultCallback) (new ResultCallback<NotificationList>() {
                @Override
                public void onSuccess(NotificationList data) {
                    Intrinsics.checkParameterIsNotNull(data, "data");
                    ComponentEvent completion = event;
                    if (completion != null) {
                        // Completion is signalled as soon as the first load succeeds, before the
                        // second load and the rebinding run.
                        completion.onComplete();
                    }

                    // The data from the first load is not bound; the list is filled from what the
                    // second, guarded load dispatches.
                    DataLoader dataLink = (DataLoader) NotificationsFragment.this.loader;
                    if (dataLink == null) {
                        Intrinsics.throwNpe();
                        throw null;
                    } else {
                        dataLink.load((GuardedDispatcher) (new GuardedDispatcher<NotificationList>((BaseFragment) NotificationsFragment.this) {
                            @Override
                            public void onDispatch(boolean cached, NotificationList data) {
                                Intrinsics.checkParameterIsNotNull(data, "data");
                                FragmentActivity activity = NotificationsFragment.this.getActivity();
                                if (activity == null) {
                                    Intrinsics.throwNpe();
                                    throw null;
                                } else {
                                    Intrinsics.checkExpressionValueIsNotNull(activity, "activity!!");
                                    String id = NotificationsFragment.this.featureId;
                                    if (id == null) {
                                        Intrinsics.throwNpe();
                                        throw null;
                                    } else {
                                        OrganisationLevel level = NotificationsFragment.this.getLevel();
                                        // An ItemLoader for the same feature and level is built
                                        // and given the query below.
                                        DataLoader<FeatureItem> itemLink = new ItemLoader(activity, id, level);
                                        // Query with "unread" set to false
                                        JsonObjectBuilder jb = new JsonObjectBuilder();
                                        jb.add("unread", Boolean.valueOf(false));
                                        String jsonString = jb.build().toString();
                                        Intrinsics.checkExpressionValueIsNotNull(jsonString, "JsonObjectBuilder().add(\u2026false).build().toString()");
                                        itemLink.setQuery(jsonString);
                                        EventBus bus = EventBus.getDefault();
                                        id = NotificationsFragment.this.featureId;
                                        if (id == null) {
                                            Intrinsics.throwNpe();
                                            throw null;
                                        } else {
                                            // The feature id is announced on the default bus
                                            // before the list is rebound with the dispatched data.
                                            bus.post((Object) (new FeatureIdEvent(id)));
                                            NotificationsFragment.this.bindItems(data);
                                        }
                                    }
                                }
                            }
                        }));
                    }
                }

                // On failure the messages are ignored, but the event is still completed so the
                // caller is not left waiting.
                @Override
                public void onError(List<String> messages) {
                    ComponentEvent completion = event;
                    if (completion != null) {
                        completion.onComplete();
                    }

                }
            }));
        }
    }

    /**
     * Called by greenrobot EventBus for PostEvent posts while this fragment is registered; the
     * body only rejects a null event.
     */
    public final void onEvent(PostEvent event) {
        Intrinsics.checkParameterIsNotNull(event, "event");
    }

    /**
     * Delivered for PostActionEvent posts while registered, with no effect beyond the null check.
     */
    public final void onEvent(PostActionEvent event) {
        Intrinsics.checkParameterIsNotNull(event, "event");
    }

    /**
     * Called from onDestroyView after the superclass has run; does nothing while viewCache is
     * null.
     */
    @Override
    public void clearCache() {
        HashMap cache = this.viewCache;
        if (cache != null) {
            cache.clear();
        }
    }
}
