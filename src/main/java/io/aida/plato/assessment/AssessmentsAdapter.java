/*
 * Binds a filterable, sorted list of assessments to recycler rows inflated from assessments_item.
 * The constructor builds the inflater, theme styler, localized strings and answers service once.
 * Every view holder then receives these same instances along with the context, level and feature
 * id.
 */
package io.aida.plato.assessment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.thoughtworks.live2018.R;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.base.LocalizedStrings;
import io.aida.plato.base.ThemeStyler;
import io.aida.plato.components.likes.FilterableSortedAdapter;
import io.aida.plato.components.likes.ItemListener;
import io.aida.plato.feature.AssessmentAnswersService;
import io.aida.plato.models.Assessment;
import io.aida.plato.models.UnitList;

public final class AssessmentsAdapter extends FilterableSortedAdapter<Assessment, AssessmentViewHolder> {

    private final Context context;
    private final LayoutInflater inflater;
    private final ThemeStyler presenter;
    private final LocalizedStrings helper;
    /**
     * A single answers service, scoped to this feature and level, is shared by all rows.
     */
    private final AssessmentAnswersService store;
    private final String featureId;
    private final OrganisationLevel level;

    public AssessmentsAdapter(Context context,
                              UnitList assessments,
                              ItemListener listener,
                              View layout,
                              OrganisationLevel level,
                              String featureId) {
        super(context, level, assessments, listener, layout);
        this.context = context;
        this.level = level;
        this.featureId = featureId;
        inflater = LayoutInflater.from(this.context);
        presenter = new ThemeStyler(this.context, this.level);
        helper  = new LocalizedStrings(this.context, this.level);
        store = new AssessmentAnswersService(this.context, this.featureId, this.level);
    }

    @Override
    public void onBindViewHolder(AssessmentViewHolder holder, int position) {
        // Positions index the filtered list, not the full assessment list, so they shift whenever
        // the filter changes.
        Assessment assessment = filtered().get(position);
        holder.bindAssessment(assessment);
    }

    @Override
    public AssessmentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false leaves attaching the row to the recycler, while the parent still supplies
        // layout parameters.
        View itemView = inflater.inflate(R.layout.assessments_item, parent, false);
        return new AssessmentViewHolder(
                itemView,
                this.context,
                this.level,
                this.featureId,
                this.store,
                this.presenter,
                this.helper
        );
    }

}
