/*
 * Shows meeting slots in a grid with sticky date headers. There is one section per date and one
 * cell per slot on that date. The constructor groups the slots by date into a sorted map and
 * copies its keys into a list, so a section index leads to a date and then to that date's slots.
 * It also collects the slot IDs of existing bookings. Binding uses these IDs to dim slots, and
 * tapping a slot opens the meeting confirmation screen with either the slot or its matching
 * booking, then finishes the current activity.
 */
package io.aida.plato.activities.my_calendar;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.codewaves.stickyheadergrid.StickyHeaderGridAdapter;
import com.thoughtworks.live2018.R;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.base.LocalizedStrings;
import io.aida.plato.base.ThemeStyler;
import io.aida.plato.models.Appointment;
import io.aida.plato.models.Booking;
import io.aida.plato.models.BookingList;
import io.aida.plato.models.JsonModel;
import io.aida.plato.models.SlotList;
import io.aida.plato.models.User;
import io.aida.plato.util.DateUtils;
import io.aida.plato.util.ImageUtils;
import io.aida.plato.util.IntentBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.TreeMap;

public final class MeetingSlotAdapter extends StickyHeaderGridAdapter {
   private final ThemeStyler styler;
   private final LayoutInflater inflater;
   /**
    * Keyed by date. As a TreeMap with Date keys, its entries run from earliest to latest date.
    */
   private final TreeMap<Date, SlotList> groupedSlots;
   /**
    * Snapshot of the map's keys in ascending order, so section 0 is the earliest date; it is not
    * rebuilt if the map changes later.
    */
   private final List<Date> allDates;
   /**
    * Slot IDs taken from the bookings passed in. It is only tested with contains, so a duplicate
    * ID makes no difference.
    */
   private final List<String> requestedSlotIds;
   private final Activity activity;
   private final OrganisationLevel level;
   private final User user;
   private final BookingList slotRequests;

   @Override
   public int getSectionItemCount(int section) {
      // Each section index comes from allDates, whose entries are keys of groupedSlots, so a list
      // is expected here; a missing one throws.
      SlotList slots = this.groupedSlots.get(this.allDates.get(section));
      if (slots == null) {
         throw new NullPointerException();
      }

      return slots.size();
   }

   @Override
   public int getSectionCount() {
      return this.allDates.size();
   }

