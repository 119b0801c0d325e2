/*
 * Collects a poll question and two options from the new_poll layout and submits them through
 * PollsService. onCreate looks up the feature to read its poll settings and builds the service.
 * setupViews wires the request button to createPoll, which trims and validates the input and
 * disables the button while the request is pending. On success it finishes the activity; on
 * failure it re-enables the button. refresh applies the theme background and sets localised hints
 * and button text.
 */
package io.aida.plato.activities.polls;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;

import com.thoughtworks.live2018.R;

import io.aida.plato.base.BaseFragment;
import io.aida.plato.feature.PollsService;
import io.aida.plato.feature.ResultCallback;
import io.aida.plato.models.Feature;
import io.aida.plato.util.StringUtils;
import io.aida.plato.util.ToastUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * An organiser's new poll (NewPollModalActivity): a question and its options, sent as a draft to polls/crublish
 * with the feature's view_results setting; it is published from the admin screen. Arguments: feature_id.
 */
public final class NewPollFragment extends BaseFragment {
    private PollsService pollsService;
    private PollsConfig pollsConfig;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String featureId = getArguments().getString("feature_id");
        Feature feature = getLevel().createHandler(getActivity()).getRepository().getFeatureList().findById(featureId);
        // A feature missing from the list still yields a PollsConfig, built from null.
        pollsConfig = new PollsConfig(feature == null ? null : feature.getConfig());
        // The service is keyed by featureId from the arguments, not by the looked-up feature, so
        // it is built even when the lookup finds nothing.
        pollsService = new PollsService(getActivity(), featureId, getLevel());
    }

    @Override
    protected void initViews() {
        hideProgressWheel();
    }

    private void createPoll() {
        String question = ((EditText) getView().findViewById(R.id.question)).getText().toString().trim();
        List<String> options = new ArrayList<>();
        // Only the two option fields are read and blank ones are dropped. If one is blank the list
        // holds a single entry and validation below fails.
        for (int id : Arrays.asList(R.id.option_text1, R.id.option_text2)) {
            String option = ((EditText) getView().findViewById(id)).getText().toString().trim();
            if (StringUtils.isNotEmpty(option)) {
                options.add(option);
            }
        }
        // A poll needs a non-blank question and both options. For example, a question with options
        // "Yes" and "" is rejected with a warning and nothing is sent.
        if (StringUtils.isEmpty(question) || options.size() < 2) {
            ToastUtil.showWarning(getActivity(), getLocaliser().getString("new_poll.message.validation"));
            return;
        }
        // The button is disabled before sending so repeated taps cannot submit the same poll
        // twice. Only onFailure turns it back on.
        getView().findViewById(R.id.request).setEnabled(false);
        // The fourth and fifth arguments are fixed here. Only the question, the options and the
        // view_results option from the feature's configuration vary.
        pollsService.createPoll(question, options, null, false, pollsConfig.getViewResultsOption(), new ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean created) {
                ToastUtil.showSuccess(getActivity(), getLocaliser().getString("new_poll.message.success"));
                Activity activity = getActivity();
                // The reply can arrive after the fragment has left its activity, so finish is
                // skipped when there is no activity.
                if (activity != null) {
                    activity.finish();
                }
            }

            @Override
            public void onFailure(List<String> errors) {
                // Skipped once the fragment is detached, because then there is no view whose
                // button could be re-enabled.
                if (isAttached()) {
                    getView().findViewById(R.id.request).setEnabled(true);
                    ToastUtil.showError(getActivity(), getLocaliser().getString("new_poll.message.error"));
                }
            }
        });
    }

    @Override
    public void loadData() {
    }

    @Override
    public void setupViews() {
        getView().findViewById(R.id.request).setOnClickListener(v -> createPoll());
    }

    @Override
    public void refresh() {
        // refresh can run before the layout is inflated, and the missing request button marks that
        // case.
        if (getView() == null || getView().findViewById(R.id.request) == null) {
            return;
        }
        getThemer().applyGradientBackground(getView());
        ((EditText) getView().findViewById(R.id.question)).setHint(getLocaliser().getString("new_poll.labels.question"));
        ((EditText) getView().findViewById(R.id.option_text1)).setHint(getLocaliser().getString("new_poll.labels.option"));
        ((EditText) getView().findViewById(R.id.option_text2)).setHint(getLocaliser().getString("new_poll.labels.option"));
        ((android.widget.Button) getView().findViewById(R.id.request)).setText(getLocaliser().getString("new_poll.labels.create"));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.new_poll;
    }
}
