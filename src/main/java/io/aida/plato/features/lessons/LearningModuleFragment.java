/*
 * Shows a learning module's lessons as a vertical list of cover cards; a tap opens the lesson.
 * onCreate reads the feature id and builds a LessonList loader. loadData looks up the
 * RecyclerView, setupViews gives it a linear layout, and refresh paints the gradient background.
 * initViews and onRefresh each run the loader and install a new LessonsAdapter wrapped by
 * wrapAdapter. The list field stays null until loadData runs, and setupViews and both dispatch
 * callbacks use it.
 */
package io.aida.plato.features.lessons;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.thoughtworks.live2018.R;

import io.aida.plato.base.BaseFragment;
import io.aida.plato.base.BaseViewHolder;
import io.aida.plato.components.aspectviews.CoverImageView;
import io.aida.plato.components.events.ComponentEvent;
import io.aida.plato.components.fragments.FragmentFactory;
import io.aida.plato.feature.GuardedDispatcher;
import io.aida.plato.feature.LessonList;
import io.aida.plato.models.EntryList2;
import io.aida.plato.models.Lesson;

/**
 * The LearningModule tab: the module's lessons as cover cards; a tap opens the lesson.
 */
public final class LearningModuleFragment extends BaseFragment {

    private String featureId;
    private LessonList loader;
    private RecyclerView list;

    @Override
    protected int getLayoutId() {
        return R.layout.feature_list;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be created with arguments; when getArguments returns null this line
        // throws NullPointerException.
        featureId = getArguments().getString("feature_id");
        loader = new LessonList(getActivity(), featureId, getLevel());
    }

    @Override
    public void loadData() {
        list = (RecyclerView) getView().findViewById(R.id.list);
    }

    @Override
    public void setupViews() {
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Not fixed size: the list's extent may change with its content.
        list.setHasFixedSize(false);
    }

    @Override
    public void refresh() {
        getThemer().applyGradientBackground(getView());
    }

    @Override
    protected void initViews() {
        loader.load(new GuardedDispatcher<EntryList2>(this) {
            @Override
            protected void onDispatch(boolean isOnline, EntryList2 data) {
                // Each load replaces the whole adapter; the first load also hides the progress
                // wheel.
                list.setAdapter(wrapAdapter(new LessonsAdapter(data)));
                hideProgressWheel();
            }
        });
    }

    @Override
    public void onRefresh(final ComponentEvent event) {
        loader.load(new GuardedDispatcher<EntryList2>(this) {
            @Override
            protected void onDispatch(boolean isOnline, EntryList2 data) {
                // On a pull-to-refresh the adapter is replaced in the same way, and
                // event.onComplete ends the refresh instead of touching the progress wheel.
                list.setAdapter(wrapAdapter(new LessonsAdapter(data)));
                event.onComplete();
            }
        });
    }

    private final class LessonsAdapter extends RecyclerView.Adapter<LessonHolder> {
        private final EntryList2 lessons;

        LessonsAdapter(EntryList2 lessons) {
            this.lessons = lessons;
        }

        @Override
        public int getItemCount() {
            return lessons.size();
        }

        @Override
        public LessonHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated against the parent without attaching; the RecyclerView adds the view
            // itself.
            return new LessonHolder(LayoutInflater.from(getActivity()).inflate(R.layout.challenges_card, parent, false));
        }

        @Override
        public void onBindViewHolder(LessonHolder holder, int position) {
            holder.bind(lessons.get(position));
        }
    }

    private final class LessonHolder extends BaseViewHolder {
        private final TextView title;
        private final CoverImageView cover;
        /**
         * Set by bind and null before the first bind, which the click handler checks.
         */
        private Lesson lesson;

        LessonHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
            cover = (CoverImageView) itemView.findViewById(R.id.cover);
            getThemer().applyCardBackground(itemView.findViewById(R.id.card));
            title.setTextColor(getThemer().getWhiteColor());
            // A dark overlay at the bottom that fades to transparent toward the top, behind the
            // white title, with square corners.
            GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
                    new int[]{getThemer().getDarkOverlayColor(), getThemer().getTransparentColor()});
            gradient.setCornerRadius(0f);
            itemView.findViewById(R.id.title_card).setBackground(gradient);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (lesson != null) {
                        // The intent carries the feature id and the tapped lesson's id.
                        startActivity(FragmentFactory.instance.createFeatureIntent(getActivity(), getLevel(), featureId, lesson.getId()));
                    }
                }
            });
        }

        void bind(Lesson lesson) {
            this.lesson = lesson;
            title.setText(lesson.getTitle());
            if (lesson.hasCover()) {
                // VISIBLE is set again because a recycled card may have been hidden for an earlier
                // lesson without a cover.
                cover.setVisibility(View.VISIBLE);
                cover.setCover(lesson.getCover());
            } else {
                cover.setVisibility(View.GONE);
            }
        }
    }
}
