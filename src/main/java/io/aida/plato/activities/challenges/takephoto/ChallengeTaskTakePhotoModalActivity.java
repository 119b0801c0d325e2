/*
 * Shows one photo-taking challenge task in a modal screen. onCreate parses the task and its parent
 * challenge from JSON strings in the launching intent's extras. It then builds a TakePhotoFragment
 * from those objects, the organisation level and the feature id, and puts it in the fragment
 * container. Activity results are passed to that fragment before the superclass sees them, and
 * each resume asks the fragment to reload its item.
 */
package io.aida.plato.activities.challenges.takephoto;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.thoughtworks.live2018.R;

import io.aida.plato.activities.navigation.NavigationActivity2;
import io.aida.plato.base.BaseFragment;
import io.aida.plato.models.Challenge;
import io.aida.plato.models.ChallengeTask;
import io.aida.plato.util.BundleLevelKt;
import io.aida.plato.util.json.JsonHelper;

import java.util.Objects;

public final class ChallengeTaskTakePhotoModalActivity extends NavigationActivity2 {
        /**
         * Set only in onCreate; onActivityResult and onResume dereference it without a check, so
         * they rely on onCreate having run first.
         */
        private BaseFragment contentFragment;
        private ChallengeTask challengeTask;
        private Challenge challenge;

        @Override
        protected int getLayoutId() {
            return R.layout.feature_modal;
        }

        /**
         * Must run after challengeTask and challenge are parsed, because it serialises both back
         * into the fragment's arguments.
         */
        private final BaseFragment createFragment() {
            TakePhotoFragment fragment = new TakePhotoFragment();
            Bundle extras = new Bundle();
            BundleLevelKt.putLevel(extras, this.getOrganisationLevel());
            // The fragment parses this string with JsonHelper, so toString has to give the task's
            // JSON form.
            String json = challengeTask.toString();
            extras.putString("challenge_task", json);
            json = challenge.toString();
            extras.putString("challenge", json);
            extras.putString("feature_id", this.getFeatureBundle().getString("feature_id"));
            fragment.setArguments(extras);
            return fragment;
        }

        @Override
        protected String getActivityTitle() {
            return challengeTask.getTitle();
        }

        @Override
        public void setupViews() {
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            // The crop screen is started against this activity, so its result arrives here and
            // reaches the fragment only through this call.
            this.contentFragment.onActivityResult(requestCode, resultCode, data);
            super.onActivityResult(requestCode, resultCode, data);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Intent intent = this.getIntent();
            Bundle extras = intent.getExtras();
            // A missing extra fails here through requireNonNull rather than later inside the
            // parser.
            challengeTask = new ChallengeTask(JsonHelper.INSTANCE.parseJsonObject(Objects.requireNonNull(extras.getString("challenge_task"))));
            challenge = new Challenge(JsonHelper.INSTANCE.parseJsonObject(Objects.requireNonNull(extras.getString("challenge"))));
            FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
            // Assigned before commit so that later result and resume callbacks find the same
            // instance that was placed in the container.
            contentFragment = this.createFragment();
            transaction.replace(R.id.fragment_container, this.contentFragment);
            transaction.commit();
            this.initNavigation();
        }

        @Override
        public void loadData() {
        }

        @Override
        protected void onResume() {
            super.onResume();
            contentFragment.loadItem();
        }

        @Override
        protected void onBackPressedAction() {
            super.navigateBack();
        }

        @Override
        protected void closeWithAnimation() {
            this.finish();
            // Called right after finish so this exit animation replaces the default one.
            this.overridePendingTransition(R.anim.abc_fade_in, R.anim.top_to_bottom_exit);
        }

        @Override
        public void refresh() {
        }
    }
