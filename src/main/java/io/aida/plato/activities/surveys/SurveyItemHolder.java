/*
 * Shows one Survey2 as a card. bind fills the title, a relative time from PrettyTime in the
 * level's locale, and a status line for a closed or completed survey, and fades closed surveys.
 * The holder keeps the bound survey so its click listener can start the survey's feature intent
 * through FragmentFactory. setHeading lasts only until the next bind, which hides the heading
 * again. The theme is applied once in the constructor and again whenever applyTheme is called.
 */
package io.aida.plato.activities.surveys;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.thoughtworks.live2018.R;

import io.aida.plato.AppConfig;
import io.aida.plato.OrganisationLevel;
import io.aida.plato.base.BaseViewHolder;
import io.aida.plato.base.LocalizedStrings;
import io.aida.plato.base.ThemeStyler;
import io.aida.plato.components.fragments.FragmentFactory;
import io.aida.plato.feature.SurveyRepository;
import io.aida.plato.models.Survey2;
import io.aida.plato.models.SurveyResponse;
import io.aida.plato.util.AccessGuard;
import io.aida.plato.util.ImageUtils;
import io.aida.plato.util.Refreshable;

import java.util.ArrayList;
import java.util.Arrays;

import org.ocpsoft.prettytime.PrettyTime;

/**
 * A survey card (surveys_item): title, time, and whether the user completed it; a tap opens the survey.
 */
public final class SurveyItemHolder extends BaseViewHolder {

    private final Context context;
    private final OrganisationLevel level;
    private final String featureId;
    /**
     * Used only to read the stored response that tells whether the user completed the survey.
     */
    private final SurveyRepository repository;
    private final ThemeStyler themer;
    private final LocalizedStrings localiser;
    private final PrettyTime prettyTime;

    private final LinearLayout container;
    private final ImageView image;
    private final TextView time;
    private final TextView heading;
    private final TextView status;
    private final TextView title;

    private Survey2 survey;

    public SurveyItemHolder(View itemView, Context context, OrganisationLevel level, String featureId,
                            SurveyRepository repository, ThemeStyler themer, LocalizedStrings localiser) {
        super(itemView);
        this.context = context;
        this.level = level;
        this.featureId = featureId;
        this.repository = repository;
        this.themer = themer;
        this.localiser = localiser;
        this.container = (LinearLayout) itemView.findViewById(R.id.container);
        this.image = (ImageView) itemView.findViewById(R.id.image);
        this.time = (TextView) itemView.findViewById(R.id.time);
        this.heading = (TextView) itemView.findViewById(R.id.heading);
        this.status = (TextView) itemView.findViewById(R.id.status);
        this.title = (TextView) itemView.findViewById(R.id.title);
        // Each holder has its own PrettyTime set to the level's locale, so relative times come out
        // in that language.
        this.prettyTime = new PrettyTime();
        this.prettyTime.setLocale(AppConfig.resolveLocale(context, level));
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on a holder that was never bound does nothing.
                if (survey != null) {
                    SurveyItemHolder.this.context.startActivity(FragmentFactory.instance.createFeatureIntentForType(
                            SurveyItemHolder.this.context, SurveyItemHolder.this.level, SurveyItemHolder.this.featureId,
                            survey.getId(), "Surveys"));
                }
            }
        });
        applyTheme();
    }

    public void applyTheme() {
        // The four text views take the card's text style; the second, empty list is passed as a
        // raw ArrayList.
        themer.applyCardStyle(container, Arrays.asList(title, time, status, heading), new ArrayList());
        image.setImageBitmap(ImageUtils.getTintedBitmap(context, R.drawable.polls, themer.getPrimaryTextColor()));
        heading.setBackgroundColor(themer.getClearColor());
    }

    public final void hideTime() {
        // INVISIBLE keeps the time's space in the layout, so the card does not shrink.
        time.setVisibility(View.INVISIBLE);
    }

    public final void setHeading(String text) {
        heading.setVisibility(View.VISIBLE);
        heading.setText(text);
    }

    public final void bind(final Survey2 survey) {
        this.survey = survey;
        // The heading and status are reset on every bind, so a recycled holder does not keep a
        // heading or label from the survey it showed before.
        heading.setVisibility(View.GONE);
        title.setText(survey.getTitle());
        // A survey with no time shows an empty time text.
        time.setText(survey.getTime() == null ? "" : prettyTime.format(survey.getTime()));
        status.setVisibility(View.GONE);
        if (survey.isClosed()) {
            status.setVisibility(View.VISIBLE);
            status.setText(localiser.getString("surveys.labels.closed"));
        }
        // The block given to AccessGuard.runIfAllowedOnly reads the stored response. For a
        // completed survey it shows the completed label, which takes the place of the closed label
        // when both apply.
        AccessGuard.runIfAllowedOnly(context, level, new Refreshable() {
            @Override
            public void refresh() {
                SurveyResponse response = repository.getSurveyOrEmpty(survey.getId());
                // Boolean.TRUE.equals treats a null complete flag as not complete.
                if (response != null && Boolean.TRUE.equals(response.getComplete())) {
                    status.setVisibility(View.VISIBLE);
                    status.setText(localiser.getString("surveys.labels.completed"));
                }
            }
        });
        // Closed surveys are drawn at 80% opacity. The alpha is set on every bind, so a recycled
        // card returns to full opacity.
        container.setAlpha(survey.isClosed() ? 0.8f : 1f);
    }
}
