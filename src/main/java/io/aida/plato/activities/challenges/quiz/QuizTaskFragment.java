/*
 * Runs a paged quiz for one challenge task, with one page per question and Next and Previous
 * controls below the pager. onCreate reads the feature id and the JSON of the task and its
 * challenge from the fragment arguments. setupAdapter, run from initialize, uses the pager and
 * button views set in bindViews, so the views must be bound before initialize runs. Each Next
 * click first saves the current page's answer and then either moves forward or, on the last
 * question, asks for confirmation. Once the user confirms, submitAnswers reads the stored answer
 * back, saves a completed copy, posts an event and closes the activity.
 */
package io.aida.plato.activities.challenges.quiz;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.thoughtworks.live2018.R;

import de.greenrobot.event.EventBus;

import io.aida.plato.activities.posts.PostEvent;
import io.aida.plato.base.BaseFragment;
import io.aida.plato.feature.ChallengeTaskRepository;
import io.aida.plato.models.Challenge;
import io.aida.plato.models.ChallengeAnswer;
import io.aida.plato.models.ChallengeTask;
import io.aida.plato.util.ImageUtils;
import io.aida.plato.util.json.JsonHelper;
import io.aida.plato.util.json.JsonObjectBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

public final class QuizTaskFragment extends BaseFragment {

    /**
     * Feature id from the arguments, passed to both the pager adapter and the answer repository.
     */
    private String featureId12;
    private ChallengeTask challengeTask;
    private Challenge challenge;
    private ViewPager pager;
    private QuizPagerAdapter adapter;
    private ImageView nextButton;
    private ImageView previousButton;

    private RelativeLayout previousContainer;

    private RelativeLayout nextContainer;

    private TextView finishButton;

