/*
 * Builds the fragment that shows one item of a feature, and the intents that open the modal
 * activity for such an item. createFragment picks a builder either from an explicit override type
 * or from the feature's own type, and falls back to createDummyFragment when nothing matches.
 * Every builder fills a Bundle with the organisation level plus feature_id and item_id and
 * attaches it with setArguments, so the new fragment can read them later. The two static intent
 * builders put the same keys into an Intent aimed at FeatureItemModalActivity.
 */
package io.aida.plato.components.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.thoughtworks.live2018.R;

import io.aida.plato.activities.agenda.SessionDetailFragment;
import io.aida.plato.activities.blog.BlogPostFragment;
import io.aida.plato.activities.event_calendars.EventCalendarFragment2;
import io.aida.plato.activities.navigation.FeatureItemModalActivity;
import io.aida.plato.activities.polls.PollDetailFragment;
import io.aida.plato.activities.presentations.PresentationDetailFragment;
import io.aida.plato.activities.surveys.SurveyLayout;
import io.aida.plato.activities.surveys.questions.SurveyFragment;
import io.aida.plato.activities.surveys.questions2.SurveyQuestionsFragment;
import io.aida.plato.activities.workforce.CustomerJobFragment;
import io.aida.plato.assessment.AssessmentFragment;
import io.aida.plato.base.LoadingFragment;
import io.aida.plato.lessons.LearningModuleFragment;
import io.aida.plato.models.Feature;
import io.aida.plato.OrganisationLevel;
import io.aida.plato.puzzles.PuzzleFragment;
import io.aida.plato.util.BundleLevelKt;
import io.aida.plato.util.IntentBuilder;

public final class FragmentFactory {

    /**
     * Single shared instance; the private constructor below stops other code from making more.
     */
    public static final FragmentFactory instance = new FragmentFactory();

    private FragmentFactory() { }

    /**
     * Each feature-specific builder below follows this pattern and differs only in the fragment
     * class it creates; feature must be non-null because its id is read.
     */
    private LoadingFragment createBlogFragment(OrganisationLevel level, Feature feature, String itemId) {
        LoadingFragment fragment = new BlogPostFragment();
        Bundle args = new Bundle();
        // The level goes into the bundle first, then the two ids; every builder in this class
        // writes these same three values.
        BundleLevelKt.putLevel(args, level);
        args.putString("feature_id", feature.getId());
        args.putString("item_id", itemId);
        fragment.setArguments(args);
        return fragment;
    }

