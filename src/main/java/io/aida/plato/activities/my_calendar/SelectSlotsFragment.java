package io.aida.plato.activities.my_calendar;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.codewaves.stickyheadergrid.StickyHeaderGridAdapter;
import com.codewaves.stickyheadergrid.StickyHeaderGridLayoutManager;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.squareup.picasso.Picasso;
import com.thoughtworks.live2018.R;

import de.hdodenhof.circleimageview.CircleImageView;

import app.ui.ids.ViewIds;

import io.aida.plato.base.BaseFragment;
import io.aida.plato.base.ThemeStyler;
import io.aida.plato.components.events.ComponentEvent;
import io.aida.plato.feature.ResultCallback;
import io.aida.plato.feature.SlotRequests;
import io.aida.plato.feature.UserAuthService;
import io.aida.plato.models.BookingList;
import io.aida.plato.models.SlotList;
import io.aida.plato.models.User;
import io.aida.plato.util.recyclerview.ItemSpacingDecoration;
import io.aida.plato.recyclerview.RecyclerViewUtils;
import io.aida.plato.util.DateUtils;
import io.aida.plato.util.ImageUtils;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.util.StringUtils;
import io.aida.plato.util.ToastUtil;
import io.aida.plato.util.json.JsonHelper;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public final class SelectSlotsFragment extends BaseFragment
{

    private User user;
    private SlotList slots = new SlotList();
    private BookingList slotData = new BookingList();
    private SlotRequests slotRequestsService;
    private Date selectedDate = new Date(new Date().getYear(), new Date().getMonth(), 1);
    private HashMap viewCache;

    public SelectSlotsFragment() {
    }

    private final void bindProfile() {
        if (StringUtils.isNotBlank(user.getPhotoUrl())) {
            Picasso.get().load(user.getPhotoUrl()).into((CircleImageView)this.findCachedView(ViewIds.profile_image));
        } else {
            Picasso.get().load(R.drawable.profile_default).into((CircleImageView)this.findCachedView(ViewIds.profile_image));
        }

        TextView var10000 = (TextView)this.findCachedView(ViewIds.profile_name);
        Intrinsics.checkExpressionValueIsNotNull(var10000, "profile_name");
        var10000.setText((CharSequence)this.user.getFullName());
        ArrayList var2 = this.slots.getDistinctDates();
        if (var2.size() != 0) {
            Object var4 = var2.get(0);
            Intrinsics.checkExpressionValueIsNotNull(var4, "days[0]");
            this.selectedDate = (Date)var4;
        } else {
            this.selectedDate = new Date();
        }

        this.renderSlots();
    }

    private final void renderSlots() {
        SimpleDateFormat sdf = new SimpleDateFormat("MMM - y");
        SlotList daySlots = this.slots.filterByDay(this.selectedDate);
        TextView var10000 = (TextView)this.findCachedView(ViewIds.date_text);
        Intrinsics.checkExpressionValueIsNotNull(var10000, "date_text");
        var10000.setText((CharSequence) sdf.format(this.selectedDate));
        LinearLayout var3;
        RelativeLayout var5;
        if (daySlots.isEmpty()) {
            var5 = (RelativeLayout)this.findCachedView(ViewIds.no_slots_available_card);
            Intrinsics.checkExpressionValueIsNotNull(var5, "no_slots_available_card");
            var5.setVisibility(View.VISIBLE);
            if (StringUtils.isNotBlank(this.user.getAssistantPhone())) {
                var3 = (LinearLayout)this.findCachedView(ViewIds.assistant_phone_container);
                Intrinsics.checkExpressionValueIsNotNull(var3, "assistant_phone_container");
                var3.setVisibility(View.VISIBLE);
            } else {
                var3 = (LinearLayout)this.findCachedView(ViewIds.assistant_phone_container);
                Intrinsics.checkExpressionValueIsNotNull(var3, "assistant_phone_container");
                var3.setVisibility(View.GONE);
            }
        } else {
            var5 = (RelativeLayout)this.findCachedView(ViewIds.no_slots_available_card);
            Intrinsics.checkExpressionValueIsNotNull(var5, "no_slots_available_card");
            var5.setVisibility(View.GONE);
            if (daySlots.allAvailable()) {
                if (StringUtils.isNotBlank(this.user.getAssistantPhone())) {
                    var3 = (LinearLayout)this.findCachedView(ViewIds.assistant_phone_container);
                    Intrinsics.checkExpressionValueIsNotNull(var3, "assistant_phone_container");
                    var3.setVisibility(View.VISIBLE);
                } else {
                    var3 = (LinearLayout)this.findCachedView(ViewIds.assistant_phone_container);
                    Intrinsics.checkExpressionValueIsNotNull(var3, "assistant_phone_container");
                    var3.setVisibility(View.GONE);
                }
            }
        }

        var3 = (LinearLayout)this.findCachedView(ViewIds.bottom_bar);
        Intrinsics.checkExpressionValueIsNotNull(var3, "bottom_bar");
        var3.setVisibility(View.VISIBLE);
        FragmentActivity var4 = this.getActivity();
        if (var4 == null) {
            Intrinsics.throwNpe();
        }

        Intrinsics.checkExpressionValueIsNotNull(var4, "activity!!");
        RecyclerView.Adapter<StickyHeaderGridAdapter.ViewHolder> adapter =
                new MeetingSlotAdapter(var4, this.getLevel(), this.user, daySlots, this.slotData);
        StickyHeaderGridLayoutManager layoutManager = new StickyHeaderGridLayoutManager(3);
        RecyclerView var6 = (RecyclerView)this.findCachedView(ViewIds.list);
        Intrinsics.checkExpressionValueIsNotNull(var6, "list");
        var6.setLayoutManager(layoutManager);
        ((RecyclerView)this.findCachedView(ViewIds.list)).setHasFixedSize(false);
        var6 = (RecyclerView)this.findCachedView(ViewIds.list);
        Intrinsics.checkExpressionValueIsNotNull(var6, "list");
        var6.setAdapter(adapter);
        RecyclerViewUtils.resetRecyclerView((RecyclerView)this.findCachedView(ViewIds.list));
        ((RecyclerView)this.findCachedView(ViewIds.list)).removeAllViews();
        var6 = (RecyclerView)this.findCachedView(ViewIds.list);
        Intrinsics.checkExpressionValueIsNotNull(var6, "list");
        var6.setLayoutManager(layoutManager);
        ((RecyclerView)this.findCachedView(ViewIds.list)).setHasFixedSize(true);
        var6 = (RecyclerView)this.findCachedView(ViewIds.list);
        Intrinsics.checkExpressionValueIsNotNull(var6, "list");
        var6.setAdapter(adapter);
        ((RecyclerView)this.findCachedView(ViewIds.list)).addItemDecoration(new ItemSpacingDecoration(ImageUtils.dpToPx(this.getContext(), 2)));
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle var10000 = this.getArguments();
        JsonHelper var10001 = JsonHelper.INSTANCE;
        if (var10000 == null) {
            Intrinsics.throwNpe();
        }

        String var3 = var10000.getString("user");
        Intrinsics.checkExpressionValueIsNotNull(var3, "extras!!.getString(\"user\")");
        String json = var3;
        this.user = new User(var10001.parseJsonObject(json));
        FragmentActivity var5 = this.getActivity();
        if (var5 == null) {
            Intrinsics.throwNpe();
        }

        Intrinsics.checkExpressionValueIsNotNull(var5, "activity!!");
        SlotRequests slotService = new SlotRequests(var5, this.getLevel());
        this.slotRequestsService = slotService;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.select_slots;
    }

    @Override
    protected void initViews() {
        this.bindProfile();
        this.hideProgressWheel();
    }

    @Override
    public void onProgressHidden() {
        RelativeLayout var10000 = (RelativeLayout)this.findCachedView(ViewIds.loading_overlay);
        Intrinsics.checkExpressionValueIsNotNull(var10000, "loading_overlay");
        var10000.setVisibility(View.VISIBLE);
        ((ProgressWheel)this.findCachedView(ViewIds.progress_wheel)).spin();
        UserAuthService var1 = this.getUserService();
        User var10001 = this.user;
        if (var10001 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("user");
        }
        var1.fetchAvailableSlots(var10001, new ResultCallback<SlotList>() {
            @Override
            public void onError(List<String> errors) {
                RelativeLayout var10000 = (RelativeLayout)SelectSlotsFragment.this.findCachedView(ViewIds.loading_overlay);
                if (var10000 == null) {
                    return;
                }
                Intrinsics.checkExpressionValueIsNotNull(var10000, "loading_overlay");
                var10000.setVisibility(View.GONE);
                ToastUtil.show(SelectSlotsFragment.this.getActivity(), SelectSlotsFragment.this.getLocaliser().getString("appointment.message.loading_slots_error"));
            }

            @Override
            public void onSuccess(SlotList allSlots) {
                Intrinsics.checkParameterIsNotNull(allSlots, "allSlots");
                RelativeLayout var10000 = (RelativeLayout)SelectSlotsFragment.this.findCachedView(ViewIds.loading_overlay);
                if (var10000 == null) {
                    return;
                }
                Intrinsics.checkExpressionValueIsNotNull(var10000, "loading_overlay");
                var10000.setVisibility(View.GONE);
                SelectSlotsFragment.this.slots = allSlots;
                SelectSlotsFragment.this.slotRequestsService.loadUserSlotRequests(SelectSlotsFragment.this.user.getId(), new ResultCallback<BookingList>() {
                    @Override
                    public void onSuccess(BookingList data) {
                        Intrinsics.checkParameterIsNotNull(data, "data");
                        if (SelectSlotsFragment.this.isAttached()) {
                            SelectSlotsFragment.this.slotData = data;
                            SelectSlotsFragment.this.bindProfile();
                        }
                    }

                    @Override
                    public void onError(List<String> errors) {
                        if (SelectSlotsFragment.this.isAttached()) {
                            SelectSlotsFragment.this.bindProfile();
                            ToastUtil.show(SelectSlotsFragment.this.getActivity(), SelectSlotsFragment.this.getLocaliser().getString("appointment.message.loading_slots_error"));
                        }
                    }
                });
            }
        });
    }

    @Override
    public void setupViews() {
        ((ImageView)this.findCachedView(ViewIds.prev_date)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                CalendarDay today = CalendarDay.from(SelectSlotsFragment.this.selectedDate);
                Intrinsics.checkExpressionValueIsNotNull(today, "from");
                Calendar var3 = today.getCalendar();
                Intrinsics.checkExpressionValueIsNotNull(var3, "from.calendar");
                // step back one month (field 2 is Calendar.MONTH)
                var3.add(2, -1);
                SelectSlotsFragment var10000 = SelectSlotsFragment.this;
                CalendarDay var10001 = CalendarDay.from(var3);
                Intrinsics.checkExpressionValueIsNotNull(var10001, "CalendarDay.from(calendar)");
                Date var4 = var10001.getDate();
                Intrinsics.checkExpressionValueIsNotNull(var4, "CalendarDay.from(calendar).date");
                var10000.selectedDate = var4;
                SelectSlotsFragment.this.renderSlots();
            }
        });
        ((ImageView)this.findCachedView(ViewIds.next_date)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                CalendarDay today = CalendarDay.from(SelectSlotsFragment.this.selectedDate);
                Intrinsics.checkExpressionValueIsNotNull(today, "from");
                Calendar var3 = today.getCalendar();
                Intrinsics.checkExpressionValueIsNotNull(var3, "from.calendar");
                // step forward one month (field 2 is Calendar.MONTH)
                var3.add(2, 1);
                SelectSlotsFragment var10000 = SelectSlotsFragment.this;
                CalendarDay var10001 = CalendarDay.from(var3);
                Intrinsics.checkExpressionValueIsNotNull(var10001, "CalendarDay.from(calendar)");
                Date var4 = var10001.getDate();
                Intrinsics.checkExpressionValueIsNotNull(var4, "CalendarDay.from(calendar).date");
                var10000.selectedDate = var4;
                SelectSlotsFragment.this.renderSlots();
            }
        });
        ((LinearLayout)this.findCachedView(ViewIds.assistant_phone_container)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                if (StringUtils.isNotBlank(SelectSlotsFragment.this.user.getAssistantPhone())) {
                    Intent phoneIntent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + SelectSlotsFragment.this.user.getAssistantPhone()));
                    Activity var2 = SelectSlotsFragment.this.getActivity();
                    if (var2 != null) {
                        var2.startActivity(phoneIntent);
                    }
                }

            }
        });
        ((Button)this.findCachedView(ViewIds.request)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                Intent i = new Intent(SelectSlotsFragment.this.getContext(), NewSlotModalActivity.class);
                IntentBuilder iPlato = new IntentBuilder(i);
                iPlato.withLevel(SelectSlotsFragment.this.getLevel());
                iPlato.putString("user", SelectSlotsFragment.this.user.toString());
                iPlato.putString("min_date", DateUtils.formatSlashDate(SelectSlotsFragment.this.selectedDate));
                iPlato.apply();
                Activity var2 = SelectSlotsFragment.this.getActivity();
                if (var2 != null) {
                    var2.startActivity(i);
                }

            }
        });
    }

    @Override
    public void loadData() {
        RecyclerViewUtils.resetRecyclerView((RecyclerView)this.findCachedView(ViewIds.list));
    }

    @Override
    public void refresh() {
        ThemeStyler var10000 = this.getThemer();
        View var1 = this.getView();
        if (var1 == null) {
            Intrinsics.throwNpe();
        }

        Intrinsics.checkExpressionValueIsNotNull(var1, "view!!");
        var10000.applyGradientBackground(var1);
        var10000 = this.getThemer();
        List var2 = Arrays.asList((TextView)this.findCachedView(ViewIds.profile_name));
        Intrinsics.checkExpressionValueIsNotNull(var2, "Arrays.asList(profile_name)");
        List var3 = new ArrayList();
        LinearLayout var10001 = (LinearLayout)this.findCachedView(ViewIds.profile_card);
        Intrinsics.checkExpressionValueIsNotNull(var10001, "profile_card");
        var10000.applyCardSecondaryStyle((View)var10001, var2, var3);
        var10000 = this.getThemer();
        var3 = Arrays.asList((TextView)this.findCachedView(ViewIds.loading_text));
        Intrinsics.checkExpressionValueIsNotNull(var3, "Arrays.asList(loading_text)");
        var2 = new ArrayList();
        var10001 = (LinearLayout)this.findCachedView(ViewIds.loading_container);
        Intrinsics.checkExpressionValueIsNotNull(var10001, "loading_container");
        var10000.applyCardStyle((View)var10001, var3, var2);
        var10000 = this.getThemer();
        var3 = Arrays.asList((TextView)this.findCachedView(ViewIds.emergency_text));
        Intrinsics.checkExpressionValueIsNotNull(var3, "Arrays.asList(emergency_text)");
        var2 = new ArrayList();
        var10001 = (LinearLayout)this.findCachedView(ViewIds.bottom_bar);
        Intrinsics.checkExpressionValueIsNotNull(var10001, "bottom_bar");
        var10000.applyCardStyle((View)var10001, var3, var2);
        this.getThemer().applyCardBackground((View)((RelativeLayout)this.findCachedView(ViewIds.date_container)));
        this.getThemer().applyAccentButtonStyle(CollectionsKt.listOf((Button)this.findCachedView(ViewIds.request)));
        ((TextView)this.findCachedView(ViewIds.date_text))
            .setTextColor(this.getThemer().getAccentColor());
        var10000 = this.getThemer();
        var2 = Arrays.asList((TextView)this.findCachedView(ViewIds.no_slots_available));
        Intrinsics.checkExpressionValueIsNotNull(var2, "Arrays.asList(no_slots_available)");
        var3 = new ArrayList();
        var10000.applyAccentTextStyle(var2, var3);
        ((ImageView)this.findCachedView(ViewIds.prev_date))
                .setImageBitmap(ImageUtils.getTintedBitmap(this.getActivity(), R.drawable.previous_black, this.getThemer().getPrimaryTextColor()));
        ((ImageView)this.findCachedView(ViewIds.next_date))
                .setImageBitmap(ImageUtils.getTintedBitmap(this.getActivity(), R.drawable.next_black, this.getThemer().getPrimaryTextColor()));
        ((ImageView)this.findCachedView(ViewIds.emergency_phone))
                .setImageBitmap(ImageUtils.getTintedBitmap(this.getActivity(), R.drawable.phone_black_filled, this.getThemer().getAccentColor()));
        ProgressWheel var10 = (ProgressWheel)this.findCachedView(ViewIds.progress_wheel);
        Intrinsics.checkExpressionValueIsNotNull(var10, "progress_wheel");
        var10.setBarColor(this.getThemer().getPrimaryTextColor());
        TextView var11 = (TextView)this.findCachedView(ViewIds.no_slots_available);
        Intrinsics.checkExpressionValueIsNotNull(var11, "no_slots_available");
        var11.setText((CharSequence)this.getLocaliser().getString("appointment.message.no_free_slots"));
        var11 = (TextView)this.findCachedView(ViewIds.emergency_text);
        Intrinsics.checkExpressionValueIsNotNull(var11, "emergency_text");
        var11.setText((CharSequence)this.getLocaliser().getString("appointment.labels.emergency"));
        Button var12 = (Button)this.findCachedView(ViewIds.request);
        Intrinsics.checkExpressionValueIsNotNull(var12, "request");
        var12.setText((CharSequence)this.getLocaliser().getString("appointment.labels.request_slot"));
    }

    @Override
    public void onRefresh(ComponentEvent event) {
        this.onProgressHidden();
    }

    public View findCachedView(int var1) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View var2 = (View)this.viewCache.get(var1);
        if (var2 == null) {
            View var10000 = this.getView();
            if (var10000 == null) {
                return null;
            }

            var2 = var10000.findViewById(var1);
            this.viewCache.put(var1, var2);
        }

        return var2;
    }

    @Override
    public void clearCache() {
        HashMap var1 = this.viewCache;
        if (var1 != null) {
            var1.clear();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.clearCache();
    }
}
