/*
 * Lists a feature's blog posts through a BlogRepository built in onCreate from the feature_id
 * argument and the level. initViews starts a load whose GuardedDispatcher builds the adapter,
 * layout manager and endless-scroll listener on the first result and passes later results to the
 * adapter; onRefresh loads again and replaces the items. loadData looks up the list and bottom
 * sheet views these callbacks use. While the view exists the fragment listens on the default
 * EventBus, so a PostActionEvent for a blog removes that post from the list.
 */
package io.aida.plato.activities.blog;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.flipboard.bottomsheet.BottomSheetLayout;
import com.thoughtworks.live2018.R;

import io.aida.plato.activities.posts.PostActionEvent;
import io.aida.plato.base.BaseFragment;
import io.aida.plato.components.events.ComponentEvent;
import io.aida.plato.components.likes.EndlessScrollListener;
import io.aida.plato.feature.BlogRepository;
import io.aida.plato.feature.GuardedDispatcher;
import io.aida.plato.models.Blog;
import io.aida.plato.models.BlogList;
import io.aida.plato.util.json.JsonHelper;

/**
 * The Blogs tab: the feature's blog posts, newest first, more loaded on scrolling; a tap opens a post.
 */
public final class BlogsFragment extends BaseFragment {

    private String featureId;
    private BlogRepository loader;
    private RecyclerView list;
    private BottomSheetLayout bottomSheet;
    private BlogAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.feature_list;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() and its feature_id are expected to be present. The one repository made
        // here serves the first load, every refresh and the scroll listener, which gets the same
        // instance.
        featureId = getArguments().getString("feature_id");
        loader = new BlogRepository(getActivity(), featureId, getLevel());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Paired with the unregister in onDestroyView, so events reach the fragment only while it
        // has a view.
        de.greenrobot.event.EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        de.greenrobot.event.EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    // A blog post deleted from the list (BlogAdapter) leaves it
    public void onEvent(PostActionEvent event) {
        // Events that arrive before the first result has built the adapter are dropped, as are
        // those for other post types. The event's item is parsed into a Blog for the adapter to
        // remove.
        if (adapter != null && Blog.type.equals(event.getType())) {
            adapter.removeItem(new Blog(JsonHelper.INSTANCE.parseJsonObject(event.getItem())));
        }
    }

    @Override
    public void loadData() {
        list = (RecyclerView) getView().findViewById(R.id.list);
        bottomSheet = (BottomSheetLayout) getView().findViewById(R.id.bottomsheet);
    }

    @Override
    public void setupViews() {
    }

    @Override
    public void refresh() {
        getThemer().applyGradientBackground(getView());
    }

    @Override
    protected void initViews() {
        loader.load(new GuardedDispatcher<BlogList>(this) {
            @Override
            protected void onDispatch(boolean isOnline, BlogList data) {
                // The adapter is built on the first result, or again if the list has lost its
                // adapter; any later result sent to this dispatcher goes to showNewItems.
                if (adapter == null || list.getAdapter() == null) {
                    LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
                    // The listener shares the repository and the layout manager with the list. It
                    // is given to the adapter and added to the list below.
                    EndlessScrollListener scrollListener = new EndlessScrollListener(loader, getView(), layoutManager, false);
                    adapter = new BlogAdapter(getActivity(), data, scrollListener, getView(), getLevel(), featureId, bottomSheet);
                    list.setLayoutManager(layoutManager);
                    list.setHasFixedSize(false);
                    // The list holds the wrapped adapter, so the check above sees the wrapper
                    // while the field keeps the BlogAdapter.
                    list.setAdapter(wrapAdapter(adapter));
                    list.addOnScrollListener(scrollListener);
                } else {
                    adapter.showNewItems(data);
                }
                hideProgressWheel();
            }
        });
    }

    @Override
    public void onRefresh(final ComponentEvent event) {
        loader.load(new GuardedDispatcher<BlogList>(this) {
            @Override
            protected void onDispatch(boolean isOnline, BlogList data) {
                // A refresh that comes before the first result has no adapter to fill. The event
                // is still completed, so whoever started the refresh is told it ended.
                if (adapter != null) {
                    adapter.replaceItems(data);
                }
                event.onComplete();
            }
        });
    }
}
