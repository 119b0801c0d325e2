/*
 * Pages through an assessment's questions, building one AssessmentQuestionFragment per page from a
 * question id. The constructor asks AssessmentResults for stored question ids; only when none come
 * back does it shuffle the questions (if the assessment jumbles them), select ids using the max
 * question count and pass them to submitAnswers. getItem packs level, assessment, question id,
 * feature id and position into the fragment's arguments, loads it and records it by position for
 * getFragment. The page count comes from the assessment's max question count, not from the number
 * of ids.
 */
package io.aida.plato.assessment;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.feature.AssessmentResults;
import io.aida.plato.models.Assessment;
import io.aida.plato.models.QuestionList;
import io.aida.plato.models.TagList;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Provides the pager logic for paging assessment questions.
 */

public final class AssessmentPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Indexed by page position; slots for pages not yet created hold null.
     */
    private final ArrayList<AssessmentQuestionFragment> fragments = new ArrayList<>();
    private final Assessment assessment;
    private final OrganisationLevel level;
    private QuestionList questions;
    private TagList questionIds;
    private final AssessmentResults progress;
    private final String featureId;
    private final int questionCount;

    public AssessmentPagerAdapter(FragmentManager fm,
                                  OrganisationLevel level,
                                  Context context,
                                  String featureId,
                                  Assessment assessment) {
        super(fm);
        this.level = level;
        this.featureId = featureId;
        this.assessment = assessment;
        questions = assessment.getQuestions();
        progress = new AssessmentResults(context,
                this.featureId, this.level, assessment.getIdentity());
        questionIds = progress.getQuestionIds();
        questionCount = assessment.getMaxQuestions();
        // An empty id list means no earlier selection, so stored ids, when present, are reused
        // unchanged and never reshuffled.
        if (questionIds.isEmpty()) {
            if (assessment.isJumbleQuestions()) {
                questions = shuffle(questions);
            }
            questionIds = questions.selectIds(questionCount);
            progress.submitAnswers(questionIds);
        }
    }

    /**
     * Collections.shuffle reorders the given list in place, so the returned list is the same
     * object that was passed in.
     */
    private QuestionList shuffle(QuestionList questions) {
        Collections.shuffle(questions);
        return questions;
    }

    // Creates the question fragment shown on the given page.
    @Override
    public Fragment getItem(int position) {
        AssessmentQuestionFragment assessment = new AssessmentQuestionFragment();
        Bundle bundle = new Bundle();
        bundle.putString("level", this.level.toJson());
        bundle.putString("assessment", this.assessment.toString());
        // The position must be below the size of questionIds, even though getCount reports
        // questionCount.
        bundle.putString("question_id", questionIds.get(position));
        bundle.putString("feature_id", this.featureId);
        bundle.putInt("position", position);
        assessment.setArguments(bundle);
        assessment.loadItem();
        // Pads with nulls so set() cannot go out of range; for example, getItem(3) on an empty
        // list adds four nulls, then fills index 3.
        while (fragments.size() <= position) {
            fragments.add(null);
        }
        fragments.set(position, assessment);
        return assessment;
    }

    /**
     * Gives null for a padded slot whose page was never created, and throws for a position past
     * the list's end.
     */
    public AssessmentQuestionFragment getFragment(int position) {
        return fragments.get(position);
    }

    // Number of pages.
    @Override
    public int getCount() {
        return this.questionCount;
    }

}
