/*
 * Shows one job report as a scrollable spreadsheet-style table for a single chosen date, with a
 * calendar overlay for picking that date. onCreate reads the feature id and either a report as
 * JSON or a report id from the fragment arguments; initViews then resolves the report, loading it
 * from the job configuration when only the id was given. populateTable fetches the page for
 * selectedDate and splits it into a corner label, column headers, row headers and cell rows for
 * the table adapter. Calendar taps only stage a pendingDate, which Apply commits; the arrow
 * buttons move selectedDate by one day and reload.
 */
package io.aida.plato.activities.workforce.reports.excel;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.evrencoskun.tableview.TableView;
import com.evrencoskun.tableview.adapter.AbstractTableAdapter;
import com.evrencoskun.tableview.listener.ITableViewListener;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener;
import com.thoughtworks.live2018.R;

import com.easyandroidanimations.library.FadeInAnimation;
import com.easyandroidanimations.library.FadeOutAnimation;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.components.events.ComponentEvent;
import io.aida.plato.feature.Callback;
import io.aida.plato.feature.JobConfigFeature;
import io.aida.plato.feature.JobReportsFeed;
import io.aida.plato.models.JobReport;
import io.aida.plato.models.Label;
import io.aida.plato.models.JobReportList;
import io.aida.plato.models.PageList;
import io.aida.plato.models.JobSections;
import io.aida.plato.models.Section3;
import io.aida.plato.models.JobSettings;
import io.aida.plato.models.User;
import io.aida.plato.base.BaseFragment;
import io.aida.plato.util.AccessGuard;
import io.aida.plato.util.ImageUtils;
import io.aida.plato.util.Refreshable;
import io.aida.plato.util.StringUtils;
import io.aida.plato.util.ToastUtil;
import io.aida.plato.util.json.JsonHelper;
import io.aida.plato.util.json.JsonObjectBuilder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public final class JobReportExcelFragment extends BaseFragment {
   private JobReportExcelTableAdapter tableAdapter;
   /**
    * The feed behind the latest request. populateTable replaces it on every call, so a reply is
    * drawn only while this still points at the feed that made the request.
    */
   private JobReportsFeed reportFetcher;
   private Button applyButton;
   private Button cancelButton;
   /**
    * The report to show. It is set in onCreate from the "job_report" argument, or later by
    * fetchJobReport when only "job_report_id" was given.
    */
   private JobReport jobReport;
   private String jobReportId;
   /**
    * Only ever cleared, by clearCache, and only when it is non-null.
    */
   private HashMap resultsCache;
   private String featureId;
   private View calendarContainer;
   private MaterialCalendarView calendar;
   private ImageView nextMonthButton;
   private ImageView prevMonthButton;
   private TextView monthText;
   private View monthContainer;
   private LinearLayout tableViewContainer;
   private View mask;
   private SimpleDateFormat dateFormat;
   /**
    * The date whose report is on screen. fetchJobReport resets it to now, and Apply and the arrow
    * buttons change it.
    */
   private Date selectedDate = new Date();
   /**
    * The date last touched in the calendar. It takes effect only when Apply copies it into
    * selectedDate. Cancel leaves it as it is, so a later Apply still uses it.
    */
   private Date pendingDate = new Date();

   @Override
   public void onDestroyView() {
      super.onDestroyView();
      // Empties the results cache when the view goes away.
      this.clearCache();
   }

   /**
    * Redraws the table for selectedDate. It uses views bound in loadData, so it must not run
    * before that.
    */
   private final void populateTable() {
      // Removes the old table at once, so stale rows are not shown while the new fetch is pending.
      this.tableViewContainer.removeAllViews();
      this.calendar.setSelectedDate(this.selectedDate);
      this.calendar.setCurrentDate(this.selectedDate);
      this.monthText.setText(this.dateFormat.format(this.selectedDate));
      // The fetch runs only if AccessGuard allows it for this organisation level; otherwise the
      // container simply stays empty.
      AccessGuard.runIfAllowedOnly(this.getActivity(), this.getLevel(), new Refreshable() {
         @Override
         public final void refresh() {
            FragmentActivity activity = JobReportExcelFragment.this.getActivity();
            String featureId = JobReportExcelFragment.this.featureId;
            OrganisationLevel level = JobReportExcelFragment.this.getLevel();
            // A fresh feed for each call, stored on the fragment so the success callback can tell
            // whether a newer request has taken over.
            JobReportExcelFragment.this.reportFetcher = new JobReportsFeed(activity, featureId, level);
            final JobReportsFeed fetcher = JobReportExcelFragment.this.reportFetcher;
            Date date = JobReportExcelFragment.this.selectedDate;
            JobReport report = JobReportExcelFragment.this.jobReport;
            fetcher.fetchReport(date, report, new Callback<PageList>() {
               @Override
               public void onFailure(List<String> errors) {
                  ToastUtil.showToast(JobReportExcelFragment.this.getActivity(), "Report fetch failed");
               }

               @Override
               public void onSuccess(PageList data) {
                  // Drops the result if the fragment is detached, or if a later populateTable call
                  // has since replaced reportFetcher. Rapid day changes therefore show only the
                  // last requested date.
                  if (JobReportExcelFragment.this.isAttached() && JobReportExcelFragment.this.reportFetcher == fetcher) {
                     JobReportExcelFragment.this.tableViewContainer.removeAllViews();
                     // Inflates the table layout into the container and takes the TableView found
                     // by id content_container.
                     TableView tableView = (TableView) LayoutInflater.from(JobReportExcelFragment.this.getActivity())
                           .inflate(R.layout.job_report_excel_table_view, JobReportExcelFragment.this.tableViewContainer)
                           .findViewById(R.id.content_container);
                     List rowHeaders;
                     List cells;
                     Label jobReportColumn;
                     List columnHeaders;
                     if (!data.isEmpty()) {
                        rowHeaders = new ArrayList<>();
                        cells = new ArrayList<>();
                        List<Label> columns = data.getColumns();
                        // Column 0 labels the row-header column and goes to the adapter
                        // separately. The remaining columns become the column headers; for
                        // example, 4 columns give 1 corner label and 3 headers.
                        jobReportColumn = columns.get(0);
                        columnHeaders = columns.subList(1, columns.size());
                        int cellHeaderCount = 0;
                        // Flattens each row's sections into one list of labels. The first label
                        // becomes the row header and the rest become that row's cells.
                        for (JobSections reportRow : data.getRows()) {
                           ArrayList row = new ArrayList<>();
                           Iterator<Section3> iterator = reportRow.getSections().iterator();
                           // Reset for every row, so after the loop this holds the cell count of
                           // the last data row only.
                           cellHeaderCount = 0;
                           boolean isFirst = true;
                           while (iterator.hasNext()) {
                              for (Label column : iterator.next().getColumns()) {
                                 // The first column of each row is shown as its row header
                                 if (isFirst) {
                                    rowHeaders.add(column);
                                    isFirst = false;
                                    continue;
                                 }
                                 row.add(column);
                                 cellHeaderCount++;
                              }
                           }
                           cells.add(row);
                        }

                        // The optional summary row is flattened the same way and added as a final
                        // table row.
                        JobSections summaryRow = data.getSummaryRow();
                        if (summaryRow != null) {
                           List summaryCells = new ArrayList<>();
                           Iterator<Section3> sections = summaryRow.getSections().iterator();
                           while (sections.hasNext()) {
                              summaryCells.addAll(sections.next().getColumns());
                           }

                           if (!summaryCells.isEmpty()) {
                              rowHeaders.add(summaryCells.get(0));
                              // This is a view of summaryCells, so adding padding to it grows the
                              // backing list too.
                              List cellGroup = summaryCells.subList(1, summaryCells.size());
                              // Pad or trim the summary cells to the width of the data rows
                              if (cellGroup.size() < cellHeaderCount) {
                                 int i = 0;

                                 for (int missing = cellHeaderCount - cellGroup.size(); i < missing; ++i) {
                                    // A padding cell is a Label built from JSON whose name and
                                    // value are both empty strings.
                                    JsonObjectBuilder builder = new JsonObjectBuilder();
                                    builder.putString("name", "");
                                    builder.putString("value", "");
                                    JSONObject json = builder.getJson();
                                    cellGroup.add(new Label(json));
                                 }
                              } else if (cellGroup.size() > cellHeaderCount) {
                                 cellGroup = cellGroup.subList(0, cellHeaderCount);
                              }

                              cells.add(cellGroup);
                           }
                        }
                     } else {
                        // An empty page passes null headers, cells and corner label to the
                        // adapter.
                        rowHeaders = null;
                        cells = null;
                        columnHeaders = null;
                        jobReportColumn = null;
                     }

                     FragmentActivity activity = JobReportExcelFragment.this.getActivity();
                     OrganisationLevel level = JobReportExcelFragment.this.getLevel();
                     // A new adapter for each result, built with the column-0 label as the corner.
                     // It is set on the view before the data is given to it.
                     JobReportExcelFragment.this.tableAdapter = new JobReportExcelTableAdapter(activity, level, jobReportColumn);
                     tableView.setAdapter(JobReportExcelFragment.this.tableAdapter);
                     AbstractTableAdapter adapter = JobReportExcelFragment.this.tableAdapter;
                     adapter.setAllItems(columnHeaders, rowHeaders, cells);
                     // Final aliases so the listener below can reach this result's lists.
                     final List cellsCopy = cells;
                     final List columnHeadersCopy = columnHeaders;
                     final List rowHeadersCopy = rowHeaders;
                     tableView.setTableViewListener(new ITableViewListener() {
                        @Override
                        public void onColumnHeaderClicked(RecyclerView.ViewHolder columnHeaderView, int column) {
                        }

                        @Override
                        public void onColumnHeaderLongPressed(RecyclerView.ViewHolder columnHeaderView, int column) {
                           // A long press on a column header shows that header's name. The index
                           // runs over the headers without column 0.
                           Label label = (Label) columnHeadersCopy.get(column);
                           ToastUtil.showAlertToast(JobReportExcelFragment.this.getActivity(), label.getName());
                        }

                        @Override
                        public void onRowHeaderClicked(RecyclerView.ViewHolder rowHeaderView, int row) {
                        }

                        @Override
                        public void onRowHeaderLongPressed(RecyclerView.ViewHolder rowHeaderView, int row) {
                           // A long press on a row header shows its display value under the report
                           // settings. The summary row, when present, is the last index.
                           Label label = (Label) rowHeadersCopy.get(row);
                           ToastUtil.showAlertToast(JobReportExcelFragment.this.getActivity(), label.getDisplayValue(JobReportExcelFragment.this.getReportSettings()));
                        }

                        @Override
                        public void onCellClicked(RecyclerView.ViewHolder cellView, int column, int row) {
                        }

                        @Override
                        public void onCellLongPressed(RecyclerView.ViewHolder cellView, int column, int row) {
                           // A long press on a cell looks up the row first and then the column,
                           // and shows that label's display value.
                           Label label = (Label) ((List) cellsCopy.get(row)).get(column);
                           ToastUtil.showAlertToast(JobReportExcelFragment.this.getActivity(), label.getDisplayValue(JobReportExcelFragment.this.getReportSettings()));
                        }
                     });
                  }
               }
            });
         }
      });
   }

   @Override
   public void setupViews() {
      // Choosing a date only stages it; the table does not change until Apply.
      this.calendar.setOnDateChangedListener(new OnDateSelectedListener() {
         @Override
         public final void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected) {
            JobReportExcelFragment.this.pendingDate = date.getDate();
         }
      });
      // Paging the calendar also stages the date of the newly shown month.
      this.calendar.setOnMonthChangedListener(new OnMonthChangedListener() {
         @Override
         public final void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {
            JobReportExcelFragment.this.pendingDate = date.getDate();
         }
      });
      this.applyButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View it) {
            // Commits the staged date, hides the overlay and mask, and reloads the table.
            JobReportExcelFragment.this.selectedDate = JobReportExcelFragment.this.pendingDate;
            FadeOutAnimation animation = new FadeOutAnimation(JobReportExcelFragment.this.calendarContainer);
            animation.setDuration(150L);
            animation.animate();
            JobReportExcelFragment.this.populateTable();
            JobReportExcelFragment.this.mask.setVisibility(View.GONE);
         }
      });
      // Hides the overlay without touching selectedDate, so the table stays as it is.
      this.cancelButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View it) {
            FadeOutAnimation animation = new FadeOutAnimation(JobReportExcelFragment.this.calendarContainer);
            animation.setDuration(150L);
            animation.animate();
            JobReportExcelFragment.this.mask.setVisibility(View.GONE);
         }
      });
      this.monthText.setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View it) {
            // Tapping the date text shows the calendar overlay, with the mask behind it.
            FadeInAnimation animation = new FadeInAnimation(JobReportExcelFragment.this.calendarContainer);
            animation.setDuration(150L);
            animation.animate();
            JobReportExcelFragment.this.mask.setVisibility(View.VISIBLE);
         }
      });
      this.prevMonthButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View it) {
            CalendarDay from = CalendarDay.from(JobReportExcelFragment.this.selectedDate);
            Calendar cal = from.getCalendar();
            // Field 5 is Calendar.DATE, so this steps back by exactly one day, not a month; for
            // example, the 1st moves to the last day of the previous month.
            cal.add(5, -1);
            JobReportExcelFragment.this.selectedDate = CalendarDay.from(cal).getDate();
            JobReportExcelFragment.this.populateTable();
         }
      });
      this.nextMonthButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View it) {
            CalendarDay from = CalendarDay.from(JobReportExcelFragment.this.selectedDate);
            Calendar cal = from.getCalendar();
            // Steps forward one day by the same means, rolling over month and year ends.
            cal.add(5, 1);
            JobReportExcelFragment.this.selectedDate = CalendarDay.from(cal).getDate();
            JobReportExcelFragment.this.populateTable();
         }
      });
   }

   /**
    * Works out which report to show and then draws it. Every entry resets the date to today.
    */
   private final void fetchJobReport() {
      this.selectedDate = new Date();
      if (this.jobReport == null && this.jobReportId != null) {
         // No report was passed in, so look up the one asked for among those available to the user
         this.getUserService().getUser();
         FragmentActivity activity = this.getActivity();
         String featureId = this.featureId;
         OrganisationLevel level = this.getLevel();
         // Loads the job settings and searches the reports visible to the current user for the
         // requested id. If none match, or the load fails, no table is drawn.
         new JobConfigFeature(activity, featureId, level).load(new Callback<JobSettings>() {
            @Override
            public void onSuccess(JobSettings data) {
               if (JobReportExcelFragment.this.isAttached()) {
                  User user = JobReportExcelFragment.this.getUserService().getUser();
                  JobReportList jobReports = data.getJobReports();
                  ArrayList reports = jobReports.getReportsFor(user);
                  for (Object report : reports) {
                     // Each report whose id matches triggers populateTable, so a duplicated id
                     // would fetch more than once.
                     if (JobReportExcelFragment.this.jobReportId.equals(((JobReport) report).getId())) {
                        JobReportExcelFragment.this.jobReport = (JobReport) report;
                        JobReportExcelFragment.this.populateTable();
                     }
                  }
               }
            }

            @Override
            public void onFailure(List<String> errors) {
            }
         });
      } else {
         // Either the report came in through the arguments, or there is neither a report nor an
         // id. In the second case populateTable runs with a null report.
         this.populateTable();
      }
   }

   @Override
   protected void initViews() {
      this.fetchJobReport();
      // The progress wheel is hidden straight away; the report loads without a spinner.
      this.hideProgressWheel();
   }

   @Override
   public void refresh() {
      // Applies theme colours to the month bar, the calendar overlay and its buttons.
      this.getThemer().applyCardBackground(this.monthContainer);
      this.monthText.setTextColor(this.getThemer().getAccentColor());
      this.calendarContainer.setBackgroundColor(this.getThemer().getWhiteColor());
      this.applyButton.setBackgroundColor(this.getThemer().getWhiteColor());
      this.cancelButton.setBackgroundColor(this.getThemer().getWhiteColor());
      this.applyButton.setTextColor(this.getThemer().getAccentColor());
      this.cancelButton.setTextColor(this.getThemer().getPrimaryTextColor());
      // The calendar selection colour is its arrow colour at 30% opacity.
      this.calendar.setSelectionColor(ImageUtils.adjustAlpha(this.calendar.getArrowColor(), 0.3F));
      // The arrow icons are tinted with the primary text colour so they match the theme.
      this.prevMonthButton.setImageBitmap(ImageUtils.createTintedBitmap(this.getActivity(), R.drawable.previous_black, this.getThemer().getPrimaryTextColor()));
      this.nextMonthButton.setImageBitmap(ImageUtils.createTintedBitmap(this.getActivity(), R.drawable.next_black, this.getThemer().getPrimaryTextColor()));
   }

   @Override
   public void loadData() {
      // Binds every view field; all the listeners, theming and populateTable depend on these.
      this.tableViewContainer = (LinearLayout) this.getView().findViewById(R.id.table_view_container);
      this.getThemer().applyGradientBackground(this.getView());
      this.mask = this.getView().findViewById(R.id.mask);
      this.monthContainer = this.getView().findViewById(R.id.month_container);
      this.monthText = (TextView) this.getView().findViewById(R.id.month_text);
      this.calendar = (MaterialCalendarView) this.getView().findViewById(R.id.calendar);
      this.calendarContainer = this.getView().findViewById(R.id.calendar_container);
      this.cancelButton = (Button) this.getView().findViewById(R.id.calendar_cancel);
      this.applyButton = (Button) this.getView().findViewById(R.id.calendar_apply);
      this.prevMonthButton = (ImageView) this.getView().findViewById(R.id.prev_month);
      this.nextMonthButton = (ImageView) this.getView().findViewById(R.id.next_month);
   }

   @Override
   protected int getLayoutId() {
      return R.layout.job_report_excel;
   }

   @Override
   public void onRefresh(ComponentEvent event) {
      // A refresh event only calls onProgressHidden, which does nothing here, so no reload
      // happens.
      this.onProgressHidden();
   }

   @Override
   public void onProgressHidden() {
   }

   @Override
   public void clearCache() {
      // Clears the cache only when one exists.
      HashMap cache = this.resultsCache;
      if (cache != null) {
         cache.clear();
      }
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Expects arguments to be set; feature_id is needed by every fetch.
      Bundle arguments = this.getArguments();
      this.featureId = arguments.getString("feature_id");
      // Formats the month text as day, short month name and year, joined by " - ".
      this.dateFormat = new SimpleDateFormat("dd - MMM - y");
      String specJobReportJson = arguments.getString("job_report");
      this.jobReportId = arguments.getString("job_report_id");
      // A non-empty "job_report" JSON is parsed into a JobReport. That report then wins over
      // job_report_id in fetchJobReport.
      if (StringUtils.isNotEmpty(specJobReportJson)) {
         JsonHelper jsonHelper = JsonHelper.INSTANCE;
         JSONObject json = jsonHelper.parseJsonObject(specJobReportJson);
         this.jobReport = new JobReport(json);
      }
   }
}
