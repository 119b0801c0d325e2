/*
 * Modal activity that shows the posts of one forum category. onCreate parses the category JSON
 * from the input bundle into a NamedItem2. That object supplies the toolbar title. It is also
 * turned back into a string for the fragment's arguments, alongside feature_id and the level. The
 * posts fragment replaces the container contents before the toolbar is set up. Each resume asks
 * the fragment to reload its item.
 */
package io.aida.plato.activities.forum;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.thoughtworks.live2018.R;

import io.aida.plato.activities.navigation.NavigationActivity2;
import io.aida.plato.models.JsonModel;
import io.aida.plato.models.NamedItem2;
import io.aida.plato.base.BaseFragment;
import io.aida.plato.util.BundleLevelKt;
import io.aida.plato.util.json.JsonHelper;

import org.json.JSONObject;

public final class ForumPostsModalActivity extends NavigationActivity2 {
    private NamedItem2 category;
    private BaseFragment fragment;

    @Override
    protected String getToolbarTitle() {
        return this.category.getName();
    }

    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        JsonHelper jsonHelper = JsonHelper.INSTANCE;
        Bundle input = this.getInput();
        String categoryJson = input.getString("category");
        // A missing category string stops creation here, before any fragment or toolbar exists.
        if(categoryJson == null) {
            throw new NullPointerException();
        }

        JSONObject json = jsonHelper.parseJsonObject(categoryJson);
        // The category must be set before getFragment and setupToolbar, since both read it.
        this.category = new NamedItem2(json);

        FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
        this.fragment = this.getFragment();
        transaction.replace(R.id.fragment_container, this.fragment);
        transaction.commit();
        this.setupToolbar();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.feature_modal;
    }

    @Override
    public void onErrorDismissed() {
    }

    @Override
    public void onLoadingEnded() {
    }

    @Override
    public void onLoadingStarted() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The fragment is assigned in onCreate, so it exists by the time any resume reaches this
        // line.
        this.fragment.loadItem();
    }

    @Override
    protected void onRetry() {
        this.reload();
    }

    private final BaseFragment getFragment() {
        ForumPostsFragment postsFragment = new ForumPostsFragment();
        Bundle bundle = new Bundle();
        BundleLevelKt.putLevel(bundle, this.getLevel());
        Bundle input = this.getInput();
        bundle.putString("feature_id", input.getString("feature_id"));
        JsonModel categoryModel = this.category;
        // The category is passed on as its toString form, under the same key it arrived with.
        bundle.putString("category", categoryModel.toString());
        postsFragment.setArguments(bundle);
        return postsFragment;
    }

    @Override
    protected void closeModal() {
        this.finish();
        // The exit animation is applied after finish, so it plays for this modal's close.
        this.overridePendingTransition(R.anim.abc_fade_in, R.anim.top_to_bottom_exit);
    }
}
