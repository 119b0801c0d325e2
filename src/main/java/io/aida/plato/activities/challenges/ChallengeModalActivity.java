/*
 * Builds the challenge from JSON extras and shows a pager of its tasks. Each page's fragment gets
 * the level, the feature id, and the challenge and task as JSON. Pages made by the adapter are
 * remembered by position, so onResume can ask the visible one to load its item again.
 */
package io.aida.plato.activities.challenges;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.thoughtworks.live2018.R;

import io.aida.plato.activities.navigation.NavigationActivity2;
import io.aida.plato.base.BaseFragment;
import io.aida.plato.models.Challenge;
import io.aida.plato.models.ChallengeTask;
import io.aida.plato.util.BundleLevelKt;
import io.aida.plato.util.json.JsonHelper;

import java.util.HashMap;

/**
 * A challenge: its tasks, one ChallengeTaskDetailFragment a page, swiped through.
 */
public final class ChallengeModalActivity extends NavigationActivity2 {

    private Challenge challenge;
    private String featureId;
    private ViewPager pager;
    private final HashMap<Integer, BaseFragment> fragments = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The starting intent must carry "feature_id" and a "challenge" JSON string; without
        // extras this fails.
        Bundle bundle = getIntent().getExtras();
        this.featureId = bundle.getString("feature_id");
        this.challenge = new Challenge(JsonHelper.INSTANCE.parseJsonObject(bundle.getString("challenge")));

        pager = new ViewPager(this);
        // A FragmentStatePagerAdapter adds its fragments to the container with the ViewPager's id,
        // so a pager made in code needs an id before the adapter is set.
        pager.setId(R.id.pager);
        ((ViewGroup) findViewById(R.id.fragment_container)).addView(pager,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        pager.setAdapter(new TasksPagerAdapter(getSupportFragmentManager()));

        initializeViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Null when the adapter has not yet made a page for this position, for instance when the
        // challenge has no tasks.
        BaseFragment fragment = fragments.get(pager.getCurrentItem());
        if (fragment != null) {
            fragment.loadItem();
        }
    }

    @Override
    protected String getToolbarTitle() {
        return challenge.getTitle();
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
        finish();
        // Replaces the default closing transition with the fade-in and top-to-bottom exit
        // animations.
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

    private final class TasksPagerAdapter extends FragmentStatePagerAdapter {

        TasksPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return challenge.getTasks().size();
        }

        @Override
        public Fragment getItem(int position) {
            ChallengeTask task = challenge.getTasks().get(position);
            ChallengeTaskDetailFragment fragment = new ChallengeTaskDetailFragment();
            Bundle arguments = new Bundle();
            BundleLevelKt.putLevel(arguments, getCurrentLevel());
            arguments.putString("feature_id", featureId);
            arguments.putString("challenge", challenge.toString());
            arguments.putString("challenge_task", task.toString());
            fragment.setArguments(arguments);
            fragment.loadItem();
            // Overwrites any fragment kept for this position, so the map holds the one made last.
            fragments.put(position, fragment);
            return fragment;
        }
    }
}
