/*
 * Shows and adds comments for one item. onCreate picks the backend from the type argument:
 * NotificationInteractions for activity items, BookmarkLoader for blog posts,
 * PresentationCommentsFeature for presentations and FeatureLikableService for anything else, all
 * used through ItemRepositoryBase. Comments are loaded once the progress wheel is hidden and again
 * on refresh, and each load replaces the list's adapter. Posting is triggered by the keyboard's
 * Done action. A successful post clears the field, reloads the list and posts a PostEvent on the
 * default EventBus.
 */
package io.aida.plato.activities.posts;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.thoughtworks.live2018.R;

import de.greenrobot.event.EventBus;
import io.aida.plato.PreferenceStore;
import io.aida.plato.base.BaseFragment;
import io.aida.plato.feature.BookmarkLoader;
import io.aida.plato.feature.FeatureLikableService;
import io.aida.plato.feature.ItemRepositoryBase;
import io.aida.plato.feature.NotificationInteractions;
import io.aida.plato.feature.PresentationCommentsFeature;
import io.aida.plato.feature.ResultCallback;
import io.aida.plato.models.ActivityItem;
import io.aida.plato.models.Blog;
import io.aida.plato.models.Presentation;
import io.aida.plato.models.SortedPostList;
import io.aida.plato.models.UserList;
import io.aida.plato.util.StringUtils;
import io.aida.plato.util.ToastUtil;

import java.util.Arrays;

/**
 * The comments on a timeline item (a post, an announcement, a blog post or a presentation), and a field to add
 * one. Arguments: identity (the item), type (its type), feature_id, votable (comments can be voted on).
 */
public final class CommentsFragment extends BaseFragment {
    private String identity;
    private String type;
    private String featureId;
    private boolean votable;
    private ItemRepositoryBase likableService;
    private CommentsAdapter commentsAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        identity = args.getString("identity");
        type = args.getString("type");
        featureId = args.getString("feature_id");
        // Defaults to false when the argument is absent, so comments are not votable unless the
        // caller asks for it.
        votable = args.getBoolean("votable", false);
        // The constant is on the left of equals, so a missing type argument falls through to
        // FeatureLikableService instead of throwing.
        if (ActivityItem.activityType().equals(type)) {
            likableService = new NotificationInteractions(getActivity(), getLevel());
        } else if (Blog.Companion.getTypeName().equals(type)) {
            likableService = new BookmarkLoader(getActivity(), getLevel(), featureId);
        } else if (Presentation.presentationType().equals(type)) {
            likableService = new PresentationCommentsFeature(getActivity(), getLevel(), featureId);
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
        // The first load waits for the progress wheel to be hidden, and initViews hides it
        // straight away.
        loadComments();
    }

    private void loadComments() {
        final View view = getView();
        // A full overlay with its own spinner covers the list while comments are fetched. Both
        // outcomes hide it again.
        view.findViewById(R.id.overlay).setVisibility(View.VISIBLE);
        ((ProgressWheel) view.findViewById(R.id.overlay_progress)).spin();
        likableService.fetchDetails(identity, new ResultCallback<SortedPostList>() {
            @Override
            public void onSuccess(SortedPostList comments) {
                // The fetch can finish after the fragment is detached. In that case there is no
                // activity, so nothing is touched.
                if (!isAttached()) {
                    return;
                }
                view.findViewById(R.id.overlay).setVisibility(View.GONE);
                // Each load builds a new adapter over the fetched comments and passes it an empty
                // UserList.
                commentsAdapter = new CommentsAdapter(getActivity(), getLevel(), comments, identity, votable, new UserList());
                RecyclerView list = view.findViewById(R.id.list);
                list.setLayoutManager(new LinearLayoutManager(getActivity()));
                // The list holds the adapter returned by BaseFragment's wrapAdapter, not
                // commentsAdapter itself.
                list.setAdapter(wrapAdapter(commentsAdapter));
            }

            @Override
            public void onFailure(java.util.List<String> errors) {
                if (isAttached()) {
                    view.findViewById(R.id.overlay).setVisibility(View.GONE);
                    ToastUtil.showToast(getActivity(), getLocaliser().getString("comment.message.loading_error"));
                }
            }
        });
    }

    private void postComment(final EditText commentEdit) {
        String text = commentEdit.getText().toString();
        // The text is passed on untrimmed, exactly as typed, and only an empty field is refused.
        if (StringUtils.isEmpty(text)) {
            ToastUtil.showWarning(getActivity(), getLocaliser().getString("comment.message.validation"));
            return;
        }
        // This small spinner next to the input is separate from the list overlay and only tracks
        // the post request.
        final ProgressWheel postingProgress = getView().findViewById(R.id.posting_progress);
        postingProgress.setVisibility(View.VISIBLE);
        postingProgress.spin();
        likableService.postComment(identity, text, new ResultCallback<String>() {
            @Override
            public void onSuccess(String data) {
                if (!isAttached()) {
                    return;
                }
                postingProgress.setVisibility(View.GONE);
                // The field is cleared only after success, so the typed text stays for another try
                // when posting fails.
                commentEdit.setText("");
                loadComments();
                // The event carries the string the service returned on success, together with this
                // item's type.
                EventBus.getDefault().post(new PostEvent(data, type));
                ToastUtil.showSuccess(getActivity(), getLocaliser().getString("comment.message.success"));
            }

            @Override
            public void onFailure(java.util.List<String> errors) {
                if (isAttached()) {
                    postingProgress.setVisibility(View.GONE);
                    ToastUtil.showError(getActivity(), getLocaliser().getString("comment.message.error"));
                }
            }
        });
    }

    @Override
    public void loadData() {
    }

    @Override
    public void setupViews() {
        final EditText commentEdit = getView().findViewById(R.id.comment_edit);
        getView().findViewById(R.id.posting_progress).setVisibility(View.GONE);
        commentEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action posts. Returning false still lets the default handling of
                // the action run.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    postComment(commentEdit);
                }
                return false;
            }
        });
        // Users without an attendee identity get a disabled field with a prompt to log in, so they
        // cannot type a comment.
        if (!PreferenceStore.hasAttendeeIdentity(getActivity(), getLevel())) {
            commentEdit.setEnabled(false);
            commentEdit.setHint(getLocaliser().getString("comment.message.login_to_post"));
        } else {
            commentEdit.setHint(getLocaliser().getString("comment.labels.comments_hint"));
        }
    }

    /** Called by the screen when it comes back; the comments are reloaded once the list is shown. */
    @Override
    public void refresh() {
        View view = getView();
        // There is nothing to theme before the layout exists, and the missing list marks that
        // case.
        if (view == null || view.findViewById(R.id.list) == null) {
            return;
        }
        // Colours the background, the input bar and both spinners from the level's theme before
        // the comments are fetched again.
        getThemer().applyGradientBackground(view.findViewById(R.id.background));
        getThemer().applySecondaryBackground(view.findViewById(R.id.edit_container));
        getThemer().applyTextStyle(Arrays.<TextView>asList((EditText) view.findViewById(R.id.comment_edit)));
        ((ProgressWheel) view.findViewById(R.id.posting_progress)).setBarColor(getThemer().getPrimaryTextColor());
        ((ProgressWheel) view.findViewById(R.id.overlay_progress)).setBarColor(getThemer().getPrimaryTextColor());
        loadComments();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.comments;
    }
}
