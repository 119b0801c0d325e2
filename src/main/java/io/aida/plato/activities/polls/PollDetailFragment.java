/*
 * Shows a single poll: its question, an optional image, the answer options and how long ago it was
 * created. onCreate prepares the polls service and a locale-aware PrettyTime, and closes the host
 * activity if the feature cannot be found. initViews looks for the poll in the list the service
 * already has. If the poll is there, it is drawn at once and then refetched quietly; if not, a
 * blocking fetch runs behind the loading overlay. A fetched poll is parsed from JSON and redrawn
 * only when it differs from the current one. Every view lookup goes through a per-fragment cache
 * that is emptied when the view is destroyed.
 */
package io.aida.plato.activities.polls;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.thoughtworks.live2018.R;

import app.ui.ids.ViewIds;

import io.aida.plato.AppConfig;
import io.aida.plato.components.aspectviews.AspectImageView;
import io.aida.plato.feature.GuardedDispatcher;
import io.aida.plato.feature.PollsService;
import io.aida.plato.feature.ResultCallback;
import io.aida.plato.content.base.DataLoader;
import io.aida.plato.models.Feature;
import io.aida.plato.models.FeatureConfig;
import io.aida.plato.models.ItemList3;
import io.aida.plato.models.Poll;
import io.aida.plato.base.LoadingFragment;
import io.aida.plato.base.LocalizedStrings;
import io.aida.plato.base.ThemeStyler;
import io.aida.plato.util.ImageUtils;
import io.aida.plato.util.StringUtils;
import io.aida.plato.util.ToastUtil;
import io.aida.plato.util.json.JsonHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import org.ocpsoft.prettytime.PrettyTime;

public final class PollDetailFragment extends LoadingFragment {
   /**
    * The poll currently on screen. It stays null until the loaded list or a fetch supplies one,
    * and updatePollViews does nothing while it is null.
    */
   private Poll poll;

   private PollOptionsAdapter optionsAdapter;

   private PollsService pollsService;

   private PrettyTime prettyTime;

   /**
    * Maps view ids to views under the fragment's root. findViewCached fills it lazily and
    * clearCache empties it, so lookups never reach into a destroyed view hierarchy.
    */
   private HashMap viewCache;

   // Accessors used by the anonymous callbacks below.
   public static final String readFeatureId(PollDetailFragment fragment) {
      // Returns the item id rather than the feature id; initViews uses it to pick this fragment's
      // poll out of the loaded list.
      return fragment.getItemId();
   }

   public static final View getLoadingView(PollDetailFragment fragment) {
      return fragment.getLoadingOverlay();
   }

   public static final LocalizedStrings getPresenter(PollDetailFragment fragment) {
      return fragment.getLocaliser();
   }

   public static final Poll getPoll(PollDetailFragment fragment) {
      return fragment.poll;
   }

   /**
    * Returns the retry overlay, not a content container; onError makes it visible when a blocking
    * fetch fails.
    */
   public static final View getContentView(PollDetailFragment fragment) {
      return fragment.getRetryOverlay();
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Both initViews and loadData read through this service, which is bound to the current
      // activity, feature and level.
      this.pollsService = new PollsService(this.getActivity(), this.getFeatureId(), this.getLevel());
      PrettyTime prettyTime = new PrettyTime();
      // The locale is resolved for this level, so the relative creation time drawn in
      // updatePollViews matches the app's language.
      prettyTime.setLocale(AppConfig.INSTANCE.resolveLocale(this.getActivity(), this.getLevel()));
      this.prettyTime = prettyTime;
      Feature feature = this.getLevel().createHandler(this.getActivity()).getRepository().getFeatureList().findById(this.getFeatureId());
      // Without a matching feature there is nothing to show, so the host activity is finished; the
      // activity may already be null if the fragment is detached.
      if (feature != null) {
         FeatureConfig config = feature.getConfig();
         new PollsConfig(config);
      } else {
         Activity activity = this.getActivity();
         if (activity != null) {
            activity.finish();
         }
      }

   }

