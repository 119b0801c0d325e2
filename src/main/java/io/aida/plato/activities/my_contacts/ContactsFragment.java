/*
 * Lists the contacts of one feature, optionally narrowed to one category, and offers a scan
 * button. onCreate reads the feature ID and category tag from the arguments and builds the loader.
 * initViews loads contacts only if the access check passes; otherwise it just hides the progress
 * wheel. Each load fetches the items, filters them, builds a new adapter, attaches it to the list
 * and hides the progress wheel. View lookups go through a cache that is cleared when the view is
 * destroyed.
 */
package io.aida.plato.activities.my_contacts;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.ids.ViewIds;

import androidx.fragment.app.FragmentActivity;

import com.thoughtworks.live2018.R;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.base.BaseFragment;
import io.aida.plato.base.LocalizedStrings;
import io.aida.plato.base.ThemeStyler;
import io.aida.plato.components.events.ComponentEvent;
import io.aida.plato.components.floatingactionbutton.FloatingActionButton;
import io.aida.plato.feature.ContactFeature;
import io.aida.plato.feature.GuardedDispatcher;
import io.aida.plato.models.CategorizedItem;
import io.aida.plato.models.ItemList4;
import io.aida.plato.util.AccessGuard;
import io.aida.plato.util.ImageUtils;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.util.LayoutUtils;
import io.aida.plato.util.Refreshable;
import io.aida.plato.util.functional.Functional;
import io.aida.plato.functional.Predicate;
import io.aida.plato.recyclerview.RecyclerViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class ContactsFragment extends BaseFragment {
   private ContactsAdapter adapter;
   /**
    * Category to show, from the "tag" argument. It is -1 when the argument is absent, which shows
    * everything.
    */
   private int filterTag;
   private String featureId;
   private LinearLayoutManager layoutManager;
   private ContactFeature loader;
   /**
    * Map from view ID to View, filled lazily by findCachedView and emptied in onDestroyView.
    */
   private HashMap viewCache;

   private final void loadContacts() {
      ContactFeature loader = this.loader;
      if (loader == null) {
         throw new NullPointerException();
      }

      // Runs once the fetch finishes. Each load builds a new layout manager and adapter rather
      // than updating the old ones.
      loader.fetch(new GuardedDispatcher<ArrayList<CategorizedItem>>(this) {
         @Override
         public void onDispatch(boolean success, ArrayList<CategorizedItem> data) {
            FragmentActivity activity = ContactsFragment.this.getActivity();
            ContactsFragment.this.layoutManager = new LinearLayoutManager(activity);
            ItemList4 contacts = new ItemList4(data);
            // Tags 1 to 3 restrict the list to a single category.
            if (ContactsFragment.this.filterTag == 1 || ContactsFragment.this.filterTag == 2 || ContactsFragment.this.filterTag == 3) {
               // With tag 2, only items whose getCategory() returns 2 are kept. With -1 or 4, the
               // unfiltered list built above is used.
               List filtered = Functional.select(data, new Predicate<CategorizedItem>() {
                  @Override
                  public boolean test(CategorizedItem input) {
                     return input.getCategory() == ContactsFragment.this.filterTag;
                  }
               });
               contacts = new ItemList4(filtered);
            }

            // The activity is read again here and must be present; the earlier read for the layout
            // manager is not checked.
            FragmentActivity adapterActivity = ContactsFragment.this.getActivity();
            if (adapterActivity == null) {
               throw new NullPointerException();
            }

            OrganisationLevel level = ContactsFragment.this.getLevel();
            String featureId = ContactsFragment.this.featureId;
            if (featureId == null) {
               throw new NullPointerException();
            }

            LocalizedStrings localiser = ContactsFragment.this.getLocaliser();
            ContactsFragment.this.adapter = new ContactsAdapter(adapterActivity, contacts, level, featureId, localiser);
            RecyclerView list = (RecyclerView) ContactsFragment.this.findCachedView(ViewIds.list);
            if (list == null) {
               throw new NullPointerException();
            }

            // The list is looked up again before each call, and the cache turns each repeat lookup
            // into a map read.
            list.setLayoutManager(ContactsFragment.this.layoutManager);
            list = (RecyclerView) ContactsFragment.this.findCachedView(ViewIds.list);
            if (list == null) {
               throw new NullPointerException();
            }

            list.setHasFixedSize(true);
            list = (RecyclerView) ContactsFragment.this.findCachedView(ViewIds.list);
            if (list == null) {
               throw new NullPointerException();
            }

            ContactsAdapter adapter = ContactsFragment.this.adapter;
            if (adapter == null) {
               throw new NullPointerException();
            }

            list.setAdapter(ContactsFragment.this.wrapAdapter(adapter));
            // Hidden only after the adapter is attached, so the wheel covers the whole load.
            ContactsFragment.this.hideProgressWheel();
         }
      });
   }

   @Override
   protected void initViews() {
      // Hidden at start; no code in this class makes the scan button visible again.
      FloatingActionButton scanButton = (FloatingActionButton) this.findCachedView(ViewIds.scan_btn);
      if (scanButton == null) {
         throw new NullPointerException();
      }

      scanButton.setVisibility(View.GONE);
      // Both outcomes end with the progress wheel hidden: the allowed path through loadContacts,
      // the denied path directly.
      AccessGuard.runIfAllowedOrElse(this.getActivity(), this.getLevel(), new Refreshable() {
         @Override
         public final void refresh() {
            ContactsFragment.this.loadContacts();
         }
      }, new Refreshable() {
         @Override
         public final void refresh() {
            ContactsFragment.this.hideProgressWheel();
         }
      });
   }

   @Override
   protected int getLayoutId() {
      return R.layout.my_contacts;
   }

   @Override
   public void loadData() {
      // Prepares the list and the app bar only; contacts are loaded by initViews and
      // onProgressHidden.
      RecyclerViewUtils.setupList((RecyclerView) this.findCachedView(ViewIds.list));
      View view = this.getView();
      if (view == null) {
         throw new NullPointerException();
      }

      LayoutUtils.setupAppBar((ViewGroup) view.findViewById(R.id.appbarlayout));
   }

   @Override
   public void refresh() {
      ThemeStyler styler = this.getThemer();
      View view = this.getView();
      if (view == null) {
         throw new NullPointerException();
      }

      // Applies theme colours: a gradient background, the accent colour for the scan button's
      // normal and pressed states, and a QR icon tinted with the tertiary text colour.
      styler.applyGradientBackground(view);
      FloatingActionButton scanButton = (FloatingActionButton) this.findCachedView(ViewIds.scan_btn);
      if (scanButton == null) {
         throw new NullPointerException();
      }

      scanButton.setColorNormal(this.getThemer().getAccentColor());
      scanButton = (FloatingActionButton) this.findCachedView(ViewIds.scan_btn);
      if (scanButton == null) {
         throw new NullPointerException();
      }

      scanButton.setColorPressed(this.getThemer().getAccentColor());
      scanButton = (FloatingActionButton) this.findCachedView(ViewIds.scan_btn);
      if (scanButton == null) {
         throw new NullPointerException();
      }

      Activity activity = this.getActivity();
      if (activity == null) {
         throw new NullPointerException();
      }

      Resources resources = activity.getResources();
      FragmentActivity iconActivity = this.getActivity();
      if (iconActivity == null) {
         throw new NullPointerException();
      }

      Bitmap icon = ImageUtils.tintedBitmap(iconActivity, R.drawable.qr_selected, this.getThemer().getTertiaryTextColor());
      // Wrapping the bitmap with the activity's resources sets the drawable's density from the
      // device screen.
      scanButton.setIconDrawable(new BitmapDrawable(resources, icon));
   }

   /**
    * Returns null without caching anything while no view exists. A null result from findViewById
    * is stored, but a null entry reads as a miss, so that ID is searched again on the next call.
    */
   public View findCachedView(int id) {
      if (this.viewCache == null) {
         this.viewCache = new HashMap();
      }

      View view = (View) this.viewCache.get(id);
      if (view == null) {
         View root = this.getView();
         if (root == null) {
            return null;
         }

         view = root.findViewById(id);
         // Later calls for the same ID skip the view tree search until the cache is cleared.
         this.viewCache.put(id, view);
      }

      return view;
   }

   @Override
   public void clearCache() {
      HashMap viewCache = this.viewCache;
      if (viewCache != null) {
         viewCache.clear();
      }

   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      Bundle arguments = this.getArguments();
      if (arguments == null) {
         throw new NullPointerException();
      }

      this.featureId = arguments.getString("feature_id");
      // getInt gives -1 when "tag" is missing, which disables filtering.
      this.filterTag = arguments.getInt("tag", -1);
      FragmentActivity activity = this.getActivity();
      if (activity == null) {
         throw new NullPointerException();
      }

      String featureId = this.featureId;
      if (featureId == null) {
         throw new NullPointerException();
      }

      OrganisationLevel level = this.getLevel();
      // The loader needs a non-null activity and feature ID, so this fragment must be attached
      // with "feature_id" in its arguments.
      this.loader = new ContactFeature(activity, featureId, level);
   }

   @Override
   public void setupViews() {
      ImageButton scanButton = (FloatingActionButton) this.findCachedView(ViewIds.scan_btn);
      if (scanButton == null) {
         throw new NullPointerException();
      }

      // Opens the scan modal for the same feature with the toolbar hidden. The feature ID is read
      // when the click happens.
      scanButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View view) {
            Intent intent = new Intent(ContactsFragment.this.getActivity(), ScanContactModalActivity.class);
            IntentBuilder builder = new IntentBuilder(intent);
            builder.withLevel(ContactsFragment.this.getLevel());
            builder.putBoolean("hide_toolbar", true);
            builder.putString("feature_id", ContactsFragment.this.featureId);
            builder.apply();
            Activity activity = ContactsFragment.this.getActivity();
            if (activity == null) {
               throw new NullPointerException();
            }

            activity.startActivity(intent);
         }
      });
   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();
      // Cleared once the view is destroyed so a recreated view does not get Views from the old
      // hierarchy.
      this.clearCache();
   }

   @Override
   public void onProgressHidden() {
      // Restores the scroll position from the current adapter and layout manager, then reloads
      // only if the access check allows it.
      RecyclerViewUtils.keepScrollPosition(this.adapter, this.layoutManager);
      AccessGuard.runIfAllowedOnly(this.getActivity(), this.getLevel(), new Refreshable() {
         @Override
         public final void refresh() {
            ContactsFragment.this.loadContacts();
         }
      });
   }

   @Override
   public void onRefresh(ComponentEvent event) {
      // A refresh event takes the same path as hiding the progress wheel.
      this.onProgressHidden();
   }
}
