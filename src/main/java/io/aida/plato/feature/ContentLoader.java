/*
 * Loads content for every section that an organisation level offers. loadSections first hands a
 * LevelInitializer to AccessGuard.runSafelyIfAllowed, then walks the organisation's features and
 * hands each feature a section task that matches its type, using the same guard call. Exceptions
 * raised inside the try are reported to Sentry instead of reaching the caller.
 */
package io.aida.plato.feature;

import android.content.Context;

import io.sentry.Sentry;
import io.aida.plato.OrganisationLevel;
import io.aida.plato.models.Feature;
import io.aida.plato.util.AccessGuard;
import kotlin.jvm.internal.Intrinsics;

/**
 * Content loader. Loads the content of every section
 * enabled for the given level.
 */

public final class ContentLoader {
    
    /**
     * Keeps no state, so each call works only from its arguments.
     */
    public ContentLoader() {
        
    }
    
    public final void loadSections(final Context context,
                                   final OrganisationLevel level) {
        // These null checks sit outside the try, so a null argument throws to the caller rather
        // than being reported to Sentry.
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(level, "level");
        try {
            // The level initializer goes to the guard before the feature loop, so it is handed
            // over ahead of every section task.
            AccessGuard.runSafelyIfAllowed(context, 
                    level, new LevelInitializer(context, level));

            // The feature list comes from a handler that the level creates for this context. Each
            // feature is tested against the type names below in order, and the first match wins.
            for (Feature feature : level.createHandler(context)
                    .getOrganisation().getFeatures()) {
                // A feature whose type matches none of these names gets no task and is skipped
                // without notice.
                if (feature.isType("Polls")) {
                    AccessGuard.runSafelyIfAllowed(context, level,
                            new PollsSectionTask(context, feature, level));
                } else if (feature.isType("Agenda")) {
                    AccessGuard.runSafelyIfAllowed(context, level,
                            new AgendaSectionTask(context, feature, level));
                } else if (feature.isType("EventCalendar")) {
                    AccessGuard.runSafelyIfAllowed(context, level,
                            new EventCalendarSectionTask(context, feature, level));
                } else if (feature.isType("Assessments")) {
                    AccessGuard.runSafelyIfAllowed(context, level,
                            new AssessmentsSectionTask(context, feature, level));
                }else if (feature.isType("Surveys")) {
                    // Surveys is the only type given two tasks in one guard call: the survey store
                    // load and the organisation survey results fetch.
                    AccessGuard.runSafelyIfAllowed(context, level,
                            new SurveysTask(context, feature, level),
                            new SurveyResultsTask(context, feature, level));
                } else if (feature.isType("Puzzle")) {
                    AccessGuard.runSafelyIfAllowed(context, level,
                            new PuzzleSectionTask(context, feature, level));
                } else if (feature.isType("Gallery")) {
                    AccessGuard.runSafelyIfAllowed(context, level,
                            new GallerySectionTask(context, feature, level));
                }else if (feature.isType("Blogs")) {
                    AccessGuard.runSafelyIfAllowed(context, level,
                            new BlogsSectionTask(context, feature, level));
                }else if (feature.isType("Workforce")) {
                    AccessGuard.runSafelyIfAllowed(context, level,
                            new WorkforceSectionTask(context, feature, level));
                }else if (feature.isType("Presentations")) {
                    AccessGuard.runSafelyIfAllowed(context, level,
                            new PresentationsSectionTask(context, feature, level));
                }else if (feature.isType("Challenges")) {
                    AccessGuard.runSafelyIfAllowed(context, level,
                            new ChallengesSectionTask(context, feature, level));
                }else if (feature.isType("LearningModule")) {
                    AccessGuard.runSafelyIfAllowed(context, level,
                            new LearningModuleSectionTask(context, feature, level));
                }else if (feature.isType("Attendance")) {
                    AccessGuard.runSafelyIfAllowed(context, level,
                            new AttendanceSectionTask(context, feature, level));
                }else if (feature.isType("MyContacts")) {
                    AccessGuard.runSafelyIfAllowed(context, level,
                            new MyContactsSectionTask(context, feature, level));
                }
            }

        }catch (Exception e) {
            // Any exception stops the loop, so features after the failing one are not handed over
            // during this call.
            Sentry.capture(e);
        }
    }

    /**
     * Delegates to loadSections with no extra work.
     */
    public final void sync(Context context, OrganisationLevel level) {
        loadSections(context, level);
    }
}