   @Override
   protected void initViews() {
      DataLoader loader = this.pollsService;
      // The dispatcher is bound to this fragment and receives the whole poll list, which may not
      // contain the poll with this fragment's item id.
      loader.load(new GuardedDispatcher<ItemList3>(this) {
         @Override
         public void onDispatch(boolean isRefresh, ItemList3 data) {
            PollDetailFragment fragment = PollDetailFragment.this;
            PollDetailFragment.setPoll(fragment, data.findById(PollDetailFragment.readFeatureId(fragment)));
            // With no match there is nothing to draw yet, so the fetch runs with the overlay. With
            // a match the poll is drawn immediately and refetched in the background to pick up
            // changes.
            if (PollDetailFragment.getPoll(PollDetailFragment.this) == null) {
               PollDetailFragment.this.loadData(true);
            } else {
               PollDetailFragment.refreshPollViews(PollDetailFragment.this);
               PollDetailFragment.this.loadData(false);
            }

            // The progress wheel is hidden after either branch.
            PollDetailFragment.reloadPoll(PollDetailFragment.this);
         }
      });
   }

   @Override
   public void refresh() {
      super.refresh();
      ThemeStyler themer = this.getThemer();
      themer.applyGradientBackground(this.getView());
      themer = this.getThemer();
      LinearLayout questionContainer = (LinearLayout)this.findViewCached(ViewIds.question_container);
      // The question, label and time text views are styled together with the question card so
      // their text fits the card's colours.
      List textViews = Arrays.asList(new TextView[]{(TextView)this.findViewCached(ViewIds.question), (TextView)this.findViewCached(ViewIds.poll_label), (TextView)this.findViewCached(ViewIds.time)});
      themer.applyCardStyle(questionContainer, textViews, new ArrayList());
      themer = this.getThemer();
      RecyclerView options = (RecyclerView)this.findViewCached(ViewIds.options);
      // Tints the poll icon with the theme's primary text colour so it follows theme changes.
      themer.applyCardBackground(options);
      ((AspectImageView)this.findViewCached(ViewIds.poll_image)).setImageBitmap(ImageUtils.getTintedBitmap(this.getActivity(), R.drawable.polls, this.getThemer().getPrimaryTextColor()));
   }

   @Override
   protected void loadData(final boolean showProgress) {
      // A blocking fetch hides both the content and the retry overlay and shows only the spinning
      // loading overlay until a callback arrives.
      if (showProgress) {
         LinearLayout container = (LinearLayout)this.findViewCached(ViewIds.container);
         container.setVisibility(View.GONE);
         this.getRetryOverlay().setVisibility(View.GONE);
         this.getLoadingOverlay().setVisibility(View.VISIBLE);
         this.getProgressWheel().spin();
      }

      DataLoader loader = this.pollsService;
      String itemId = this.getItemId();
      loader.fetchItem(itemId, new ResultCallback<String>() {
         @Override
         public void onSuccess(String data) {
            // Callbacks can arrive after the fragment has been detached; the attachment check
            // keeps them from touching views that are gone.
            if (PollDetailFragment.this.isAttached()) {
               Poll updatedPoll = new Poll(JsonHelper.INSTANCE.parseJsonObject(data));
               // The comparison is null-safe. The views are rebuilt only when the fetched poll
               // differs, so a fetch that returns the same poll as the cached list leaves the
               // adapter as it is.
               if (!Intrinsics.areEqual(updatedPoll, PollDetailFragment.getPoll(PollDetailFragment.this))) {
                  PollDetailFragment.setPoll(PollDetailFragment.this, updatedPoll);
                  PollDetailFragment.refreshPollViews(PollDetailFragment.this);
               }

               // Only a blocking fetch swaps the loading overlay back for the content.
               if (showProgress) {
                  PollDetailFragment.getLoadingView(PollDetailFragment.this).setVisibility(View.GONE);
                  LinearLayout container = (LinearLayout)PollDetailFragment.this.findViewCached(ViewIds.container);
                  container.setVisibility(View.VISIBLE);
               }
            }

         }

         @Override
         public void onError(List<String> errors) {
            if (PollDetailFragment.this.isAttached()) {
               // The localized error toast appears on every failure, including the quiet refetch
               // that follows a cached hit.
               ToastUtil.showAlertToast(PollDetailFragment.this.getActivity(), PollDetailFragment.getPresenter(PollDetailFragment.this).getString("poll.message.error"));
               // After a failed blocking fetch the retry overlay is shown while the content
               // container stays hidden.
               if (showProgress) {
                  PollDetailFragment.getLoadingView(PollDetailFragment.this).setVisibility(View.GONE);
                  PollDetailFragment.getContentView(PollDetailFragment.this).setVisibility(View.VISIBLE);
               }
            }

         }
      });
   }

