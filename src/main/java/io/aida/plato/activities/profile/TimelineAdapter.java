/*
 * Binds entries from FilterableSortedAdapter's visible (filtered) list to TimelineCard holders
 * inflated from adaptive_card. Every bound holder is recorded by position and in a list. That lets
 * the adapter stop every card's video and start playback on the first playable card within a
 * position range. The constructor also sets up a ThemeStyler for the organisation level, and it is
 * shared by all cards.
 */
package io.aida.plato.activities.profile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.flipboard.bottomsheet.BottomSheetLayout;
import com.thoughtworks.live2018.R;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.components.likes.FilterableSortedAdapter;
import io.aida.plato.components.likes.ItemListener;
import io.aida.plato.components.likes.TimelineCard;
import io.aida.plato.models.TimelineItem;
import io.aida.plato.models.TimelineItemList;
import io.aida.plato.base.ThemeStyler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import kotlin.jvm.internal.Intrinsics;

public final class TimelineAdapter extends FilterableSortedAdapter<TimelineItem, TimelineCard<TimelineItem>> {
   private final BottomSheetLayout bottomSheet;
   /**
    * Each holder ever bound, held once; used to stop all videos.
    */
   private final ArrayList<TimelineCard<TimelineItem>> boundHolders;
   private final Context context;
   /**
    * The last holder bound at each adapter position. Because holders are reused, one holder can
    * appear under several positions, for example 3 and 10 after being rebound.
    */
   private final HashMap<Integer, TimelineCard<TimelineItem>> holdersByPosition;
   private final LayoutInflater inflater;
   private final OrganisationLevel level;
   private final ThemeStyler themeHelper;

   public TimelineAdapter(Context context, OrganisationLevel level, TimelineItemList timelineItems, ItemListener listener, View layout, BottomSheetLayout bottomSheet) {
      super(context, level, timelineItems, listener, layout);
      this.context = context;
      this.level = level;
      this.bottomSheet = bottomSheet;
      this.holdersByPosition = new HashMap<>();
      this.boundHolders = new ArrayList<>();
      LayoutInflater layoutInflater = LayoutInflater.from(this.context);
      Intrinsics.checkExpressionValueIsNotNull(layoutInflater, "LayoutInflater.from(context)");
      this.inflater = layoutInflater;
      this.themeHelper = new ThemeStyler(this.context, this.level);
      this.level.createHandler(this.context).load();
   }

   @Override
   public void onBindViewHolder(TimelineCard<TimelineItem> holder, int position) {
      Intrinsics.checkParameterIsNotNull(holder, "holder");
      Object visibleItem = this.getVisibleItems().get(position);
      Intrinsics.checkExpressionValueIsNotNull(visibleItem, "filtered()[position]");
      TimelineItem item = (TimelineItem)visibleItem;
      holder.resetViews();
      holder.bindItem(position, item);
      this.holdersByPosition.put(position, holder);
      if (!this.boundHolders.contains(holder)) {
         this.boundHolders.add(holder);
      }

   }

   @Override
   public void onItemsMoved(int fromPosition, int toPosition) {
      if (fromPosition != -1 && toPosition != -1) {
         Iterator<TimelineCard<TimelineItem>> iterator = this.boundHolders.iterator();

         while(iterator.hasNext()) {
            iterator.next().stopVideo();
         }

         // Start playback on the first card in the range that can play
         if (fromPosition <= toPosition) {
            while(true) {
               TimelineCard<TimelineItem> card = this.holdersByPosition.get(fromPosition);
               if (card == null) {
                  Intrinsics.throwNpe();
                  throw null;
               }

               if (card.playVideo()) {
                  break;
               }

               if (fromPosition == toPosition) {
                  return;
               }

               ++fromPosition;
            }
         }
      }

   }

   /**
    * Only stops video on every card bound so far; ActivityLogFragment calls it from stopTracking.
    */
   public final void checkLoadMore() {
      Iterator<TimelineCard<TimelineItem>> iterator = this.boundHolders.iterator();

      while(iterator.hasNext()) {
         iterator.next().stopVideo();
      }

   }

   @Override
   public TimelineCard<TimelineItem> onCreateViewHolder(ViewGroup parent, int viewType) {
      Intrinsics.checkParameterIsNotNull(parent, "parent");
      View itemView = this.inflater.inflate(R.layout.adaptive_card, parent, false);
      Intrinsics.checkExpressionValueIsNotNull(itemView, "inflater.inflate(R.layou…tive_card, parent, false)");
      OrganisationLevel level = this.level;
      Context context = this.context;
      ThemeStyler themeHelper = this.themeHelper;
      BottomSheetLayout bottomSheet = this.bottomSheet;
      return new TimelineCard<>(itemView, level, context, themeHelper, true, true, true, true, false, bottomSheet);
   }
}
