/*
 * Shows the user's activity timeline in a RecyclerView, with a polls toggle, an images toggle and
 * a header tap that clears both. loadData looks up the views and builds four tinted filter icons.
 * setupViews wires the click listeners, and initViews builds the first list. Every filter change
 * edits activeFilters, swaps the icon, then goes through setupList, which starts a fresh fetch and
 * installs a new adapter. While the view exists the fragment is registered on the EventBus, and
 * its two onEvent handlers update or remove a single post in the current adapter.
 */
package io.aida.plato.activities.profile;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.fragment.app.FragmentActivity;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.thoughtworks.live2018.R;

import de.greenrobot.event.EventBus;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.activities.posts.PostActionEvent;
import io.aida.plato.activities.posts.PostEvent;
import io.aida.plato.components.likes.FilterableSortedAdapter;
import io.aida.plato.components.likes.ListHelper;
import io.aida.plato.feature.ActivityLogFeature;
import io.aida.plato.feature.ResultCallback;
import io.aida.plato.models.Post2;
import io.aida.plato.models.TimelineItemList;
import io.aida.plato.base.BaseFragment;
import io.aida.plato.base.ThemeStyler;
import io.aida.plato.util.ImageUtils;
import io.aida.plato.util.ToastUtil;
import io.aida.plato.util.json.JsonHelper;
import io.aida.plato.recyclerview.RecyclerViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class ActivityLogFragment extends BaseFragment {
   /**
    * Names of the selected filters, holding "Polls" and/or "Image"; each is added only when
    * absent, so neither appears twice. An empty list means no filter. The same list object is
    * handed to the fetch call and to ListHelper.
    */
   private final ArrayList<String> activeFilters;
   /**
    * Replaced by a new adapter on every setupList call; null until the first one runs, which is
    * why the event handlers and stopTracking check it.
    */
   private TimelineAdapter adapter;
   /**
    * Unselected image-filter icon, tinted in loadData; gallerySelected, pollFilter and
    * pollFilterSelected are its siblings, and each toggle swaps between its pair.
    */
   private Bitmap gallery;
   private Bitmap pollFilterSelected;
   private Bitmap gallerySelected;
   private ImageView imagesButton;
   /**
    * Only cleared in clearCache, which tolerates it being null.
    */
   private HashMap viewCache;
   /**
    * Created in onCreate; loadItems throws a NullPointerException if it runs first.
    */
   private ActivityLogFeature dataLoader;
   /**
    * Tapping this header resets both filters (see setupViews).
    */
   private View listHeader;
   private RecyclerView list;
   private Bitmap pollFilter;
   private ImageView pollsButton;
   private ProgressWheel progress;

   public ActivityLogFragment() {
      this.activeFilters = new ArrayList<>();
   }

   /**
    * Shows and spins the progress wheel, then asks dataLoader for activity-log items restricted to
    * activeFilters. It throws a NullPointerException if progress (set in loadData) or dataLoader
    * (set in onCreate) is still null.
    */
   private final void loadItems() {
      ProgressWheel progressWheel = this.progress;
      if (progressWheel != null) {
         progressWheel.setVisibility(View.VISIBLE);
         progressWheel = this.progress;
         if (progressWheel == null) {
            Intrinsics.throwNpe();
            throw null;
         }

         progressWheel.spin();
         ActivityLogFeature loader = this.dataLoader;
         if (loader == null) {
            Intrinsics.throwNpe();
            throw null;
         }

         loader.fetchActivityLogByTypes(new ResultCallback<TimelineItemList>() {
            @Override
            public void onSuccess(TimelineItemList data) {
               Intrinsics.checkParameterIsNotNull(data, "data");
               // The result can arrive after the fragment has left its activity; in that case the
               // views are left alone and the data is dropped.
               if (ActivityLogFragment.this.isAttached()) {
                  // The adapter field is read when the callback runs, not when the fetch starts,
                  // so items go to whichever adapter setupList installed most recently.
                  FilterableSortedAdapter timelineAdapter = ActivityLogFragment.getAdapter(ActivityLogFragment.this);
                  if (timelineAdapter != null) {
                     timelineAdapter.showNewItems(data);
                     View progressView = ActivityLogFragment.getProgress(ActivityLogFragment.this);
                     if (progressView != null) {
                        // The wheel is hidden only after the items have been handed over, so it
                        // stays visible while the new list is applied.
                        progressView.setVisibility(View.GONE);
                     } else {
                        Intrinsics.throwNpe();
                        throw null;
                     }
                  } else {
                     Intrinsics.throwNpe();
                     throw null;
                  }
               }
            }

            @Override
            public void onError(List<String> errors) {
               // On failure the wheel is hidden if present and a localised connection-error toast
               // is shown; the list keeps whatever it had.
               if (ActivityLogFragment.this.isAttached()) {
                  View progressView = ActivityLogFragment.getProgress(ActivityLogFragment.this);
                  if (progressView != null) {
                     progressView.setVisibility(View.GONE);
                  }

                  ToastUtil.showToast(ActivityLogFragment.this.getActivity(), ActivityLogFragment.this.getLocaliser().getString("connection.message.error"));
               }
            }
         }, this.activeFilters);
      } else {
         Intrinsics.throwNpe();
         throw null;
      }
   }

   /**
    * Initial load and filter changes share this path, so both rebuild the whole list.
    */
   private final void reloadList() {
      this.setupList();
   }

   /**
    * Starts a fetch, then replaces the adapter with a new one over an empty TimelineItemList.
    * Items appear only when the fetch callback calls showNewItems. ListHelper is both the
    * adapter's item listener and a scroll listener on the list. It needs getView(), getActivity()
    * and list to be non-null, or it throws a NullPointerException.
    */
   private final void setupList() {
      this.loadItems();
      TimelineItemList timelineItems = new TimelineItemList();
      FragmentActivity activity = this.getActivity();
      LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
      ActivityLogFeature loader = this.dataLoader;
      View view = this.getView();
      ArrayList<String> filters = this.activeFilters;
      // ListHelper receives the loader, the root view, the same layout manager and the filter
      // list, so paging on scroll uses the same filters as the first fetch.
      ListHelper listHelper = new ListHelper(loader, view, linearLayoutManager, false, filters);
      FragmentActivity hostActivity = this.getActivity();
      if (hostActivity == null) {
         Intrinsics.throwNpe();
         throw null;
      } else {
         Intrinsics.checkExpressionValueIsNotNull(hostActivity, "activity!!");
         OrganisationLevel level = this.getLevel();
         View rootView = this.getView();
         if (rootView != null) {
            Intrinsics.checkExpressionValueIsNotNull(rootView, "view!!");
            // The bottom sheet is passed as null, so every card this adapter creates gets a null
            // bottom sheet.
            this.adapter = new TimelineAdapter(hostActivity, level, timelineItems, listHelper, rootView, null);
            RecyclerView recyclerView = this.list;
            if (recyclerView == null) {
               Intrinsics.throwNpe();
               throw null;
            }

            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView = this.list;
            if (recyclerView == null) {
               Intrinsics.throwNpe();
               throw null;
            }

            recyclerView.setHasFixedSize(false);
            recyclerView = this.list;
            if (recyclerView == null) {
               Intrinsics.throwNpe();
               throw null;
            }

            TimelineAdapter timelineAdapter = this.adapter;
            if (timelineAdapter == null) {
               Intrinsics.throwNpe();
               throw null;
            }

            recyclerView.setAdapter(this.wrapAdapter(timelineAdapter));
            recyclerView = this.list;
            if (recyclerView == null) {
               Intrinsics.throwNpe();
               throw null;
            }

            // ListHelper must watch the RecyclerView that uses this layout manager, because it was
            // built with that manager.
            recyclerView.addOnScrollListener(listHelper);
            RecyclerViewUtils.setup(this.list);
         } else {
            Intrinsics.throwNpe();
            throw null;
         }
      }
   }

   /**
    * The static accessors below let the anonymous click listeners read the fragment's private
    * fields.
    */
   public static final TimelineAdapter getAdapter(ActivityLogFragment fragment) {
      return fragment.adapter;
   }

   public static final ArrayList getActiveFilters(ActivityLogFragment fragment) {
      return fragment.activeFilters;
   }

   public static final Bitmap getGalleryBitmap(ActivityLogFragment fragment) {
      return fragment.gallery;
   }

   public static final Bitmap getGallerySelectedBitmap(ActivityLogFragment fragment) {
      return fragment.gallerySelected;
   }

   public static final ImageView getImagesButton(ActivityLogFragment fragment) {
      return fragment.imagesButton;
   }

   public static final Bitmap getPollFilterBitmap(ActivityLogFragment fragment) {
      return fragment.pollFilter;
   }

   public static final Bitmap getPollFilterSelectedBitmap(ActivityLogFragment fragment) {
      return fragment.pollFilterSelected;
   }

   public static final ImageView getPollsButton(ActivityLogFragment fragment) {
      return fragment.pollsButton;
   }

   public static final ProgressWheel getProgress(ActivityLogFragment fragment) {
      return fragment.progress;
   }

   /**
    * Rebuilds the list and refetches with whatever activeFilters now holds.
    */
   public static final void updateFilters(ActivityLogFragment fragment) {
      fragment.setupList();
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.getArguments();
      FragmentActivity activity = this.getActivity();
      if (activity != null) {
         Intrinsics.checkExpressionValueIsNotNull(activity, "activity!!");
         this.dataLoader = new ActivityLogFeature(activity, this.getLevel());
      } else {
         Intrinsics.throwNpe();
         throw null;
      }
   }

   @Override
   public void onDestroyView() {
      // Unregistering before the view is torn down stops post events from reaching handlers that
      // touch the adapter after the view is gone.
      EventBus.getDefault().unregister(this);
      super.onDestroyView();
      this.clearCache();
   }

   /**
    * Handles only events whose type equals Post2's type, parsing the event's JSON item into a
    * Post2. Any other type leaves post null, and nothing changes. It also does nothing while no
    * adapter exists yet. Otherwise the matching item in the adapter is updated.
    */
   public final void onEvent(PostEvent event) {
      Intrinsics.checkParameterIsNotNull(event, "event");
      Post2 post = null;
      if (Intrinsics.areEqual(event.getType(), Post2.Companion.getType())) {
         JsonHelper helper = JsonHelper.INSTANCE;
         String item = event.getItem();
         post = new Post2(helper.parseJsonObject(item));
      }

      FilterableSortedAdapter timelineAdapter = this.adapter;
      if (timelineAdapter != null && post != null) {
         if (timelineAdapter != null) {
            timelineAdapter.updateItem(post);
         } else {
            Intrinsics.throwNpe();
            throw null;
         }
      }

   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      Intrinsics.checkParameterIsNotNull(view, "view");
      super.onViewCreated(view, savedInstanceState);
      EventBus.getDefault().register(this);
   }

   @Override
   protected int getLayoutId() {
      return R.layout.activity_log;
   }

   @Override
   protected void initViews() {
      this.reloadList();
      this.hideProgressWheel();
   }

   @Override
   public void onProgressHidden() {
   }

   @Override
   public void stopTracking() {
      super.stopTracking();
      TimelineAdapter timelineAdapter = this.adapter;
      if (timelineAdapter != null) {
         if (timelineAdapter == null) {
            Intrinsics.throwNpe();
            throw null;
         }

         timelineAdapter.checkLoadMore();
      }

   }

   @Override
   public void setupViews() {
      ImageView button = this.pollsButton;
      if (button != null) {
         // Toggles the poll filter and reloads the list
         button.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
               // A toggle: if "Polls" is selected, show the plain icon and remove it, otherwise
               // show the selected icon and add it. For example, [] becomes ["Polls"], and a later
               // images tap gives ["Polls", "Image"]. The list is then rebuilt.
               if (ActivityLogFragment.getActiveFilters(ActivityLogFragment.this).contains("Polls")) {
                  ImageView pollsView = ActivityLogFragment.getPollsButton(ActivityLogFragment.this);
                  if (pollsView == null) {
                     Intrinsics.throwNpe();
                     throw null;
                  }

                  pollsView.setImageBitmap(ActivityLogFragment.getPollFilterBitmap(ActivityLogFragment.this));
                  ActivityLogFragment.getActiveFilters(ActivityLogFragment.this).remove("Polls");
               } else {
                  ImageView pollsView = ActivityLogFragment.getPollsButton(ActivityLogFragment.this);
                  if (pollsView == null) {
                     Intrinsics.throwNpe();
                     throw null;
                  }

                  pollsView.setImageBitmap(ActivityLogFragment.getPollFilterSelectedBitmap(ActivityLogFragment.this));
                  ActivityLogFragment.getActiveFilters(ActivityLogFragment.this).add("Polls");
               }

               ActivityLogFragment.updateFilters(ActivityLogFragment.this);
            }
         });
         button = this.imagesButton;
         if (button != null) {
            // Toggles the image filter and reloads the list
            button.setOnClickListener(new View.OnClickListener() {
               @Override
               public final void onClick(View v) {
                  // Same toggle for "Image", swapping between gallery and gallerySelected.
                  if (ActivityLogFragment.getActiveFilters(ActivityLogFragment.this).contains("Image")) {
                     ImageView imagesView = ActivityLogFragment.getImagesButton(ActivityLogFragment.this);
                     if (imagesView == null) {
                        Intrinsics.throwNpe();
                        throw null;
                     }

                     imagesView.setImageBitmap(ActivityLogFragment.getGalleryBitmap(ActivityLogFragment.this));
                     ActivityLogFragment.getActiveFilters(ActivityLogFragment.this).remove("Image");
                  } else {
                     ImageView imagesView = ActivityLogFragment.getImagesButton(ActivityLogFragment.this);
                     if (imagesView == null) {
                        Intrinsics.throwNpe();
                        throw null;
                     }

                     imagesView.setImageBitmap(ActivityLogFragment.getGallerySelectedBitmap(ActivityLogFragment.this));
                     ActivityLogFragment.getActiveFilters(ActivityLogFragment.this).add("Image");
                  }

                  ActivityLogFragment.updateFilters(ActivityLogFragment.this);
               }
            });
            View header = this.listHeader;
            if (header != null) {
               // Clears all filters and reloads the list
               header.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public final void onClick(View v) {
                     // Resets both icons to their unselected bitmaps, empties the filter list and
                     // rebuilds, so the fetch runs with no type filter.
                     ImageView imagesView = ActivityLogFragment.getImagesButton(ActivityLogFragment.this);
                     if (imagesView == null) {
                        Intrinsics.throwNpe();
                        throw null;
                     }

                     imagesView.setImageBitmap(ActivityLogFragment.getGalleryBitmap(ActivityLogFragment.this));
                     ImageView pollsView = ActivityLogFragment.getPollsButton(ActivityLogFragment.this);
                     if (pollsView == null) {
                        Intrinsics.throwNpe();
                        throw null;
                     }

                     pollsView.setImageBitmap(ActivityLogFragment.getPollFilterBitmap(ActivityLogFragment.this));
                     ActivityLogFragment.getActiveFilters(ActivityLogFragment.this).clear();
                     ActivityLogFragment.updateFilters(ActivityLogFragment.this);
                  }
               });
            } else {
               Intrinsics.throwNpe();
               throw null;
            }
         } else {
            Intrinsics.throwNpe();
            throw null;
         }
      } else {
         Intrinsics.throwNpe();
         throw null;
      }
   }

   @Override
   public void loadData() {
      View root = this.getView();
      if (root != null) {
         this.list = (RecyclerView)root.findViewById(R.id.list);
         root = this.getView();
         if (root != null) {
            this.progress = (ProgressWheel)root.findViewById(R.id.progress_wheel);
            ProgressWheel progressWheel = this.progress;
            if (progressWheel == null) {
               Intrinsics.throwNpe();
               throw null;
            }

            // Kept hidden until loadItems shows it for a fetch.
            progressWheel.setVisibility(View.GONE);
            root = this.getView();
            if (root != null) {
               this.pollsButton = (ImageView)root.findViewById(R.id.polls);
               root = this.getView();
               if (root != null) {
                  this.imagesButton = (ImageView)root.findViewById(R.id.images);
                  root = this.getView();
                  if (root != null) {
                     this.listHeader = root.findViewById(R.id.list_header);
                     FragmentActivity activity = this.getActivity();
                     if (activity == null) {
                        Intrinsics.throwNpe();
                        throw null;
                     }

                     // The bitmaps are built once here, so a later theme change only reaches the
                     // icons if loadData runs again.
                     this.pollFilter = ImageUtils.getTintedBitmap(activity, R.drawable.poll_filter, this.getThemer().getPrimaryTextColor());
                     activity = this.getActivity();
                     if (activity == null) {
                        Intrinsics.throwNpe();
                        throw null;
                     }

                     this.pollFilterSelected = ImageUtils.getTintedBitmap(activity, R.drawable.poll_filter_selected, this.getThemer().getPrimaryTextColor());
                     activity = this.getActivity();
                     if (activity == null) {
                        Intrinsics.throwNpe();
                        throw null;
                     }

                     this.gallerySelected = ImageUtils.getTintedBitmap(activity, R.drawable.gallery_selected, this.getThemer().getPrimaryTextColor());
                     activity = this.getActivity();
                     if (activity == null) {
                        Intrinsics.throwNpe();
                        throw null;
                     }

                     this.gallery = ImageUtils.getTintedBitmap(activity, R.drawable.gallery, this.getThemer().getPrimaryTextColor());
                     progressWheel = this.progress;
                     if (progressWheel == null) {
                        Intrinsics.throwNpe();
                        throw null;
                     }

                     progressWheel.setBarColor(this.getThemer().getPrimaryTextColor());
                  } else {
                     Intrinsics.throwNpe();
                     throw null;
                  }
               } else {
                  Intrinsics.throwNpe();
                  throw null;
               }
            } else {
               Intrinsics.throwNpe();
               throw null;
            }
         } else {
            Intrinsics.throwNpe();
            throw null;
         }
      } else {
         Intrinsics.throwNpe();
         throw null;
      }
   }

   @Override
   public void refresh() {
      ThemeStyler themer = this.getThemer();
      View root = this.getView();
      if (root != null) {
         Intrinsics.checkExpressionValueIsNotNull(root, "view!!");
         themer.applyGradientBackground(root);
         ImageView button;
         if (this.activeFilters.contains("Polls")) {
            button = this.pollsButton;
            if (button != null) {
               button.setImageBitmap(this.pollFilterSelected);
            } else {
               Intrinsics.throwNpe();
               throw null;
            }
         } else {
            button = this.pollsButton;
            if (button != null) {
               button.setImageBitmap(this.pollFilter);
            } else {
               Intrinsics.throwNpe();
               throw null;
            }
         }

         if (this.activeFilters.contains("Image")) {
            button = this.imagesButton;
            if (button != null) {
               button.setImageBitmap(this.gallerySelected);
            } else {
               Intrinsics.throwNpe();
               throw null;
            }
         } else {
            button = this.imagesButton;
            if (button != null) {
               button.setImageBitmap(this.gallery);
            } else {
               Intrinsics.throwNpe();
               throw null;
            }
         }
      } else {
         Intrinsics.throwNpe();
         throw null;
      }
   }

   /**
    * Parses the event the same way as the PostEvent handler, but removes the matching post from
    * the adapter instead of updating it; events of other types, or events arriving before an
    * adapter exists, are ignored.
    */
   public final void onEvent(PostActionEvent event) {
      Intrinsics.checkParameterIsNotNull(event, "event");
      Post2 post = null;
      if (Intrinsics.areEqual(event.getType(), Post2.Companion.getType())) {
         JsonHelper helper = JsonHelper.INSTANCE;
         String item = event.getItem();
         post = new Post2(helper.parseJsonObject(item));
      }

      FilterableSortedAdapter timelineAdapter = this.adapter;
      if (timelineAdapter != null && post != null) {
         if (timelineAdapter != null) {
            timelineAdapter.removeItem(post);
         } else {
            Intrinsics.throwNpe();
            throw null;
         }
      }

   }

   @Override
   public void clearCache() {
      HashMap cache = this.viewCache;
      if (cache != null) {
         cache.clear();
      }

   }
}
