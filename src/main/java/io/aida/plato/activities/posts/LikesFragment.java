/*
 * Lists the users who liked one item. onCreate picks the backend from the type argument:
 * NotificationInteractions for activity items, BookmarkLoader for blog posts and
 * FeatureLikableService otherwise. It keeps only the item's identity. The users are fetched with
 * fetchItem once the progress wheel is hidden, with an overlay spinner shown meanwhile, and are
 * displayed through UserListAdapter. refresh recolours the background and spinner from the theme.
 */
package io.aida.plato.activities.posts;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.thoughtworks.live2018.R;

import io.aida.plato.activities.connects.UserListAdapter;
import io.aida.plato.base.BaseFragment;
import io.aida.plato.feature.BookmarkLoader;
import io.aida.plato.feature.FeatureLikableService;
import io.aida.plato.feature.ItemRepositoryBase;
import io.aida.plato.feature.NotificationInteractions;
import io.aida.plato.feature.ResultCallback;
import io.aida.plato.models.ActivityItem;
import io.aida.plato.models.Blog;
import io.aida.plato.models.UserList;
import io.aida.plato.util.ToastUtil;

import java.util.List;

/**
 * The people who liked a timeline item (a post, an announcement or a blog post). Arguments: identity (the item),
 * type (its type), feature_id.
 */
public final class LikesFragment extends BaseFragment {
    private String identity;
    private ItemRepositoryBase likableService;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        identity = args.getString("identity");
        String type = args.getString("type");
        String featureId = args.getString("feature_id");
        // The constant is on the left of equals, so a missing type falls through to
        // FeatureLikableService; presentations land there too.
        if (ActivityItem.activityType().equals(type)) {
            likableService = new NotificationInteractions(getActivity(), getLevel());
        } else if (Blog.Companion.getTypeName().equals(type)) {
            likableService = new BookmarkLoader(getActivity(), getLevel(), featureId);
        } else {
            likableService = new FeatureLikableService(getActivity(), getLevel(), featureId);
        }
    }

    @Override
    protected void initViews() {
        hideProgressWheel();
    }

    @Override
    protected void onProgressHidden() {
        // initViews hides the wheel at once, so the likes start loading as soon as the views are
        // ready.
        loadLikes();
    }

    private void loadLikes() {
        final View view = getView();
        // The overlay covers the list while the fetch runs and is hidden again on either outcome.
        view.findViewById(R.id.overlay).setVisibility(View.VISIBLE);
        ((ProgressWheel) view.findViewById(R.id.overlay_progress)).spin();
        likableService.fetchItem(identity, new ResultCallback<UserList>() {
            @Override
            public void onSuccess(UserList users) {
                // A reply that arrives after detaching is dropped, because there is no activity to
                // build the adapter with.
                if (!isAttached()) {
                    return;
                }
                view.findViewById(R.id.overlay).setVisibility(View.GONE);
                RecyclerView list = view.findViewById(R.id.list);
                list.setLayoutManager(new LinearLayoutManager(getActivity()));
                // Each successful load sets a new wrapped adapter, replacing any earlier one. The
                // last argument is passed as null.
                list.setAdapter(wrapAdapter(new UserListAdapter(getActivity(), users, getLevel(), null)));
            }

            @Override
            public void onFailure(List<String> errors) {
                if (isAttached()) {
                    view.findViewById(R.id.overlay).setVisibility(View.GONE);
                    ToastUtil.showToast(getActivity(), getLocaliser().getString("likes.message.loading_error"));
                }
            }
        });
    }

    @Override
    public void loadData() {
    }

    @Override
    public void setupViews() {
    }

    /** Called by the screen when it comes back; the likes are reloaded once the list is shown. */
    @Override
    public void refresh() {
        View view = getView();
        // refresh can run before the layout is inflated, and the missing list marks that case.
        if (view == null || view.findViewById(R.id.list) == null) {
            return;
        }
        getThemer().applyGradientBackground(view.findViewById(R.id.background));
        ((ProgressWheel) view.findViewById(R.id.overlay_progress)).setBarColor(getThemer().getPrimaryTextColor());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.likes;
    }
}
