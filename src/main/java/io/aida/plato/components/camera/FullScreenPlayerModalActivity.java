/*
 * Modal screen that plays one video full screen. onCreate reads video_path from the intent extras
 * and builds a VideoPlaybackFragment holding that path and the level as JSON. It puts the fragment
 * in the container and then sets up navigation. onResume asks the fragment to load its item each
 * time the screen returns. Back navigation closes with a fade-in and top-to-bottom exit animation.
 * Refresh, reload and reset do nothing.
 */
package io.aida.plato.components.camera;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.thoughtworks.live2018.R;

import io.aida.plato.activities.navigation.BaseNavigationActivity;
import io.aida.plato.base.BaseFragment;

public class FullScreenPlayerModalActivity extends BaseNavigationActivity {

    private BaseFragment playerFragment;
    private String videoPath;

    @Override
    protected String getScreenTitle() {
        return "";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.feature_modal;
    }

    @Override
    public void onRefresh() {
        //Do Nothing
    }

    @Override
    public void onReload() {
        //Do Nothing
    }

    @Override
    public void onReset() {
        //Do Nothing
    }

    private BaseFragment createPlayerFragment() {
        VideoPlaybackFragment videoPlaybackFragment = new VideoPlaybackFragment();
        Bundle bundle = new Bundle();
        bundle.putString("level", getLevel().toJson());
        bundle.putString("video_path" , videoPath);
        videoPlaybackFragment.setArguments(bundle);
        return videoPlaybackFragment;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Must run before createPlayerFragment, which copies videoPath into the fragment's
        // arguments.
        videoPath = getIntent().getExtras().getString("video_path");
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        playerFragment = createPlayerFragment();
        transaction.replace(R.id.fragment_container, playerFragment);
        transaction.commit();
        setupNavigation();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // playerFragment is assigned in onCreate, which always runs before onResume.
        playerFragment.loadItem();
    }

    @Override
    protected void onBackNavigation() {
        closeScreen();
    }

    @Override
    protected void exitScreen() {
        finish();
        // Called right after finish so the closing transition uses these animations instead of the
        // default.
        overridePendingTransition(R.anim.abc_fade_in, R.anim.top_to_bottom_exit);
    }
}
