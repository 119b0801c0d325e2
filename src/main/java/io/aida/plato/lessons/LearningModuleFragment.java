/*
 * Shows one lesson: its cover, its title and a list of its items. initViews first looks for the
 * lesson in the feature's lesson list by the fragment's item id. When the lesson is absent there,
 * loadData(true) fetches it alone behind a loading overlay, and switches to a retry overlay if the
 * fetch fails. Both paths end in bindLesson, which stores the lesson and rebuilds the item
 * adapter.
 */
package io.aida.plato.lessons;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.thoughtworks.live2018.R;

import io.aida.plato.base.LoadingFragment;
import io.aida.plato.components.aspectviews.CoverImageView;
import io.aida.plato.feature.GuardedDispatcher;
import io.aida.plato.feature.LessonList;
import io.aida.plato.feature.ResultCallback;
import io.aida.plato.models.EntryList2;
import io.aida.plato.models.Lesson;
import io.aida.plato.util.ToastUtil;
import io.aida.plato.util.json.JsonHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A lesson of a learning module: its cover and title, then its items (presentations, assessments, surveys).
 */
public final class LearningModuleFragment extends LoadingFragment {

    private LessonList loader;
    private Lesson lesson;
    private View contentContainer;
    private CoverImageView cover;
    private TextView title;
    private RecyclerView list;

    @Override
    protected int getLayoutId() {
        return R.layout.learning_module;
    }

    @Override
    public void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once, and used for both the whole-list load and the single-lesson load.
        loader = new LessonList(getActivity(), getFeatureId(), getLevel());
    }

    @Override
    public void clearCache() {
    }

    @Override
    public void loadData() {
        contentContainer = getView().findViewById(R.id.content_container);
        cover = (CoverImageView) getView().findViewById(R.id.cover);
        title = (TextView) getView().findViewById(R.id.title);
        list = (RecyclerView) getView().findViewById(R.id.list);
    }

    @Override
    public void setupViews() {
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        list.setHasFixedSize(false);
    }

    @Override
    public void refresh() {
        getThemer().applyGradientBackground(getView());
        getThemer().applyCardTextStyle(getView(), Arrays.asList(title), new ArrayList<TextView>());
        // statuses of items taken meanwhile
        if (list != null && list.getAdapter() != null) {
            list.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    protected void initViews() {
        loader.load(new GuardedDispatcher<EntryList2>(this) {
            @Override
            protected void onDispatch(boolean isOnline, EntryList2 data) {
                Lesson found = data.findById(getItemId());
                // A lesson missing from the list is fetched on its own. The progress wheel is
                // hidden either way, and that fetch shows its own loading overlay.
                if (found == null) {
                    loadData(true);
                } else {
                    bindLesson(found);
                }
                hideProgressWheel();
            }
        });
    }

    @Override
    protected void loadData(final boolean showLoading) {
        // With showLoading, the content and the retry overlay are hidden and the loading overlay
        // spins until the answer comes. Without it, the current views stay as they are while the
        // lesson reloads.
        if (showLoading) {
            contentContainer.setVisibility(View.GONE);
            getRetryOverlay().setVisibility(View.GONE);
            getLoadingOverlay().setVisibility(View.VISIBLE);
            getProgressWheel().spin();
        }
        loader.load(getItemId(), new ResultCallback<String>() {
            @Override
            public void onError(List<String> errors) {
                // Callbacks check isAttached because the answer can arrive after the fragment has
                // left. On failure a toast always shows, and the retry overlay replaces the
                // loading one only if the loading overlay was shown.
                if (isAttached()) {
                    ToastUtil.showToast(getActivity(), getLocaliser().getString("lesson.message.error"));
                    if (showLoading) {
                        getLoadingOverlay().setVisibility(View.GONE);
                        getRetryOverlay().setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onResult(String data) {
                if (isAttached()) {
                    // The result is the lesson's raw json, which is parsed here into a Lesson.
                    bindLesson(new Lesson(JsonHelper.INSTANCE.parseJsonObject(data)));
                    if (showLoading) {
                        getLoadingOverlay().setVisibility(View.GONE);
                        contentContainer.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    private void bindLesson(Lesson lesson) {
        this.lesson = lesson;
        title.setText(lesson.getTitle());
        // Without a cover, the view is removed from the layout instead of leaving empty space.
        if (lesson.hasCover()) {
            cover.setVisibility(View.VISIBLE);
            cover.setCover(lesson.getCover());
        } else {
            cover.setVisibility(View.GONE);
        }
        // Builds a new adapter each time from the lesson's items, the level and the feature id.
        list.setAdapter(wrapAdapter(new LessonItemsAdapter(getActivity(), getLevel(), getFeatureId(), lesson.getLessonItems())));
    }
}
