/*
 * Lists the polls of one feature and offers a button that opens the new-poll screen. onCreate
 * reads the feature id argument and builds the feature's settings and polls service. initViews
 * calls loadPolls, which stores the delivered list, builds a layout manager, an endless scroll
 * listener and an adapter, attaches them to the RecyclerView, and hides the progress wheel. When
 * the progress wheel is hidden, onRefresh fetches the list again and rebuilds it only if the
 * result differs from the stored one. PostEvents on the default EventBus update single polls in
 * the adapter while the view exists. refresh themes the button and shows it only for admins or
 * when the feature lets all users create polls.
 */
package io.aida.plato.activities.polls;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.thoughtworks.live2018.R;

import app.ui.ids.ViewIds;

import de.greenrobot.event.EventBus;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.activities.posts.PostEvent;
import io.aida.plato.components.floatingactionbutton.FloatingActionButton;
import io.aida.plato.components.likes.EndlessScrollListener;
import io.aida.plato.components.likes.FilterableSortedAdapter;
import io.aida.plato.components.events.ComponentEvent;
import io.aida.plato.feature.GuardedDispatcher;
import io.aida.plato.feature.PollsService;
import io.aida.plato.feature.ResultCallback;
import io.aida.plato.feature.UserAuthService;
import io.aida.plato.content.base.DataLoader;
import io.aida.plato.models.Feature;
import io.aida.plato.models.FeatureConfig;
import io.aida.plato.models.FeatureList;
import io.aida.plato.models.ItemList3;
import io.aida.plato.models.Poll;
import io.aida.plato.models.User;
import io.aida.plato.base.BaseFragment;
import io.aida.plato.util.AccessGuard;
import io.aida.plato.util.ImageUtils;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.util.Refreshable;
import io.aida.plato.util.json.JsonHelper;
import io.aida.plato.recyclerview.RecyclerViewUtils;

