/*
 * Shows a live countdown in days, hours, minutes and seconds to the date in a CountdownBanner,
 * loaded through a CountdownTimerList that onCreate builds from the "feature_id" argument.
 * loadCountdown stores the loaded CountdownResult in countdownData, shows the banner's background
 * image and date, and calls applyCountdown. applyCountdown restarts a Handler that redraws the
 * numbers once a second through updateDisplay and scheduleTick. onProgressHidden and onRefresh
 * redraw from countdownData, then reload and run loadCountdown again only when the fresh result
 * differs. Views are looked up through findViewByIdCached, whose map is emptied when the view is
 * destroyed, and onPause stops the ticking.
 */
package io.aida.plato.countdown;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.thoughtworks.live2018.R;

import app.ui.ids.ViewIds;

import androidx.fragment.app.FragmentActivity;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.components.events.ComponentEvent;
import io.aida.plato.feature.CountdownTimerList;
import io.aida.plato.feature.GuardedDispatcher;
import io.aida.plato.feature.ResultCallback;
import io.aida.plato.models.CountdownBanner;
import io.aida.plato.models.CountdownResult;
import io.aida.plato.base.BaseFragment;
import io.aida.plato.base.ThemeStyler;
import io.aida.plato.util.DateUtils;
import io.aida.plato.util.StringUtils;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import kotlin.jvm.internal.Intrinsics;

public final class CountdownFragment extends BaseFragment {
    /**
     * Null until the first applyCountdown and replaced on each call; scheduleTick reads this field
     * at every tick, so a running chain posts to the current Handler.
     */
    private Handler handler;
    private CountdownTimerList dataSource;
    /**
     * Created lazily by findViewByIdCached and emptied in onDestroyView, so lookups after the view
     * is recreated do not return views of the old layout.
     */
    private HashMap<Integer, View> viewCache;
    /**
     * Starts as an empty result so getSingle() can be queried before anything loads; getSingle()
     * may return null, and each reader checks for it.
     */
    private CountdownResult countdownData = new CountdownResult();

    @Override
    protected void initViews() {
        // Loading starts here, once the views exist, because onDispatch writes into them.
        loadCountdown();
    }

    @Override
    public void setupViews() {
    }

