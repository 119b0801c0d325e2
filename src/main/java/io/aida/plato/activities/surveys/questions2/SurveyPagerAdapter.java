/*
 * Builds the pages of a survey pager and keeps a way to reach the live page objects. getItem
 * chooses the page type by position: position 0 is a cover when the survey has a starting page,
 * the last position is a cover when it has an ending page, and every other position is a question
 * fragment. instantiateItem records each live page in a map from position to SurveyActions,
 * destroyItem removes it, and getFragment reads from that map.
 */
package io.aida.plato.activities.surveys.questions2;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import androidx.fragment.app.FragmentStatePagerAdapter;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.activities.surveys.SurveyActions;
import io.aida.plato.activities.surveys.SurveyCoverFragment;
import io.aida.plato.activities.surveys.SurveyQuestionFragment;
import io.aida.plato.models.Survey2;

import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;

public final class SurveyPagerAdapter extends FragmentStatePagerAdapter {
    private final Survey2 survey;
    private final String featureId;
    private final OrganisationLevel level;
    /**
     * Fixed at construction from survey.getItemCount(), so later changes to the survey do not
     * change how many pages the pager shows.
     */
    private final int pageCount;
    /**
     * Holds entries only for pages the pager currently has instantiated, because instantiateItem
     * adds them and destroyItem removes them.
     */
    private final HashMap<Integer, SurveyActions> fragments;

    public SurveyPagerAdapter(FragmentManager fm, OrganisationLevel level, String featureId, Survey2 survey) {
        super(fm);
        Intrinsics.checkParameterIsNotNull(fm, "fm");
        Intrinsics.checkParameterIsNotNull(level, "level");
        Intrinsics.checkParameterIsNotNull(featureId, "featureId");
        Intrinsics.checkParameterIsNotNull(survey, "survey");
        this.level = level;
        this.featureId = featureId;
        this.survey = survey;
        this.fragments = new HashMap();
        this.pageCount = survey.getItemCount();
    }

    @Override
    public int getCount() {
        return this.pageCount;
    }

    @Override
    public Fragment getItem(int position) {
        int i;
        if (position == 0 && this.survey.hasStarting()) {
            SurveyCoverFragment fragment = new SurveyCoverFragment();
            Bundle args = new Bundle();
            args.putString("level", this.level.toJson());
            args.putString("survey", this.survey.toString());
            args.putString("feature_id", this.featureId);
            args.putInt("position", position);
            fragment.setArguments(args);
            fragment.loadItem();
            this.fragments.put(position, fragment);
            return fragment;
        } else if (position != this.pageCount - 1 || !this.survey.hasEnding()) {
            SurveyQuestionFragment fragment = new SurveyQuestionFragment();
            Bundle args = new Bundle();
            args.putString("level", this.level.toJson());
            args.putString("survey", this.survey.toString());
            // The question index is shifted down by one when a starting cover takes position 0.
            if (this.survey.hasStarting()) {
                i = 1;
            } else {
                i = 0;
            }
            // Example: with a starting page, position 3 reads question index 2.
            args.putString("question_id", this.survey.getQuestions().get(position - i).getId());
            args.putString("feature_id", this.featureId);
            args.putInt("position", position);
            fragment.setArguments(args);
            fragment.loadItem();
            this.fragments.put(position, fragment);
            return fragment;
        } else {
            // The ending cover gets the same arguments as the starting cover and differs only in
            // its "position" value.
            SurveyCoverFragment fragment = new SurveyCoverFragment();
            Bundle args = new Bundle();
            args.putString("level", this.level.toJson());
            args.putString("survey", this.survey.toString());
            args.putString("feature_id", this.featureId);
            args.putInt("position", position);
            fragment.setArguments(args);
            fragment.loadItem();
            this.fragments.put(position, fragment);
            return fragment;
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The base class can return a fragment restored from saved state without calling getItem,
        // so the map is refreshed here as well. The cast requires every page to implement
        // SurveyActions.
        Object item = super.instantiateItem(container, position);
        this.fragments.put(position, (SurveyActions) item);
        return item;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        this.fragments.remove(position);
        super.destroyItem(container, position, object);
    }

    /**
     * Returns null for any position that is not currently instantiated.
     */
    public final SurveyActions getFragment(int position) {
        return (SurveyActions) this.fragments.get(Integer.valueOf(position));
    }
}