import java.util.HashMap;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class PollsFragment extends BaseFragment {
   private PollsService pollsService;

   /**
    * Holds the feature's poll settings; refresh reads isAllowAllUsers from it to decide whether
    * the new-poll button is shown.
    */
   private PollsConfig pollsConfig;

   private LinearLayoutManager layoutManager;

   /**
    * The last list delivered by load. It starts as an empty list from the constructor, and
    * onRefresh compares each freshly fetched list against it.
    */
   private ItemList3 pollList;

   /**
    * Null until the first load has been dispatched; onEvent skips its update while it is null.
    */
   private PollListAdapter pollsAdapter;

   /**
    * Taken from the "feature_id" argument and passed to the service, the adapter and the new-poll
    * screen.
    */
   private String featureId;

   private HashMap viewCache;

   // Accessors used by the anonymous callbacks below.
   public static final PollListAdapter getPollsAdapter(PollsFragment fragment) {
      return fragment.pollsAdapter;
   }

   public static final String getFeatureId(PollsFragment fragment) {
      return fragment.featureId;
   }

   public static final LinearLayoutManager getLayoutManager(PollsFragment fragment) {
      return fragment.layoutManager;
   }

   public static final OrganisationLevel getAppContext(PollsFragment fragment) {
      return fragment.getLevel();
   }

   public static final ItemList3 getPollList(PollsFragment fragment) {
      return fragment.pollList;
   }

   public static final PollsConfig getPollsConfig(PollsFragment fragment) {
      return fragment.pollsConfig;
   }

   public static final PollsService getPollsService(PollsFragment fragment) {
      return fragment.pollsService;
   }

   public static final UserAuthService getSessionManager(PollsFragment fragment) {
      return fragment.getUserService();
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      Bundle arguments = this.getArguments();
      // The arguments are expected to carry "feature_id"; the feature config and the service both
      // depend on it.
      this.featureId = arguments.getString("feature_id");
      FeatureList featureList = this.getLevel().createHandler(this.getActivity()).getRepository().getFeatureList();
      Feature feature = featureList.findById(this.featureId);
      FeatureConfig config = feature.getConfig();
      this.pollsConfig = new PollsConfig(config);
      this.pollsService = new PollsService(this.getActivity(), this.featureId, this.getLevel());
   }

   @Override
   public void onDestroyView() {
      // Unregistering here pairs with the registration in onViewCreated, so each view lifetime
      // registers once and stops receiving PostEvents when it ends.
      EventBus.getDefault().unregister(this);
      super.onDestroyView();
      this.clearCache();
   }

   /**
    * EventBus calls this for every PostEvent posted on the default bus while the fragment is
    * registered.
    */
   public final void onEvent(PostEvent event) {
      String type = event.getType();
      String pollType = Poll.Companion.getTypeName();
      // Only events whose type equals the poll type name are handled. Their item JSON is parsed
      // into a Poll and passed to the adapter's updateItem.
      if (Intrinsics.areEqual(type, pollType)) {
         Poll updatedPoll = new Poll(JsonHelper.INSTANCE.parseJsonObject(event.getItem()));
         FilterableSortedAdapter adapter = this.pollsAdapter;
         if (adapter != null) {
            adapter.updateItem(updatedPoll);
         }
      }

   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      // Registration happens only after the view exists, because the adapter that onEvent updates
      // is shown in that view.
      EventBus.getDefault().register(this);
   }

   @Override
   protected void initViews() {
      this.loadPolls();
   }

   @Override
   public void onProgressHidden() {
      // Hiding the progress wheel starts a background refetch; the empty callback is used because
      // nothing waits for it to finish.
      this.onRefresh(new PollsEmptyCallback());
   }

   public static final void setPollsAdapter(PollsFragment fragment, PollListAdapter adapter) {
      fragment.pollsAdapter = adapter;
   }

   @Override
   public void setupViews() {
      this.getScreenStyler().apply(this, this.getThemer());
      ((FloatingActionButton)this.findViewCached(ViewIds.new_poll)).setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View view) {
            Intent intent = new Intent(PollsFragment.this.getContext(), NewPollModalActivity.class);
            IntentBuilder intentBuilder = new IntentBuilder(intent);
            intentBuilder.withLevel(PollsFragment.getAppContext(PollsFragment.this));
            intentBuilder.putString("feature_id", PollsFragment.getFeatureId(PollsFragment.this));
            intentBuilder.apply();
            Activity activity = PollsFragment.this.getActivity();
            // With no activity, for example when the fragment is detached, the click does nothing.
            if (activity != null) {
               activity.startActivity(intent);
            }

         }
      });
   }

   @Override
   public void resetView() {
      RecyclerViewUtils.reset((RecyclerView)this.findViewCached(ViewIds.list));
   }

   @Override
   public void refresh() {
      this.getThemer().applyGradientBackground(this.getView());
      FloatingActionButton newPollButton = (FloatingActionButton)this.findViewCached(ViewIds.new_poll);
      newPollButton.setColorNormal(this.getThemer().getAccentColor());
      Activity activity;
      ((FloatingActionButton)this.findViewCached(ViewIds.new_poll)).setIconDrawable(new BitmapDrawable((activity = this.getActivity()) != null ? activity.getResources() : null, ImageUtils.getTintedBitmap(this.getActivity(), R.drawable.plus_black, this.getThemer().getTertiaryTextColor())));
      // Exactly one of the two callbacks decides the button's visibility: the first checks the
      // current user and the feature settings, the second always hides the button.
      AccessGuard.runIfAllowedOrElse(this.getActivity(), this.getLevel(), new Refreshable() {
         @Override
         public final void refresh() {
            User currentUser = PollsFragment.getSessionManager(PollsFragment.this).getCurrentUser();
            // The button is visible for admins, or for any user when the feature allows all users;
            // otherwise it is set to GONE.
            if (currentUser.isAdmin() || PollsFragment.getPollsConfig(PollsFragment.this).isAllowAllUsers()) {
               FloatingActionButton button = (FloatingActionButton)PollsFragment.this.findViewCached(ViewIds.new_poll);
               button.setVisibility(View.VISIBLE);
            } else {
               FloatingActionButton button = (FloatingActionButton)PollsFragment.this.findViewCached(ViewIds.new_poll);
               button.setVisibility(View.GONE);
            }

         }
      }, new Refreshable() {
         @Override
         public final void refresh() {
            FloatingActionButton button = (FloatingActionButton)PollsFragment.this.findViewCached(ViewIds.new_poll);
            button.setVisibility(View.GONE);
         }
      });
   }

   public static final void setLayoutManager(PollsFragment fragment, LinearLayoutManager layoutManager) {
      fragment.layoutManager = layoutManager;
   }

   public static final void setPollList(PollsFragment fragment, ItemList3 pollList) {
      fragment.pollList = pollList;
   }

   @Override
   public void onRefresh(final ComponentEvent event) {
      DataLoader loader = this.pollsService;
      loader.fetchAll(new ResultCallback<ItemList3>() {
         @Override
         public void onSuccess(ItemList3 data) {
            // The caller's event completes before anything else, and the error path does the same,
            // so completion is signalled whatever the outcome.
            ComponentEvent componentEvent = event;
            if (componentEvent != null) {
               componentEvent.onComplete();
            }

            // A rebuild happens only when the fragment is attached and the fetched list differs
            // from the stored one. An unchanged list leaves everything as it is; a changed list
            // goes through loadPolls, which rebuilds the adapter from the service's load.
            if (PollsFragment.this.isAttached() && !Intrinsics.areEqual(PollsFragment.getPollList(PollsFragment.this), data)) {
               PollsFragment.reloadPolls(PollsFragment.this);
            }

         }

         @Override
         public void onError(List<String> errors) {
            ComponentEvent componentEvent = event;
            if (componentEvent != null) {
               componentEvent.onComplete();
            }
         }
      });
   }

   public static final void reloadPolls(PollsFragment fragment) {
      fragment.loadPolls();
   }

   public static final void refreshList(PollsFragment fragment) {
      fragment.hideProgressWheel();
   }

   private final void loadPolls() {
      // When the fragment is detached nothing is loaded.
      if (this.isAttached()) {
         DataLoader loader = this.pollsService;
         loader.load(new GuardedDispatcher<ItemList3>(this) {
            @Override
            public void onDispatch(boolean isRefresh, ItemList3 data) {
               // The list is stored so that later refreshes can compare against it.
               PollsFragment.setPollList(PollsFragment.this, data);
               PollsFragment fragment = PollsFragment.this;
               // A new layout manager is created on each dispatch, and the list and the scroll
               // listener share it, so the listener reads positions from the list it watches.
               PollsFragment.setLayoutManager(fragment, new LinearLayoutManager(fragment.getActivity()));
               PollsService service = PollsFragment.getPollsService(PollsFragment.this);
               View view = PollsFragment.this.getView();
               LinearLayoutManager manager = PollsFragment.getLayoutManager(PollsFragment.this);
               // The scroll listener is built over the service, the root view and the shared
               // layout manager. It is passed to the adapter and also added to the list below.
               EndlessScrollListener scrollListener = new EndlessScrollListener<>(service, view, manager, false);
               PollsFragment.setPollsAdapter(PollsFragment.this, new PollListAdapter(PollsFragment.this.getActivity(), PollsFragment.getPollList(PollsFragment.this), scrollListener, PollsFragment.this.getView(), PollsFragment.getAppContext(PollsFragment.this), PollsFragment.getFeatureId(PollsFragment.this)));
               RecyclerView list = (RecyclerView)PollsFragment.this.findViewCached(ViewIds.list);
               list.setLayoutManager(PollsFragment.getLayoutManager(PollsFragment.this));
               ((RecyclerView)PollsFragment.this.findViewCached(ViewIds.list)).setHasFixedSize(true);
               list = (RecyclerView)PollsFragment.this.findViewCached(ViewIds.list);
               // The adapter goes through the base class's wrapAdapter before it is attached to
               // the list.
               list.setAdapter(PollsFragment.this.wrapAdapter(PollsFragment.getPollsAdapter(PollsFragment.this)));
               ((RecyclerView)PollsFragment.this.findViewCached(ViewIds.list)).addOnScrollListener(scrollListener);
               // The progress wheel is hidden once the list is wired; its hiding in turn triggers
               // onRefresh through onProgressHidden.
               PollsFragment.refreshList(PollsFragment.this);
            }
         });
      }

   }

   /**
    * The root is searched only on a cache miss. With no root view the method returns null and
    * caches nothing. A stored null result counts as a miss, so the next call searches again.
    */
   public View findViewCached(int id) {
      if (this.viewCache == null) {
         this.viewCache = new HashMap();
      }

      View view = (View)this.viewCache.get(id);
      if (view == null) {
         View root = this.getView();
         if (root == null) {
            return null;
         }

         view = root.findViewById(id);
         this.viewCache.put(id, view);
      }

      return view;
   }

   @Override
   public void clearCache() {
      if (this.viewCache != null) {
         this.viewCache.clear();
      }

   }

   @Override
   protected int getLayoutId() {
      return R.layout.polls;
   }

   public PollsFragment() {
      // pollList starts as an empty list rather than null, so the first comparison in onRefresh is
      // made against an empty list.
      this.pollList = new ItemList3();
   }
}
