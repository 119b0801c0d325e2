/*
 * Shows the feature's surveys in a vertical list loaded through SurveyFeature. loadData finds the
 * RecyclerView and setupViews gives it a layout manager. initViews and onRefresh both load the
 * list and hand it to showSurveys, which builds a fresh SurveysAdapter each time, so the list
 * field must already be set when a load result arrives. onResume only redraws the current adapter
 * and does not load again.
 */
package io.aida.plato.activities.surveys;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.thoughtworks.live2018.R;

import io.aida.plato.base.BaseFragment;
import io.aida.plato.base.LocalizedStrings;
import io.aida.plato.base.ThemeStyler;
import io.aida.plato.components.events.ComponentEvent;
import io.aida.plato.feature.GuardedDispatcher;
import io.aida.plato.feature.SurveyFeature;
import io.aida.plato.feature.SurveyRepository;
import io.aida.plato.models.PostList8;

/**
 * The Surveys tab: the feature's surveys, newest first; a tap opens one.
 */
public final class SurveysFragment extends BaseFragment {

    private String featureId;
    private SurveyFeature loader;
    private RecyclerView list;
    private SurveysAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.feature_list;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The feature id from the arguments scopes both the loader here and the SurveyRepository
        // of each adapter.
        featureId = getArguments().getString("feature_id");
        loader = new SurveyFeature(getActivity(), featureId, getLevel());
    }

    @Override
    public void loadData() {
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
    }

    @Override
    protected void initViews() {
        // The first load also hides the progress wheel once the surveys are shown.
        loader.load(new GuardedDispatcher<PostList8>(this) {
            @Override
            protected void onDispatch(boolean isOnline, PostList8 data) {
                showSurveys(data);
                hideProgressWheel();
            }
        });
    }

    @Override
    public void onRefresh(final ComponentEvent event) {
        // A refresh replaces the adapter with the new data and only then calls event.onComplete,
        // so the caller hears of completion after the list shows the new surveys.
        loader.load(new GuardedDispatcher<PostList8>(this) {
            @Override
            protected void onDispatch(boolean isOnline, PostList8 data) {
                showSurveys(data);
                event.onComplete();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // a survey answered meanwhile shows as completed
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void showSurveys(PostList8 surveys) {
        // The adapter is kept in a field so onResume can redraw this same instance, while the list
        // receives it through wrapAdapter.
        adapter = new SurveysAdapter(surveys);
        list.setAdapter(wrapAdapter(adapter));
    }

    private final class SurveysAdapter extends RecyclerView.Adapter<SurveyItemHolder> {
        private final PostList8 surveys;
        /**
         * These three helpers are created once per adapter and passed to every holder it makes, so
         * all rows share one repository, one styler and one string lookup.
         */
        private final SurveyRepository repository = new SurveyRepository(getActivity(), featureId, getLevel());
        private final ThemeStyler themer = new ThemeStyler(getActivity(), getLevel());
        private final LocalizedStrings localiser = new LocalizedStrings(getActivity(), getLevel());

        SurveysAdapter(PostList8 surveys) {
            this.surveys = surveys;
        }

        @Override
        public int getItemCount() {
            return surveys.size();
        }

        @Override
        public SurveyItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new SurveyItemHolder(LayoutInflater.from(getActivity()).inflate(R.layout.surveys_item, parent, false),
                    getActivity(), getLevel(), featureId, repository, themer, localiser);
        }

        @Override
        public void onBindViewHolder(SurveyItemHolder holder, int position) {
            holder.bind(surveys.get(position));
        }
    }
}
