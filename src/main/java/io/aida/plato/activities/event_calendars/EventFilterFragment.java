/*
 * Lets the user narrow the event calendar by categories and locations, and publishes the choice on
 * the default EventBus as an EventFilterSelection. onCreate reads the feature id and an optional
 * JSON filter from the arguments into filteredCategories and filteredLocations. initViews loads
 * the CalendarIndex through Events and builds an EventFilterAdapter seeded with those two lists.
 * Once that adapter exists, the apply button posts its current selection; before that, it posts
 * the filter the screen was opened with. The floating button hands over to the adapter's
 * applyFilter.
 */
package io.aida.plato.activities.event_calendars;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderDecoration;

import com.thoughtworks.live2018.R;

import de.greenrobot.event.EventBus;
import io.aida.plato.base.BaseFragment;
import io.aida.plato.base.ThemeStyler;
import io.aida.plato.components.floatingactionbutton.FloatingActionButton;
import io.aida.plato.feature.Events;
import io.aida.plato.feature.GuardedDispatcher;
import io.aida.plato.models.CalendarIndex;
import io.aida.plato.models.EventList;
import io.aida.plato.models.LocationList4;
import io.aida.plato.util.ImageUtils;
import io.aida.plato.util.json.JsonHelper;

import java.util.Arrays;
import java.util.Objects;

import org.json.JSONObject;

// The event calendar's filter: pick categories and locations, then apply (EventFilterSelection).
public final class EventFilterFragment extends BaseFragment {
    private EventFilterAdapter adapter;
    private Events eventsService;
    /**
     * Both filter lists start empty, so apply can post a selection even when no filter argument
     * was passed. onCreate replaces each list only when the argument carries the matching key.
     */
    private EventList filteredCategories = new EventList();
    private LocationList4 filteredLocations = new LocationList4();

    @Override
    protected int getLayoutId() {
        return R.layout.session_filter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = Objects.requireNonNull(getArguments());
        String featureId = Objects.requireNonNull(arguments.getString("feature_id"));
        // The filter argument is a JSON object whose eventCategories and locations values are
        // strings that themselves hold JSON arrays, which is why each value is read with getString
        // and then parsed with parseJsonArray. A missing filter or a missing key leaves the
        // matching empty list in place.
        String filter = arguments.getString("filter");
        if (filter != null) {
            JSONObject filterJson = JsonHelper.INSTANCE.parseJsonObject(filter);
            String categories = JsonHelper.INSTANCE.getString(filterJson, "eventCategories");
            if (categories != null) {
                this.filteredCategories = new EventList(JsonHelper.INSTANCE.parseJsonArray(categories));
            }
            String locations = JsonHelper.INSTANCE.getString(filterJson, "locations");
            if (locations != null) {
                this.filteredLocations = new LocationList4(JsonHelper.INSTANCE.parseJsonArray(locations));
            }
        }
        this.eventsService = new Events(Objects.requireNonNull(getActivity()), featureId, getLevel());
    }

    @Override
    public void loadData() {
    }

    @Override
    public void setupViews() {
        Button applyButton = getView().findViewById(R.id.apply);
        applyButton.setText(getLocaliser().getString("agenda_filter.labels.apply"));
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // adapter is set only inside the load callback in initViews. A tap before the
                // calendar arrives therefore re-posts the incoming filter unchanged.
                if (adapter != null) {
                    EventBus.getDefault().post(new EventFilterSelection(adapter.getSelectedCategories(), adapter.getSelectedLocations()));
                } else {
                    EventBus.getDefault().post(new EventFilterSelection(filteredCategories, filteredLocations));
                }
            }
        });
        FloatingActionButton clear = getView().findViewById(R.id.filter_btn);
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap before the adapter exists does nothing.
                if (adapter != null) {
                    adapter.applyFilter();
                }
            }
        });
    }

    @Override
    protected void initViews() {
        eventsService.load(new GuardedDispatcher<CalendarIndex>(this) {
            @Override
            protected void onDispatch(boolean isOnline, CalendarIndex events) {
                // The adapter is seeded with the incoming filter lists. The unwrapped adapter is
                // handed to StickyHeaderDecoration for the headers, while the RecyclerView itself
                // holds the wrapped one.
                adapter = new EventFilterAdapter(Objects.requireNonNull(getActivity()), events, getLevel(), filteredCategories, filteredLocations);
                RecyclerView list = getView().findViewById(R.id.list);
                list.setLayoutManager(new LinearLayoutManager(getActivity()));
                list.setHasFixedSize(true);
                list.setAdapter(wrapAdapter(adapter));
                list.addItemDecoration(new StickyHeaderDecoration(adapter));
                hideProgressWheel();
            }
        });
    }

    @Override
    public void refresh() {
        ThemeStyler themer = getThemer();
        RelativeLayout background = getView().findViewById(R.id.background);
        themer.applyGradientBackground(background);
        FloatingActionButton clear = getView().findViewById(R.id.filter_btn);
        clear.setColorNormal(themer.getAccentColor());
        // The clear icon is tinted with the tertiary text color and drawn over the accent fill set
        // on the line above.
        clear.setIconDrawable(new BitmapDrawable(getResources(), ImageUtils.getTintedBitmap(getActivity(), R.drawable.floating_clear_filter, themer.getTertiaryTextColor())));
        themer.applyAccentButtonStyle(Arrays.asList((Button) getView().findViewById(R.id.apply)));
    }
}
