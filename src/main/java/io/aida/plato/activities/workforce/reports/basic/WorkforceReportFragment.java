/*
 * Shows one job report as a list for a single chosen day, with a calendar overlay for picking the
 * day and arrow buttons for stepping it. onCreate reads the feature id, the report id and
 * optionally the report itself as JSON from the arguments, and takes the job settings already held
 * by JobConfigFeature. loadReport resolves the report (directly, or by id from the user's
 * permitted reports) and hands over to bindReport. bindReport syncs the calendar and label with
 * selectedDate and fetches that day's pages through a fresh JobReportsFeed. The calendar only
 * edits pendingDate; selectedDate changes on Apply or on an arrow tap, and each change calls
 * bindReport again.
 */
package io.aida.plato.activities.workforce.reports.basic;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.easyandroidanimations.library.FadeInAnimation;
import com.easyandroidanimations.library.FadeOutAnimation;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateChangedListener;
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener;
import com.thoughtworks.live2018.R;

import io.aida.plato.base.BaseFragment;
import io.aida.plato.components.events.ComponentEvent;
import io.aida.plato.feature.Callback;
import io.aida.plato.feature.JobConfigFeature;
import io.aida.plato.feature.JobReportsFeed;
import io.aida.plato.models.JobSettings;
import io.aida.plato.models.Invitation;
import io.aida.plato.models.PageList;
import io.aida.plato.models.PermissionList;
import io.aida.plato.models.User;
import io.aida.plato.util.AccessGuard;
import io.aida.plato.util.ImageUtils;
import io.aida.plato.util.Refreshable;
import io.aida.plato.util.StringUtils;
import io.aida.plato.util.ToastUtil;
import io.aida.plato.util.json.JsonHelper;
import io.aida.plato.recyclerview.RecyclerViewUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.json.JSONObject;