   @Override
   public StickyHeaderGridAdapter.ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int itemType) {
      View view = this.inflater.inflate(R.layout.slot, parent, false);
      return new SlotViewHolder(view);
   }

   @Override
   public StickyHeaderGridAdapter.HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int headerType) {
      View view = this.inflater.inflate(R.layout.event_date_item, parent, false);
      return new MeetingSlotAdapter.DateViewHolder(view);
   }

   @Override
   public void onBindHeaderViewHolder(StickyHeaderGridAdapter.HeaderViewHolder viewHolder, int section) {
      MeetingSlotAdapter.DateViewHolder holder = (MeetingSlotAdapter.DateViewHolder) viewHolder;
      // Today is found by comparing formatted strings rather than Date values, so any time on the
      // same calendar day matches. For example, a section date at 09:00 and a current time of
      // 17:30 on the same day format alike, and the "today" label is shown.
      String date = DateUtils.formatLongDate(this.allDates.get(section));
      TextView title = holder.getTitle();
      title.setText(date);
      if (Objects.equals(date, DateUtils.formatLongDate(new Date()))) {
         TextView today = holder.getToday();
         today.setVisibility(View.VISIBLE);
      } else {
         TextView today = holder.getToday();
         today.setVisibility(View.GONE);
      }

   }

   @Override
   public void onBindItemViewHolder(StickyHeaderGridAdapter.ItemViewHolder viewHolder, int section, int offset) {
      MeetingSlotAdapter.SlotViewHolder holder = (MeetingSlotAdapter.SlotViewHolder) viewHolder;
      SlotList slots = this.groupedSlots.get(this.allDates.get(section));
      if (slots == null) {
         throw new NullPointerException();
      }

      Appointment slot = (Appointment) slots.get(offset);
      // Stored on the holder so the click handler, which gets no position, knows which slot was
      // tapped.
      holder.setSlot(slot);
      holder.getTitle().setText(DateUtils.formatTime12(slot.getSortDate()));
      Appointment current = holder.getSlot();
      if (current == null) {
         throw new NullPointerException();
      }

      // Slots that have a status or were already requested are shown dimmed.
      if (!current.hasStatus()) {
         Appointment requested = holder.getSlot();
         if (requested == null) {
            throw new NullPointerException();
         }

         if (!this.requestedSlotIds.contains(requested.getId())) {
            // Alpha is set back to full here because a recycled holder may still carry 0.5 from a
            // slot it showed before.
            holder.getView().setAlpha(1.0F);
            holder.getTitle().setAlpha(1.0F);
            return;
         }
      }

      holder.getView().setAlpha(0.5F);
      holder.getTitle().setAlpha(0.5F);
   }

   /**
    * Expects non-null slots and slotRequests, and every booking must carry a slot ID or
    * construction throws. The Activity is kept both to inflate views and to start and finish
    * activities on click.
    */
   public MeetingSlotAdapter(Activity context, OrganisationLevel level, User user, SlotList slots, BookingList slotRequests) {
      super();
      this.activity = context;
      this.level = level;
      this.user = user;
      this.slotRequests = slotRequests;
      this.groupedSlots = slots.groupByDate();
      this.allDates = new ArrayList<>(this.groupedSlots.keySet());
      this.requestedSlotIds = new ArrayList<>();
      for (Booking booking : this.slotRequests) {
         String slotId = booking.getSlotId();
         if (slotId == null) {
            throw new NullPointerException();
         }

         this.requestedSlotIds.add(slotId);
      }

      // Created after activity and level are assigned, since the styler reads both.
      this.inflater = LayoutInflater.from(this.activity);
      this.styler = new ThemeStyler(this.activity, this.level);
      new LocalizedStrings(this.activity, this.level);
   }

   public final class DateViewHolder extends StickyHeaderGridAdapter.HeaderViewHolder {
      private TextView title;
      private TextView today;
      private LinearLayout titleCard;

      public final TextView getTitle() {
         return this.title;
      }

      public final TextView getToday() {
         return this.today;
      }

      public final void bindStyle() {
         LinearLayout titleCard = this.titleCard;
         List<TextView> textViews = Arrays.asList(new TextView[]{this.title, this.today});
         MeetingSlotAdapter.this.styler.applyCardSecondaryStyle(titleCard, textViews, new ArrayList<>());
         // Overrides the styled background with the secondary colour at 95% opacity, which leaves
         // the sticky header slightly translucent.
         this.titleCard.setBackgroundColor(ImageUtils.adjustAlpha(MeetingSlotAdapter.this.styler.getSecondaryColor(), 0.95F));
      }

      /**
       * Views are looked up and styled once per holder; binding later only changes text and
       * visibility.
       */
      public DateViewHolder(View itemView) {
         super(itemView);
         this.title = (TextView) itemView.findViewById(com.thoughtworks.live2018.R.id.title);
         this.titleCard = (LinearLayout) itemView.findViewById(R.id.card_layout);
         this.today = (TextView) itemView.findViewById(R.id.today);
         this.bindStyle();
      }
   }

   public final class SlotViewHolder extends StickyHeaderGridAdapter.ItemViewHolder implements View.OnClickListener {
      private View view;
      private final View container;
      private TextView title;
      private Appointment slot;

      public final Appointment getSlot() {
         return this.slot;
      }

      public final TextView getTitle() {
         return this.title;
      }

      public final View getView() {
         return this.view;
      }

      public final void bindStyle() {
         List<TextView> textViews = Arrays.asList(new TextView[]{this.title});
         MeetingSlotAdapter.this.styler.applyCardStyle(this.container, textViews, new ArrayList<>());
      }

      @Override
      public void onClick(View v) {
         Appointment slot = this.slot;
         // The slot is set on every bind, so a tap before the first bind would throw here.
         if (slot == null) {
            throw new NullPointerException();
         }

         if (!slot.hasStatus()) {
            Intent intent = new Intent(MeetingSlotAdapter.this.activity, ConfirmMeetingModalActivity.class);
            IntentBuilder builder = new IntentBuilder(intent);
            builder.withLevel(MeetingSlotAdapter.this.level);
            builder.putString("user", MeetingSlotAdapter.this.user.toString());
            JsonModel slotJson = slot;
            builder.putString("slot", slotJson.toString());
            builder.apply();
            MeetingSlotAdapter.this.activity.startActivity(intent);
            MeetingSlotAdapter.this.activity.finish();
         } else {
            List<String> requestedSlotIds = MeetingSlotAdapter.this.requestedSlotIds;
            if (requestedSlotIds.contains(slot.getId())) {
               Intent intent = new Intent(MeetingSlotAdapter.this.activity, ConfirmMeetingModalActivity.class);
               IntentBuilder builder = new IntentBuilder(intent);
               builder.withLevel(MeetingSlotAdapter.this.level);
               builder.putString("user", MeetingSlotAdapter.this.user.toString());
               // Found by slot ID. The ID is in requestedSlotIds, so a matching booking is
               // expected, and its absence throws.
               JsonModel slotRequest = MeetingSlotAdapter.this.slotRequests.findBySlotId(slot.getId());
               if (slotRequest == null) {
                  throw new NullPointerException();
               }

               builder.putString("slot_request", slotRequest.toString());
               builder.apply();
               MeetingSlotAdapter.this.activity.startActivity(intent);
               MeetingSlotAdapter.this.activity.finish();
            }
         }
      }

      public final void setSlot(Appointment slot) {
         this.slot = slot;
      }

      public SlotViewHolder(View view) {
         super(view);
         this.view = view;
         this.title = (TextView) this.view.findViewById(com.thoughtworks.live2018.R.id.title);
         this.container = this.view.findViewById(com.thoughtworks.live2018.R.id.container);
         // The whole cell takes the click, not just the title.
         this.view.setOnClickListener(this);
         this.bindStyle();
      }
   }
}