    private LoadingFragment createEventCalendarFragment(OrganisationLevel level, Feature feature, String itemId) {
        LoadingFragment fragment = new EventCalendarFragment2();
        Bundle args = new Bundle();
        BundleLevelKt.putLevel(args, level);
        args.putString("feature_id", feature.getId());
        args.putString("item_id", itemId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Workforce items open in CustomerJobFragment.
     */
    private LoadingFragment createWorkforceFragment(OrganisationLevel level, Feature feature, String itemId) {
        LoadingFragment fragment = new CustomerJobFragment();
        Bundle args = new Bundle();
        BundleLevelKt.putLevel(args, level);
        args.putString("feature_id", feature.getId());
        args.putString("item_id", itemId);
        fragment.setArguments(args);
        return fragment;
    }

    private LoadingFragment createLearningModuleFragment(OrganisationLevel level, Feature feature, String itemId) {
        LoadingFragment fragment = new LearningModuleFragment();
        Bundle args = new Bundle();
        BundleLevelKt.putLevel(args, level);
        args.putString("feature_id", feature.getId());
        args.putString("item_id", itemId);
        fragment.setArguments(args);
        return fragment;
    }

    private LoadingFragment createPollsFragment(OrganisationLevel level, Feature feature, String itemId) {
        LoadingFragment fragment = new PollDetailFragment();
        Bundle args = new Bundle();
        BundleLevelKt.putLevel(args, level);
        args.putString("feature_id", feature.getId());
        args.putString("item_id", itemId);
        fragment.setArguments(args);
        return fragment;
    }

    private LoadingFragment createPresentationsFragment(OrganisationLevel level, Feature feature, String itemId) {
        LoadingFragment fragment = new PresentationDetailFragment();
        Bundle args = new Bundle();
        BundleLevelKt.putLevel(args, level);
        args.putString("feature_id", feature.getId());
        args.putString("item_id", itemId);
        fragment.setArguments(args);
        return fragment;
    }

    private LoadingFragment createPuzzleFragment(OrganisationLevel level, Feature feature, String itemId) {
        LoadingFragment fragment = new PuzzleFragment();
        Bundle args = new Bundle();
        BundleLevelKt.putLevel(args, level);
        args.putString("feature_id", feature.getId());
        args.putString("item_id", itemId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Agenda items open in SessionDetailFragment.
     */
    private LoadingFragment createAgendaFragment(OrganisationLevel level, Feature feature, String itemId) {
        LoadingFragment fragment = new SessionDetailFragment();
        Bundle args = new Bundle();
        BundleLevelKt.putLevel(args, level);
        args.putString("feature_id", feature.getId());
        args.putString("item_id", itemId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Chooses between two survey fragments from the feature config: SurveyQuestionsFragment when
     * the layout's questions pager value is "questions_pager", otherwise SurveyFragment.
     */
    private LoadingFragment createSurveyFragment(OrganisationLevel level, Feature feature, String itemId) {
        LoadingFragment fragment;
        SurveyLayout surveyLayout = new SurveyLayout(feature.getConfig());
        // Calling equals on the constant keeps a null pager value from throwing; null simply
        // selects SurveyFragment.
        if ("questions_pager".equals(surveyLayout.getQuestionsPager())) {
            fragment = new SurveyQuestionsFragment();
        }
        else {
            fragment = new SurveyFragment();
        }
        // Both survey variants get the same three arguments.
        Bundle args = new Bundle();
        BundleLevelKt.putLevel(args, level);
        args.putString("feature_id", feature.getId());
        args.putString("item_id", itemId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Picks the fragment for one feature item; itemId is passed through unchanged, and context is
     * used only by the dummy fallback.
     */
    public LoadingFragment createFragment(Context context, OrganisationLevel level, Feature feature, String itemId, String forceFeatureType) {
        // A non-null override decides on its own: only Assessments, Presentations and Surveys are
        // recognised. Any other value, for example "Polls", skips the feature type checks entirely
        // and ends in the dummy fragment, even for a Polls feature.
        if (forceFeatureType != null) {
            if (forceFeatureType.equals("Assessments")) {
                return createAssessmentFragment(level, feature, itemId);
            }
            else if (forceFeatureType.equals("Presentations")) {
                return createPresentationsFragment(level, feature, itemId);
            }
            else if (forceFeatureType.equals("Surveys")) {
                return createSurveyFragment(level, feature, itemId);
            }
        }
        else {

            // Without an override, the checks run in this order and the first type the feature
            // matches wins.
            if (feature.isOfType("Blogs")) {
                return createBlogFragment(level, feature, itemId);
            }

            if (feature.isOfType("Agenda")) {
                return createAgendaFragment(level, feature, itemId);
            }

            if (feature.isOfType("EventCalendar")) {
                return createEventCalendarFragment(level, feature, itemId);
            }

            if (feature.isOfType("Polls")) {
                return createPollsFragment(level, feature, itemId);
            }

            if (feature.isOfType("Assessments")) {
                return createAssessmentFragment(level, feature, itemId);
            }

            if (feature.isOfType("Presentations")) {
                return createPresentationsFragment(level, feature, itemId);
            }

            if (feature.isOfType("Surveys")) {
                return createSurveyFragment(level, feature, itemId);
            }
            if (feature.isOfType("LearningModule")) {
                return createLearningModuleFragment(level, feature, itemId);
            }

            if (feature.isOfType("Workforce")) {
                return createWorkforceFragment(level, feature, itemId);
            }

            if (feature.isOfType("Puzzle")) {
                return createPuzzleFragment(level, feature, itemId);
            }
        }
        // Reached when the override names an unhandled type or the feature matches none of the ten
        // types checked above.
        return createDummyFragment(context, level);
    }

    /**
     * Assessment fragment, reached both through the override and through the feature type.
     */
    private LoadingFragment createAssessmentFragment(OrganisationLevel level, Feature feature, String itemId) {
        LoadingFragment fragment = new AssessmentFragment();
        Bundle args = new Bundle();
        BundleLevelKt.putLevel(args, level);
        args.putString("feature_id", feature.getId());
        args.putString("item_id", itemId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds the fallback DummyFragment; unlike the other builders it needs a Context, to resolve
     * its background color from resources.
     */
    public LoadingFragment createDummyFragment(Context context, OrganisationLevel level) {
        DummyFragment fragment = new DummyFragment();
        Bundle args = new Bundle();
        // DummyFragment.onCreate reads this "color" value back as its background.
        args.putInt("color", context.getResources().getColor(R.color.background_floating_material_light));
        BundleLevelKt.putLevel(args, level);
        // No real feature is involved here, so both ids are the fixed string "xxx".
        args.putString("feature_id", "xxx");
        args.putString("item_id", "xxx");
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds an intent for FeatureItemModalActivity carrying the level, feature id and item id;
     * apply is called on the builder before the intent is returned.
     */
    public static Intent createFeatureIntent(Context context, OrganisationLevel level, String featureId, String itemId) {
        Intent intent = new Intent(context, FeatureItemModalActivity.class);
        IntentBuilder intentBuilder = new IntentBuilder(intent);
        intentBuilder.withLevel(level);
        intentBuilder.putString("feature_id", featureId);
        intentBuilder.putString("item_id", itemId);
        intentBuilder.apply();
        return intent;
    }

    /**
     * Same as createFeatureIntent, with a force_feature_type value added under its own key.
     */
    public static Intent createFeatureIntentForType(Context context, OrganisationLevel level, String featureId, String itemId, String forceFeatureType) {
        Intent intent = new Intent(context, FeatureItemModalActivity.class);
        IntentBuilder intentBuilder = new IntentBuilder(intent);
        intentBuilder.withLevel(level);
        intentBuilder.putString("feature_id", featureId);
        intentBuilder.putString("item_id", itemId);
        intentBuilder.putString("force_feature_type", forceFeatureType);
        intentBuilder.apply();
        return intent;
    }
}