    @Override
    public void loadData() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.countdown_timer;
    }

    @Override
    public void refresh() {
        // Reapplies the theme and the localised labels; the banner's countdown colour wins when
        // the loaded banner has one, otherwise the theme's light text colour is used on the same
        // ten views.
        ThemeStyler themer = getThemer();
        View view = getView();
        if (view == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        Intrinsics.checkExpressionValueIsNotNull(view, "view!!");
        themer.applyGradientBackground(view);
        CountdownBanner countdownBanner = this.countdownData.getSingle();
        if (countdownBanner != null && StringUtils.isPresent(countdownBanner.getCountdownColor())) {
            themer = getThemer();
            List<TextView> textViews = Arrays.asList((TextView) findViewByIdCached(ViewIds.days_value),
                    (TextView) findViewByIdCached(ViewIds.mins_value), (TextView) findViewByIdCached(ViewIds.secs_value),
                    (TextView) findViewByIdCached(ViewIds.hrs_value), (TextView) findViewByIdCached(ViewIds.days_label),
                    (TextView) findViewByIdCached(ViewIds.mins_label), (TextView) findViewByIdCached(ViewIds.secs_label),
                    (TextView) findViewByIdCached(ViewIds.hrs_label), (TextView) findViewByIdCached(ViewIds.countdown_to),
                    (TextView) findViewByIdCached(ViewIds.countdown_date));
            themer.applyTextColor(textViews, countdownBanner.getCountdownColor());
        } else {
            themer = getThemer();
            List<TextView> textViews = Arrays.asList((TextView) findViewByIdCached(ViewIds.days_value),
                    (TextView) findViewByIdCached(ViewIds.mins_value), (TextView) findViewByIdCached(ViewIds.secs_value),
                    (TextView) findViewByIdCached(ViewIds.hrs_value), (TextView) findViewByIdCached(ViewIds.days_label),
                    (TextView) findViewByIdCached(ViewIds.mins_label), (TextView) findViewByIdCached(ViewIds.secs_label),
                    (TextView) findViewByIdCached(ViewIds.hrs_label), (TextView) findViewByIdCached(ViewIds.countdown_to),
                    (TextView) findViewByIdCached(ViewIds.countdown_date));
            themer.applyTextColorValue(textViews, getThemer().getLightTextColor());
        }
        // The number views are filled by updateDisplay; only the unit labels and the "countdown
        // to" caption are localised here.
        TextView label = (TextView) findViewByIdCached(ViewIds.days_label);
        if (label == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        label.setText(getLocaliser().getString("info.labels.days"));
        label = (TextView) findViewByIdCached(ViewIds.hrs_label);
        if (label == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        label.setText(getLocaliser().getString("info.labels.hours"));
        label = (TextView) findViewByIdCached(ViewIds.mins_label);
        if (label == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        label.setText(getLocaliser().getString("info.labels.minutes"));
        label = (TextView) findViewByIdCached(ViewIds.secs_label);
        if (label == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        label.setText(getLocaliser().getString("info.labels.seconds"));
        label = (TextView) findViewByIdCached(ViewIds.countdown_to);
        if (label == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        label.setText(getLocaliser().getString("info.labels.countdown_to"));
    }

    /**
     * Requires onCreate to have built dataSource. The dispatcher receives the fragment, and
     * isFromCache is ignored, so cached and fresh results are drawn the same way; without a
     * banner, only the progress wheel is hidden.
     */
    private final void loadCountdown() {
        CountdownTimerList countdownTimerList = this.dataSource;
        if (countdownTimerList == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        countdownTimerList.load(new GuardedDispatcher<CountdownResult>(this) {
            @Override
            public void onDispatch(boolean isFromCache, CountdownResult data) {
                Intrinsics.checkParameterIsNotNull(data, "data");
                CountdownFragment.this.countdownData = data;
                CountdownBanner countdownBanner = data.getSingle();
                if (countdownBanner != null) {
                    if (StringUtils.isPresent(countdownBanner.getBackgroundUrl())) {
                        // The background image is optional; the countdown still starts when the
                        // URL is blank.
                        Picasso.get().load(countdownBanner.getBackgroundUrl()).into((ImageView) CountdownFragment.this.findViewByIdCached(ViewIds.image));
                    }
                    CountdownFragment.this.applyCountdown(countdownBanner);
                    TextView dateView = (TextView) CountdownFragment.this.findViewByIdCached(ViewIds.countdown_date);
                    if (dateView == null) {
                        Intrinsics.throwNpe();
                        throw null;
                    }
                    dateView.setText(DateUtils.formatFullDate(countdownBanner.getCountdown()));
                }
                CountdownFragment.this.hideProgressWheel();
            }
        });
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Bundle arguments = getArguments();
        if (arguments == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        // Together with the activity and level, this id selects which countdown the data source
        // loads; the arguments must contain it.
        String string = arguments.getString("feature_id");
        FragmentActivity activity = getActivity();
        if (activity == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        Intrinsics.checkExpressionValueIsNotNull(activity, "activity!!");
        Intrinsics.checkExpressionValueIsNotNull(string, "featureId");
        OrganisationLevel level = getLevel();
        this.dataSource = new CountdownTimerList(activity, string, level);
    }

    @Override
    public void onPause() {
        // Drops the pending tick so no redraw runs while paused; handler is still null if no
        // countdown was ever applied.
        if (this.handler != null) {
            Handler handler = this.handler;
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            } else {
                Intrinsics.throwNpe();
                throw null;
            }
        }
        super.onPause();
    }

    @Override
    public void onProgressHidden() {
        // Redraws from the last stored result first so the numbers appear at once, then reloads.
        if (this.countdownData.getSingle() != null) {
            CountdownBanner countdownBanner = this.countdownData.getSingle();
            if (countdownBanner != null) {
                applyCountdown(countdownBanner);
            } else {
                Intrinsics.throwNpe();
                throw null;
            }
        }
        CountdownTimerList countdownTimerList = this.dataSource;
        if (countdownTimerList == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        countdownTimerList.load(new ResultCallback<CountdownResult>() {
            @Override
            public void onSuccess(CountdownResult data) {
                Intrinsics.checkParameterIsNotNull(data, "data");
                // Ignores results that arrive after detach or equal the current one, so an
                // unchanged countdown starts no further load; on a change, the data is stored and
                // loadCountdown redraws it.
                if (CountdownFragment.this.isAttached() && !Intrinsics.areEqual(CountdownFragment.this.countdownData, data)) {
                    CountdownFragment.this.countdownData = data;
                    CountdownFragment.this.loadCountdown();
                }
            }

            @Override
            public void onFail(List<String> list) {
            }
        });
    }

    @Override
    public void clearCache() {
        // Does nothing when no lookup has happened yet, because only findViewByIdCached creates
        // the map.
        HashMap<Integer, View> viewCache = this.viewCache;
        if (viewCache != null) {
            viewCache.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearCache();
    }

    /**
     * Posts a self-repeating tick one second out: each run redraws and reposts with the same
     * target, until removeCallbacksAndMessages(null) runs in applyCountdown or onPause. Spacing is
     * 1000 ms from each post rather than aligned to the clock, but updateDisplay recomputes from
     * the current time, so the digits stay correct.
     */
    private final void scheduleTick(final Date date) {
        Handler handler = this.handler;
        if (handler == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                CountdownFragment.this.updateDisplay(date);
                CountdownFragment.this.scheduleTick(date);
            }
        }, 1000L);
    }

    @Override
    public void onRefresh(ComponentEvent componentEvent) {
        // A refresh event runs the same redraw-then-reload path as onProgressHidden.
        onProgressHidden();
    }

    /**
     * new Handler() binds to the calling thread's Looper, so this must run on a thread that has
     * one. The old handler's callbacks are removed before it is replaced; otherwise the old tick
     * chain would keep running beside the new one. One draw happens immediately so the numbers do
     * not wait a second.
     */
    private final void applyCountdown(CountdownBanner countdownBanner) {
        if (StringUtils.isPresent(countdownBanner.getCountdownColor())) {
            ThemeStyler themer = getThemer();
            List<TextView> textViews = Arrays.asList((TextView) findViewByIdCached(ViewIds.days_value),
                    (TextView) findViewByIdCached(ViewIds.mins_value), (TextView) findViewByIdCached(ViewIds.secs_value),
                    (TextView) findViewByIdCached(ViewIds.hrs_value), (TextView) findViewByIdCached(ViewIds.days_label),
                    (TextView) findViewByIdCached(ViewIds.mins_label), (TextView) findViewByIdCached(ViewIds.secs_label),
                    (TextView) findViewByIdCached(ViewIds.hrs_label), (TextView) findViewByIdCached(ViewIds.countdown_to),
                    (TextView) findViewByIdCached(ViewIds.countdown_date));
            themer.applyTextColor(textViews, countdownBanner.getCountdownColor());
        }
        LinearLayout linearLayout = (LinearLayout) findViewByIdCached(ViewIds.countdown_container);
        if (linearLayout == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        linearLayout.setVisibility(View.VISIBLE);
        if (this.handler != null) {
            Handler handler = this.handler;
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            } else {
                Intrinsics.throwNpe();
                throw null;
            }
        }
        this.handler = new Handler();
        updateDisplay(countdownBanner.getCountdown());
        scheduleTick(countdownBanner.getCountdown());
    }

    // Shows the time left until the given date, or zeros once it has passed
    private final void updateDisplay(Date date) {
        // Both times are truncated to whole seconds before subtracting. For example, 93784 s
        // remaining gives toDays 1; toHours 26, so hours are 26-24=2; toMinutes 1563, so minutes
        // are 1563-26*60=3; and seconds are 93784-1563*60=4, shown as 1, 2, 3, 4.
        long millisPerSecond = 1000;
        long target = date.getTime() / millisPerSecond;
        long now = new Date().getTime() / millisPerSecond;
        // Preset to zero because only the future branch assigns hours.
        long hours = 0L;
        int days;
        long minutes;
        long seconds;
        if (now < target) {
            long remaining = target - now;
            days = (int) TimeUnit.SECONDS.toDays(remaining);
            hours = TimeUnit.SECONDS.toHours(remaining) - days * 24;
            long totalMinutes = TimeUnit.SECONDS.toMinutes(remaining);
            long totalHours = TimeUnit.SECONDS.toHours(remaining);
            long sixty = 60;
            minutes = totalMinutes - totalHours * sixty;
            seconds = TimeUnit.SECONDS.toSeconds(remaining) - TimeUnit.SECONDS.toMinutes(remaining) * sixty;
        } else {
            days = 0;
            seconds = 0L;
            minutes = 0L;
        }
        TextView valueView = (TextView) findViewByIdCached(ViewIds.days_value);
        if (valueView == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        valueView.setText(String.valueOf(days));
        valueView = (TextView) findViewByIdCached(ViewIds.hrs_value);
        if (valueView == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        valueView.setText(String.valueOf(hours));
        valueView = (TextView) findViewByIdCached(ViewIds.mins_value);
        if (valueView == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        valueView.setText(String.valueOf(minutes));
        valueView = (TextView) findViewByIdCached(ViewIds.secs_value);
        if (valueView == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        valueView.setText(String.valueOf(seconds));
    }

    /**
     * Returns null without caching when the fragment has no view. A lookup that finds nothing
     * stores null, which the next call treats as a miss and looks up again.
     */
    public View findViewByIdCached(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap<>();
        }
        View view = this.viewCache.get(id);
        if (view == null) {
            View root = getView();
            if (root == null) {
                return null;
            }
            view = root.findViewById(id);
            this.viewCache.put(id, view);
        }
        return view;
    }
}
