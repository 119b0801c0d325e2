/*
 * Creates one QuizQuestionFragment per question of the task. Its arguments carry the level as
 * JSON, the task and challenge as text, the question id, the feature id and the position. Every
 * fragment made is also kept by position for getQuestionFragment.
 */
package io.aida.plato.activities.challenges.quiz;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.models.Challenge;
import io.aida.plato.models.ChallengeTask;

import java.util.HashMap;

/**
 * Pages the questions of a quiz challenge task, one QuizQuestionFragment a page.
 */
public final class QuizPagerAdapter extends FragmentStatePagerAdapter {

    private final OrganisationLevel level;
    private final String featureId;
    private final Challenge challenge;
    private final ChallengeTask challengeTask;
    private final HashMap<Integer, QuizQuestionFragment> fragments = new HashMap<>();

    public QuizPagerAdapter(FragmentManager fm, OrganisationLevel level, Context context, String featureId,
                            Challenge challenge, ChallengeTask challengeTask) {
        super(fm);
        this.level = level;
        this.featureId = featureId;
        this.challenge = challenge;
        this.challengeTask = challengeTask;
    }

    @Override
    public int getCount() {
        // getItem reads getQuestions() at the same position, so this count must not exceed that
        // list's size.
        return challengeTask.getQuestionCount();
    }

    @Override
    public Fragment getItem(int position) {
        QuizQuestionFragment fragment = new QuizQuestionFragment();
        Bundle args = new Bundle();
        args.putString("level", level.toJson());
        args.putString("challenge_task", challengeTask.toString());
        args.putString("challenge", challenge.toString());
        args.putString("question_id", challengeTask.getQuestions().get(position).getId());
        args.putString("feature_id", featureId);
        args.putInt("position", position);
        fragment.setArguments(args);
        fragment.loadItem();
        // FragmentStatePagerAdapter calls getItem again for a page it recreates, so this entry is
        // replaced by the newest fragment for the position.
        fragments.put(position, fragment);
        return fragment;
    }

    public final QuizQuestionFragment getQuestionFragment(int position) {
        // Null for a position whose page has not been made yet.
        return fragments.get(position);
    }
}
