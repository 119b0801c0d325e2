/*
 * Hosts a PuzzleChallengeFragment in a modal screen for one challenge task. onCreate parses the
 * task and challenge from the intent extras. It puts them, with the current level and feature id,
 * into the fragment's arguments, swaps the fragment into the container and then sets up the views.
 * Each onResume asks the fragment to load its item, and the toolbar title comes from the parsed
 * task.
 */
package io.aida.plato.activities.challenges.puzzle;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.thoughtworks.live2018.R;

import io.aida.plato.activities.navigation.NavigationActivity2;
import io.aida.plato.base.BaseFragment;
import io.aida.plato.models.Challenge;
import io.aida.plato.models.ChallengeTask;
import io.aida.plato.util.BundleLevelKt;
import io.aida.plato.util.json.JsonHelper;

public final class ChallengeTaskPuzzleModalActivity extends NavigationActivity2 {

    private ChallengeTask challengeTask;
    private Challenge challenge;

    private BaseFragment fragment;

    private BaseFragment createFragment() {
        PuzzleChallengeFragment fragment = new PuzzleChallengeFragment();

        Bundle arguments = new Bundle();
        BundleLevelKt.putLevel(arguments, getCurrentLevel());
        // The fragment receives both models as their toString text, not the original extra
        // strings.
        arguments.putString("challenge_task", challengeTask.toString());
        arguments.putString("challenge", challenge.toString());
        // The feature id is read from getBundle(), not from the extras bundle that onCreate
        // parses.
        arguments.putString("feature_id", getBundle().getString("feature_id"));
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();

        // Both models must be parsed before createFragment runs, because it serializes them. A
        // missing extra reaches parseJsonObject as null.
        this.challengeTask = new ChallengeTask(JsonHelper.INSTANCE.parseJsonObject(bundle.getString("challenge_task")));
        this.challenge = new Challenge(JsonHelper.INSTANCE.parseJsonObject(bundle.getString("challenge")));

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        this.fragment = createFragment();
        // replace drops whatever the container held, so a recreated activity shows only the newly
        // built fragment.
        ft.replace(R.id.fragment_container, this.fragment);
        ft.commit();

        initializeViews();

    }

    @Override
    protected void onResume() {
        super.onResume();
        fragment.loadItem();
    }

    @Override
    protected String getToolbarTitle() {
        return challengeTask.getTitle();
    }

    @Override
    protected void onBackPressedAction() {
        goBack();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.feature_modal;
    }

    @Override
    protected void closeModal() {
        // finish runs first, and then the fade-in and top-to-bottom exit animations replace the
        // default transition.
        finish();
        overridePendingTransition(R.anim.abc_fade_in, R.anim.top_to_bottom_exit);
    }

    @Override
    public void prepareViews() {

    }

    @Override
    public void bindViews() {

    }

    @Override
    public void applyTheme() {

    }
}