public final class WorkforceReportFragment
  extends BaseFragment
{
  private SimpleDateFormat dateFormat;
  private ReportAdapter adapter;
  private View mask;
  private View calendarContainer;
  private View monthContainer;
  private TextView monthText;
  private ImageView prevMonthButton;
  private ImageView nextMonthButton;
  private MaterialCalendarView calendarView;
  private Button calendarCancelButton;
  private Button calendarApplyButton;
  private RecyclerView recyclerView;
  private LinearLayoutManager layoutManager;
  private String featureId;
  
  /**
   * Replaced on every fetch; the success callback compares against it so only the newest request
   * may fill the list.
   */
  private JobReportsFeed reportLoader;
  private String jobReportId;
  private JobSettings featureData;
  private Date selectedDate = new Date();
  /**
   * Holds the day picked in the calendar until Apply copies it into selectedDate; Cancel leaves it
   * as is, so a later Apply still uses it.
   */
  private Date pendingDate = new Date();

  private io.aida.plato.models.Invitation jobReport;
  private HashMap viewCache;

  @Override
  protected void initViews()
  {
    // The progress wheel is hidden as soon as loadReport returns, without waiting for either fetch
    // callback.
    loadReport();
    hideProgressWheel();
  }

  private void loadReport()
  {
    // Every load starts from the current day, whatever day was chosen before.
    selectedDate=new Date();
    // When the report came as JSON it is used directly; otherwise it must be found by id in the
    // job settings before anything is shown.
    if (jobReport == null && jobReportId != null)
    {
      getDataStore().getCurrentUser();
      FragmentActivity activity = Objects.requireNonNull(getActivity());
      String featureIdValue = Objects.requireNonNull(featureId);
      new JobConfigFeature(activity, featureIdValue, getLevel()).fetchJobSettings(new Callback<JobSettings>()
      {
        @Override
        public void onSuccess(JobSettings data)
        {
          if (isAttached()) {
            User user = getDataStore().getCurrentUser();
            PermissionList jobReports = data.getJobReports();
            // The job report asked for is shown, if it is visible to the current user
            List allowedJobs = jobReports.filterByUser(Objects.requireNonNull(user));
            for (Object allowedJob : allowedJobs) {
              // If no permitted report has a matching id, jobReport stays null and bindReport is
              // never reached, so the list stays empty.
              if (jobReportId.equals(((Invitation) allowedJob).getId())) {
                jobReport = (Invitation) allowedJob;

                bindReport();
              }
            }
          }
        }

        @Override
        public void onError(List<String> errors) {
        }
      });
    }
    else
    {
      bindReport();
    }

  }

  /**
   * Called on first load, on Apply and on each arrow tap; each call starts a new fetch for
   * selectedDate.
   */
  private void bindReport()
  {
    // Both the selection and the displayed month are set, so the calendar opens on the month of
    // the selected day.
    calendarView.setSelectedDate(selectedDate);
    calendarView.setCurrentDate(selectedDate);
    monthText.setText(dateFormat.format(selectedDate));
    // The fetch is wrapped in a Refreshable handed to AccessGuard with this fragment's level, so
    // whether it runs is decided there.
    AccessGuard.runIfAllowedOnly(getActivity(), getLevel(), new Refreshable()
{
      @Override
      public final void refresh()
  {
    final WorkforceReportFragment fragment=WorkforceReportFragment.this;
    FragmentActivity activity = Objects.requireNonNull(fragment.getActivity());
    // A new loader per call lets the check in onSuccess tell this request apart from later ones.
    fragment.reportLoader = new JobReportsFeed(activity, Objects.requireNonNull(featureId), getLevel());
      final JobReportsFeed loader = Objects.requireNonNull(reportLoader);
      Date date = selectedDate;
      Invitation report = Objects.requireNonNull(jobReport);
        loader.fetchReport(date, report, new Callback<PageList>() {
          @Override
          public void onError(List<String> error) {
            // On failure only a toast appears; the list keeps whatever it showed before.
            ToastUtil.showToast(getActivity(), "Report fetch failed");
          }

          @Override
          public void onSuccess(PageList data) {
            // Drops stale answers: if the user taps next twice quickly, two loaders exist and
            // reportLoader points at the second, so a late reply from the first is ignored.
            if (isAttached() && fragment.reportLoader == loader){
              fragment.layoutManager = new LinearLayoutManager(fragment.getActivity());
              FragmentActivity currentActivity = Objects.requireNonNull(fragment.getActivity());
              Invitation currentReport = Objects.requireNonNull(fragment.jobReport);
              String currentFeatureId = Objects.requireNonNull(fragment.featureId);
              // requireNonNull throws here if onCreate found no cached job settings.
              JobSettings settings = Objects.requireNonNull(fragment.featureData);

              // A new adapter and layout manager are built per response, so the list is replaced
              // rather than appended to.
              fragment.adapter = new ReportAdapter(currentActivity, data, currentReport, getLevel(), currentFeatureId, settings);
              fragment.recyclerView.setLayoutManager(fragment.layoutManager);
              fragment.recyclerView.setHasFixedSize(true);
              fragment.recyclerView.setAdapter(fragment.wrapAdapter(Objects.requireNonNull(fragment.adapter)));
            }
          }
        });
  }
});
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    Bundle args = getArguments();

      this.featureId = args.getString("feature_id");


      // Label format: a two-digit day, the month abbreviated in the default locale and the year,
      // separated by " - ".
      this.dateFormat= new SimpleDateFormat("dd - MMM - y");
      String invitationJson = args.getString("job_report");
      this.jobReportId = args.getString("job_report_id");

      JobConfigFeature jobFeature;
      jobFeature= new JobConfigFeature(Objects.requireNonNull(getActivity()), Objects.requireNonNull(this.featureId), getLevel());
      // Read synchronously from what JobConfigFeature already holds; this is what the adapter
      // later receives.
      this.featureData = jobFeature.getJobSettings();

      // A non-empty JSON argument makes the id lookup in loadReport unnecessary.
      if (StringUtils.isNotEmpty(invitationJson)) {
        JsonHelper jsonHelper = JsonHelper.INSTANCE;
        JSONObject json = jsonHelper.parseJsonObject(invitationJson);
        jobReport = new Invitation(json);
      }
    }


  @Override
  public void loadData() {
    recyclerView = (RecyclerView) getView().findViewById(R.id.list);
    getThemer().applyGradientBackground(getView());
    mask = getView().findViewById(R.id.mask);
    monthContainer = getView().findViewById(R.id.month_container);
    monthText = (TextView) getView().findViewById(R.id.month_text);
    calendarView = (MaterialCalendarView) getView().findViewById(R.id.calendar);
    calendarContainer = getView().findViewById(R.id.calendar_container);
    calendarCancelButton =(Button) getView().findViewById(R.id.calendar_cancel);
    calendarApplyButton = (Button) getView().findViewById(R.id.calendar_apply);
    prevMonthButton = (ImageView) getView().findViewById(R.id.prev_month);
    nextMonthButton = (ImageView) getView().findViewById(R.id.next_month);

    // Views are looked up here, so bindReport and setupViews rely on this having run first.
    RecyclerViewUtils.configure(recyclerView);
  }

  @Override
  public void clearCache() {
    if (viewCache != null) viewCache.clear();
  }


  @Override
  public void refresh() {

    getThemer().applyCardBackground(this.monthContainer);
    monthText.setTextColor(getThemer().getAccentColor());
    calendarContainer.setBackgroundColor(getThemer().getWhiteColor());
    calendarApplyButton.setBackgroundColor(getThemer().getWhiteColor());
    calendarCancelButton.setBackgroundColor(getThemer().getWhiteColor());
    calendarApplyButton.setTextColor(getThemer().getAccentColor());
    calendarCancelButton.setTextColor(getThemer().getPrimaryTextColor());
    // The selection tint is the calendar's arrow colour at 30% alpha.
    calendarView.setSelectionColor(ImageUtils.withAlpha(calendarView.getArrowColor(), 0.3F));
    prevMonthButton.setImageBitmap(ImageUtils.tintedBitmap(Objects.requireNonNull(getActivity()), R.drawable.previous_black, getThemer().getPrimaryTextColor()));
    nextMonthButton.setImageBitmap(ImageUtils.tintedBitmap(Objects.requireNonNull(getActivity()), R.drawable.next_black, getThemer().getPrimaryTextColor()));
  }

  @Override
  public void setupViews() {
    // Tapping a day only records it; nothing is fetched until Apply.
    calendarView.setOnDateChangedListener(new OnDateChangedListener() {
      @Override
      public final void onDateChanged( MaterialCalendarView widget,  CalendarDay date, boolean selected) {
        WorkforceReportFragment fragment =WorkforceReportFragment.this;
        fragment.pendingDate = date.getDate();
      }
    });
    // Paging the calendar also records the date it reports, so Apply after paging uses that day
    // even with no tap.
    calendarView.setOnMonthChangedListener(new OnMonthChangedListener() {
      @Override
      public final void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {
        WorkforceReportFragment fragment=  WorkforceReportFragment.this;
        fragment.pendingDate = date.getDate();
      }
    });
    calendarApplyButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View it) {
        WorkforceReportFragment fragment=WorkforceReportFragment.this;

        // Only here does the picked day become the shown day; bindReport then refetches and
        // updates the label.
        fragment.selectedDate = fragment.pendingDate;
        FadeOutAnimation
                view=new FadeOutAnimation( calendarContainer);
        view.setDuration(150L);
        view.animate();
        bindReport();
        // The mask hidden here is the one shown with the calendar when the label is tapped.
        mask.setVisibility(View.GONE);

      }
    });
    this.calendarCancelButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View it) {
        FadeOutAnimation view =(new FadeOutAnimation( calendarContainer));
        view.setDuration(150L);
        view.animate();
        // Cancel hides the overlay and mask without touching selectedDate, so no fetch happens.
        mask.setVisibility(View.GONE);
      }
    });
    monthText.setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View it) {
        // Tapping the date label is the only way the calendar overlay and mask are shown.
        FadeInAnimation fadeIn=new FadeInAnimation( calendarContainer);
        fadeIn.setDuration(150L);
        fadeIn.animate();
        mask.setVisibility(View.VISIBLE);
      }
    });

    // The arrow buttons move the selected date one day back or forward
    prevMonthButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View it) {
        CalendarDay from = CalendarDay.from(selectedDate);
        Calendar calendar = from.getCalendar();
        // Field 5 is Calendar.DATE, so subtracting one crosses month and year ends correctly, for
        // example the 1st of March becomes the last day of February.
        calendar.add(5, -1);
        WorkforceReportFragment fragment=WorkforceReportFragment.this;
        CalendarDay day = CalendarDay.from(calendar);
        fragment.selectedDate = day.getDate();
        bindReport();
      }
    });
    this.nextMonthButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View it) {

        CalendarDay from = CalendarDay.from(selectedDate);
        Calendar calendar = from.getCalendar();
        // Adding one day to Calendar.DATE rolls over month ends, so the last day of a month
        // becomes the 1st of the next.
        calendar.add(5, 1);

        WorkforceReportFragment fragment=WorkforceReportFragment.this;
        CalendarDay day = CalendarDay.from(calendar);
        fragment.selectedDate = day.getDate();
        bindReport();
      }
    });
  }


  @Override
  public void onRefresh(ComponentEvent event) {
    // A component refresh only calls onProgressHidden, which does nothing.
    this.onProgressHidden();
  }
  @Override
  public void onProgressHidden() {

  }
  @Override
  protected int getLayoutId() {
    return R.layout.job_report;
  }
  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Empties viewCache when the view goes away; clearCache skips the call while viewCache is
    // null.
    this.clearCache();
  }
}