    private HashMap viewCache;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments are required, because getArguments() returns null when none were set and
        // the next line would then throw.
        Bundle bundle = getArguments();
        this.featureId12 = bundle.getString("feature_id");
        JSONObject challengeTask = JsonHelper.INSTANCE.parse(bundle.getString("challenge_task"));
        this.challengeTask = new ChallengeTask(challengeTask);
        JSONObject challenge = JsonHelper.INSTANCE.parse(bundle.getString("challenge"));
        this.challenge = new Challenge(challenge);
    }

    /**
     * Relies on pager from bindViews and on the containers and finish label used by updateButtons;
     * the call with 0 sets the controls for the first page.
     */
    private final void setupAdapter() {
        FragmentManager childFragmentManager = this.getChildFragmentManager();
        this.adapter = new QuizPagerAdapter(childFragmentManager, this.getOrganisationLevel(), this.getActivity(), this.featureId12, this.challenge, this.challengeTask);
        this.pager.setAdapter(this.adapter);
        this.updateButtons(0);
    }

    @Override
    protected void initialize() {
        this.setupAdapter();
        this.hideProgressWheel();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.challenge_task_quiz;
    }

    @Override
    public void bindViews() {
        this.pager = (ViewPager) this.getView().findViewById(R.id.assessment_questions_pager);
        this.nextButton = (ImageView) this.getView().findViewById(R.id.next);
        this.previousButton = (ImageView) this.getView().findViewById(R.id.previous);
        this.previousContainer = (RelativeLayout) this.getView().findViewById(R.id.previous_container);
        // Starts hidden; updateButtons only changes alpha, not visibility.
        this.previousContainer.setVisibility(View.GONE);
        this.nextContainer = (RelativeLayout) this.getView().findViewById(R.id.next_container);
        this.finishButton = (TextView) this.getView().findViewById(R.id.finish);
    }

    @Override
    public void applyTheme() {
        this.getThemer().style(this.getView());
        this.getThemer().styleButton(this.previousContainer);
        // The finish label is styled together with the next container, since it is the Next/Finish
        // caption of that button.
        this.getThemer().styleButton(this.nextContainer, Arrays.asList(this.finishButton), new ArrayList());
        this.nextButton.setImageBitmap(ImageUtils.getTintedBitmap(this.getActivity(), R.drawable.circled_right, this.getThemer().getIconColor()));
        this.previousButton.setImageBitmap(ImageUtils.getTintedBitmap(this.getActivity(), R.drawable.circled_left, this.getThemer().getIconColor()));
    }

    /**
     * Resets both containers to full opacity and the label to Next, then applies the edge cases.
     * With 3 questions, position 0 dims Previous, position 1 changes nothing, and position 2 shows
     * Finish. With a single question, both edge cases apply at position 0.
     */
    private final void updateButtons(int position) {
        int size = this.challengeTask.getQuestionCount();
        this.nextContainer.setAlpha(1.0F);
        this.previousContainer.setAlpha(1.0F);
        this.finishButton.setText(this.getTranslator().translate("quiz_task.labels.next"));
        if (position == 0) {
            this.previousContainer.setAlpha(0.5F);
        }

        if (position == size - 1) {
            this.finishButton.setText(this.getTranslator().translate("quiz_task.labels.finish"));
        }
    }

    @Override
    public void setupListeners() {
        this.nextContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                int currentPage = QuizTaskFragment.this.pager.getCurrentItem();
                // The last question is index count minus one, which matches the Finish label
                // condition in updateButtons.
                boolean isLast = currentPage == QuizTaskFragment.this.challengeTask.getQuestionCount() - 1;
                // The answer is saved before either branch runs, so the last question's answer is
                // already stored when submitAnswers reads it.
                QuizTaskFragment.this.adapter.getQuestionFragment(currentPage).saveAnswer();
                if (isLast) {
                    // On the last question, ask for confirmation before submitting
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(QuizTaskFragment.this.getActivity());
                    dialogBuilder.setMessage(QuizTaskFragment.this.getTranslator().translate("quiz_task.message.finish"));
                    dialogBuilder.setPositiveButton(QuizTaskFragment.this.getTranslator().translate("quiz_task.labels.submit"), new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialogInterface, int i) {
                            QuizTaskFragment.this.submitAnswers();
                        }
                    });
                    // Cancel only needs to close the dialog, which AlertDialog does itself on any
                    // button click, so the shared no-op listener is enough.
                    dialogBuilder.setNegativeButton(QuizTaskFragment.this.getTranslator().translate("quiz_task.labels.cancel"), DismissDialogListener.INSTANCE);
                    dialogBuilder.create().show();
                } else {
                    // The new index is passed explicitly to updateButtons rather than read back
                    // from the pager.
                    QuizTaskFragment.this.pager.setCurrentItem(currentPage + 1);
                    QuizTaskFragment.this.updateButtons(currentPage + 1);
                }
            }
        });
        this.previousContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                int currentPage = QuizTaskFragment.this.pager.getCurrentItem();
                QuizTaskFragment.this.pager.setCurrentItem(currentPage - 1);
                QuizTaskFragment.this.updateButtons(currentPage - 1);
            }
        });
    }

    private final void submitAnswers() {
        FragmentActivity fragmentActivity = this.getActivity();
        // The repository is scoped by feature id, challenge key and organisation level, the same
        // values the adapter receives.
        ChallengeTaskRepository taskRepository = new ChallengeTaskRepository(fragmentActivity, this.featureId12, this.challenge.getKey(), this.getOrganisationLevel());
        // Looks up the stored answer for this task; its answer list becomes the assessment_answers
        // of the submission.
        ChallengeAnswer answer = taskRepository.findAnswer(this.challengeTask.getId());
        JsonObjectBuilder jsonBuilder = new JsonObjectBuilder();
        jsonBuilder.put("challenge_task_id", this.challengeTask.getId());
        jsonBuilder.put("assessment_answers", answer.getAnswers());
        // Seconds since the epoch. Integer division truncates, so 12,999 ms becomes 12.
        jsonBuilder.put("timestamp", new Date().getTime() / 1000);
        // Unlike the stored draft, this record is flagged complete.
        jsonBuilder.put("is_complete", Boolean.valueOf(true));
        JSONObject jsonObject = jsonBuilder.build();
        // Saved under the same repository, with the same challenge_task_id as the answer that was
        // read.
        taskRepository.save(new ChallengeAnswer(jsonObject));
        // Lets event-bus subscribers know that this task changed, using its string form and model
        // type.
        EventBus.getDefault().post(new PostEvent(this.challengeTask.toString(), ChallengeTask.Companion.getModelType()));
        Activity currentActivity = this.getActivity();
        // Closing the host activity ends the quiz screen once the submission is stored.
        currentActivity.finish();
    }

    @Override
    public void clearFindViewByIdCache() {
        // Only clears the cache when one exists.
        if (this.viewCache != null) {
            this.viewCache.clear();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs after the base view teardown so that no cached view outlives the destroyed view.
        this.clearFindViewByIdCache();
    }

    @Override
    public void reload() {
    }
}
