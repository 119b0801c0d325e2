/*
 * Loads job report definitions as a StageList from the job_reports path, and fetches one report's
 * pages for a chosen day. fetchReport builds the report's item url from its id, appends the day as
 * a date query, and returns the response parsed as a JSON array inside a PageList, or null on
 * error. The url suffix is overridden to be empty.
 */
package io.aida.plato.feature;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.content.base.DataLoader;
import io.aida.plato.models.Invitation;
import io.aida.plato.models.PageList;
import io.aida.plato.models.StageList;
import io.aida.plato.models.User;
import io.aida.plato.repository.JobStatesDefaultRepository;
import io.aida.plato.util.LevelResponseHandler;
import io.aida.plato.util.RequestFactory;
import io.aida.plato.util.json.JsonHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class JobReportsFeed extends DataLoader<StageList> {
    public JobReportsFeed(Context context, String featureId, OrganisationLevel organisationLevel) {
        super(context, featureId, organisationLevel, new JobStatesDefaultRepository(context, featureId, organisationLevel));
    }

    @Override
    protected String getPath() {
        return "job_reports";
    }

    public final void fetchReport(Date date, Invitation jobReport, final ResultCallback<PageList> callback) {
        User user = getSession().getUser();
        // The day is written as a two-digit day, a two-digit month and a four-digit year,
        // separated by slashes, in the default time zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
        StringBuilder sb = new StringBuilder();
        sb.append(jobReport.getId());
        sb.append("/report");
        // For report id r9 the item path is r9/report.
        String reportPath = sb.toString();
        StringBuilder sb3 = new StringBuilder();
        sb3.append(getItemUrl(reportPath));
        // The date is joined with & rather than ?, directly after the item url.
        sb3.append("&date=");
        sb3.append(simpleDateFormat.format(date));
        RequestFactory.create(getContext().getApplicationContext(), getLevel(), user).fetch(sb3.toString()).asString().withResponse().setCallback(new LevelResponseHandler(getLevel()) {
            @Override
            protected void onError(int code, String message) {
                // Errors reach the caller only as a null page list.
                callback.onResult(null);
            }

            @Override
            protected void onSuccess(String result) {
                callback.onResult(new PageList(JsonHelper.INSTANCE.parseJsonArray(result)));
            }
        });
    }

    @Override
    protected String getUrlSuffix() {
        return "";
    }
}
