/*
 * Shows a LeaderboardTabsFragment in a modal screen for one feature, optionally scoped to a team.
 * onCreate reads feature_id and a JSON-serialized team from the intent extras, rebuilds the team
 * as a Reward for the toolbar title, and hands both on in the fragment's arguments. The fragment
 * reloads on every resume, and closing finishes the activity with a fade/top-to-bottom exit
 * animation.
 */
package io.aida.plato.activities.leaderboards;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.thoughtworks.live2018.R;

import io.aida.plato.activities.navigation.NavigationActivity2;
import io.aida.plato.base.BaseFragment;
import io.aida.plato.models.JsonModel;
import io.aida.plato.models.Reward;
import io.aida.plato.util.BundleLevelKt;
import io.aida.plato.util.json.JsonHelper;

public final class LeaderboardModalActivity extends NavigationActivity2 {
    private BaseFragment fragment;
    private String featureId;
    private Reward team;

    /**
     * Arguments always set from_team_filter to true, and team is re-serialized with toString, or
     * null when no team was passed.
     */
    private final BaseFragment createFragment() {
        LeaderboardTabsFragment fragment = new LeaderboardTabsFragment();
        Bundle bundle = new Bundle();
        BundleLevelKt.putLevel(bundle, getLevel());
        bundle.putString("feature_id", featureId);
        bundle.putBoolean("from_team_filter", true);
        JsonModel team = this.team;
        bundle.putString("team", team != null ? team.toString() : null);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int resourceId() {
        return R.layout.feature_modal;
    }

    @Override
    protected String fragmentTitle() {
        // The title is the team's name, or an empty string when there is no team or it has no
        // name.
        Reward reward = this.team;
        if (reward != null) {
            String title = reward.getName();
            if (title != null) {
                return title;
            }
        }
        return "";
    }

    /**
     * These hooks are overridden empty, so this screen adds nothing for them.
     */
    @Override
    public void renderNext() {
    }

    @Override
    public void renderTeamFilter() {
    }

    @Override
    public void renderCustomModalSupport() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // The extras must be present; an intent without them makes the next line throw a
        // NullPointerException.
        Bundle extras = intent.getExtras();
        featureId = extras.getString("feature_id");
        String serializedTeam = extras.getString("team");
        if (serializedTeam != null) {
            this.team = new Reward(JsonHelper.Companion.parseObject(serializedTeam));
        }
        FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
        // This runs after team is parsed, so the arguments include it, and it sets fragment before
        // onResume uses it.
        this.fragment = createFragment();
        beginTransaction.replace(R.id.fragment_container, this.fragment);
        beginTransaction.commit();
        setupToolbar();
    }

    @Override
    protected void onResume() {
        super.onResume();
        BaseFragment baseFragment = this.fragment;
        // Reloads on every resume, so returning to this screen refreshes the leaderboard.
        baseFragment.loadItem();
    }

    @Override
    protected void renderClose() {
        renderCloseButton();
    }

    @Override
    protected void onClose() {
        finish();
        overridePendingTransition(com.thoughtworks.live2018.R.anim.abc_fade_in, R.anim.top_to_bottom_exit);
    }
}