   @Override
   public void onProgressHidden() {
   }

   private final void updatePollViews() {
      Poll poll = this.poll;
      if (poll != null) {
         LinearLayoutManager layoutManager = new LinearLayoutManager(this.getActivity());
         AspectImageView contentImage;
         RequestCreator request;
         // The image view is shown only when the poll has a non-empty image URL; otherwise it is
         // set to GONE so it takes no space.
         if (StringUtils.isNotEmpty(poll.getQuestionImageUrl())) {
            contentImage = (AspectImageView)this.findViewCached(ViewIds.content_image);
            contentImage.setVisibility(View.VISIBLE);
            request = Picasso.get().load(poll.getQuestionImageUrl());
            // The placeholder stays visible while Picasso loads the question image.
            request.placeholder(R.drawable.image_loading_placeholder);
            request.into((AspectImageView)this.findViewCached(ViewIds.content_image));
         } else {
            contentImage = (AspectImageView)this.findViewCached(ViewIds.content_image);
            contentImage.setVisibility(View.GONE);
         }

         TextView question = (TextView)this.findViewCached(ViewIds.question);
         question.setText(poll.getQuestion());
         // A new adapter is built on every redraw from the current poll and this fragment, and
         // setAdapter below replaces the previous one.
         this.optionsAdapter = new PollOptionsAdapter(this.getActivity(), this.getLevel(), this.getFeatureId(), poll, this);
         RecyclerView options = (RecyclerView)this.findViewCached(ViewIds.options);
         options.setLayoutManager(layoutManager);
         ((RecyclerView)this.findViewCached(ViewIds.options)).setHasFixedSize(true);
         options = (RecyclerView)this.findViewCached(ViewIds.options);
         // The adapter goes through the base class's wrapAdapter before it is attached to the
         // options list.
         options.setAdapter(this.wrapAdapter(this.optionsAdapter));
         TextView time = (TextView)this.findViewCached(ViewIds.time);
         // PrettyTime turns the creation timestamp into relative text in the locale set in
         // onCreate.
         time.setText(this.prettyTime.format(poll.getCreatedAt()));
      }

   }

   public static final void setPoll(PollDetailFragment fragment, Poll poll) {
      fragment.poll = poll;
   }

   @Override
   public void resetView() {
   }

   public static final void reloadPoll(PollDetailFragment fragment) {
      fragment.hideProgressWheel();
   }

   public static final void refreshPollViews(PollDetailFragment fragment) {
      fragment.updatePollViews();
   }

   @Override
   public void setupViews() {
   }

   /**
    * The root is searched only on a cache miss. With no root view the method returns null and
    * caches nothing. A null result from findViewById is stored, but it counts as a miss, so the
    * next call searches again.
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
      return R.layout.poll;
   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();
      // The cache is cleared after the view is torn down, so the next view hierarchy gets fresh
      // lookups instead of views from the destroyed one.
      this.clearCache();
   }

   public PollDetailFragment() {
   }
}
