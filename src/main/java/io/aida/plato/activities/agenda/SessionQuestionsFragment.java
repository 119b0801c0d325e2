/*
 * Shows the question-and-answer list for one session and lets the user post a question to it. The
 * session comes from the optional "session" JSON argument. If that is absent, all sessions are
 * loaded and the one matching "item_id" is looked up, and the hosting activity is finished when
 * the fragment is detached or no match exists. loadQuestions builds a SessionQuestionsFeature for
 * that session, fetches its questions, rebuilds the list and keeps the fetched list in the
 * questions field. Posting is gated by AccessGuard: one branch wires a two-tap ask button, and the
 * other locks the input behind a login hint. A QUESTION PostEvent from the EventBus replaces the
 * matching item in the adapter. When the progress wheel hides, the questions are fetched again and
 * the list is rebuilt only if they differ from the stored list.
 */
package io.aida.plato.activities.agenda;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.thoughtworks.live2018.R;

import app.ui.ids.ViewIds;
import de.greenrobot.event.EventBus;
import io.aida.plato.activities.posts.PostEvent;
import io.aida.plato.feature.GuardedDispatcher;
import io.aida.plato.feature.ResultCallback;
import io.aida.plato.feature.SessionQuestionsFeature;
import io.aida.plato.feature.Sessions;
import io.aida.plato.models.QuestionItem;
import io.aida.plato.models.QuestionList2;
import io.aida.plato.models.Session2;
import io.aida.plato.models.SessionList;
import io.aida.plato.base.BaseFragment;
import io.aida.plato.base.ThemeStyler;
import io.aida.plato.util.AccessGuard;
import io.aida.plato.util.ImageUtils;
import io.aida.plato.util.Refreshable;
import io.aida.plato.util.StringUtils;
import io.aida.plato.util.ToastUtil;
import io.aida.plato.util.json.JsonHelper;
import io.aida.plato.recyclerview.RecyclerViewUtils;
import kotlin.collections.CollectionsKt;

import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.json.JSONObject;

public final class SessionQuestionsFragment extends BaseFragment {

    /**
     * Maps a view id (boxed Integer) to its View; filled lazily and emptied by clearCache.
     */
    private HashMap viewCache;
    /**
     * Null until the first questions load completes, so onEvent checks it before use.
     */
    private SessionQuestionsAdapter adapter;
    private Sessions sessionsService;
    /**
     * Replaced on every loadQuestions call; posting and onProgressHidden use whichever instance
     * was built last.
     */
    private SessionQuestionsFeature sessionQuestionsService;
    private String featureId;
    private String sessionId;
    /**
     * Set either in onCreate from the argument or in initViews from the loaded session list;
     * loadQuestions does nothing while it is null.
     */
    private Session2 session;
    /**
     * Drives the ask button's two-step behaviour. False means a tap only reveals the edit field;
     * true means a tap submits its text.
     */
    private boolean questionInputVisible;
    /**
     * Starts empty so that onProgressHidden always has a list to compare against; each completed
     * load replaces it.
     */
    private QuestionList2 questions = new QuestionList2();

    @Override
    protected int getLayoutId() {
        return R.layout.session_questions;
    }

    @Override
    protected void initViews() {

        // A session passed in through the arguments skips fetching the full session list.
        if (this.session != null) {
            this.loadQuestions();
        } else {
            this.sessionsService.load(new GuardedDispatcher<SessionList>(this) {
                @Override
                protected void onDispatch(boolean isAttached, SessionList data) {
                    if (isAttached) {
                        // findByItemId yields null when no session has this id, and that case
                        // closes the activity.
                        Session2 selectedSession = data.findByItemId(sessionId);
                        if (selectedSession != null) {
                            session = selectedSession;
                            loadQuestions();
                        } else {
                            if (getActivity() != null) {
                                getActivity().finish();
                            }
                        }
                    } else {
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                    }

                }
            });
        }

    }

    @Override
    public void setupViews() {

        // AccessGuard picks one of the two Refreshables for this activity and level. The first
        // wires posting, and the second disables the field and hides the button.
        AccessGuard.runOrFallback(this.getActivity(), this.getLevel(), new Refreshable() {
            @Override
            public void refresh() {
                Button questionButton = (Button) findCachedView(ViewIds.post_question);
                questionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (questionInputVisible) {
                            EditText questionEdit = (EditText) findCachedView(ViewIds.question_edit);
                            String questionText = questionEdit.getText().toString();
                            // Blank input only shows a validation toast; the field stays visible
                            // and enabled so the user can keep typing.
                            if (StringUtils.isBlank(questionText)) {
                                ToastUtil.showAlertToast(getActivity(), getLocaliser().getString("session.message.question_validation"));
                            } else {
                                // Input is disabled before the request so a second tap cannot send
                                // the same question again while it is pending. Both callbacks
                                // re-enable it.
                                disableQuestionInput();
                                sessionQuestionsService.postQuestion(questionText, new ResultCallback<QuestionList2>() {
                                    @Override
                                    public void onResult(QuestionList2 updatedQuestions) {
                                        // The reply can arrive after the fragment has left its
                                        // activity, so views and toasts are touched only while
                                        // attached.
                                        if (isAttached()) {
                                            enableQuestionInput();
                                            EditText questionEdit = (EditText) findCachedView(ViewIds.question_edit);
                                            questionEdit.setText("");
                                            questionInputVisible = false;
                                            questionEdit.setVisibility(View.GONE);
                                            // The list is refreshed by a new fetch through
                                            // loadQuestions rather than from the callback's
                                            // argument.
                                            loadQuestions();
                                            ToastUtil.showLongToast(getActivity(), getLocaliser().getString("session.message.question_posted"));
                                            ImageUtils.hideKeyboard(getActivity());
                                        }
                                    }

                                    @Override
                                    public void onError(List<String> validationErrors) {
                                        if (isAttached()) {
                                            enableQuestionInput();
                                            // On failure the typed text is kept, so the user can
                                            // resubmit without retyping.
                                            ToastUtil.showToast(getActivity(), getLocaliser().getString("session.message.question_error"));
                                        }
                                    }
                                });
                            }
                        } else {
                            // The first tap only reveals the field; nothing is sent until the next
                            // tap.
                            questionInputVisible = true;
                            EditText questionEdit = (EditText) findCachedView(ViewIds.question_edit);
                            questionEdit.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        }, new Refreshable() {
            @Override
            public void refresh() {
                EditText questionEdit = (EditText) findCachedView(ViewIds.question_edit);
                questionEdit.setEnabled(false);
                questionEdit.setHint(getLocaliser().getString("session.message.login_to_post_question"));
                Button questionButton = (Button) findCachedView(ViewIds.post_question);
                questionButton.setVisibility(View.GONE);
            }
        });


    }

    private void enableQuestionInput() {
        Button questionButton = (Button) this.findCachedView(app.ui.ids.ViewIds.post_question);
        questionButton.setEnabled(true);
        EditText questionEdit = (EditText) this.findCachedView(app.ui.ids.ViewIds.question_edit);
        questionEdit.setEnabled(true);
        // Full opacity undoes the dimming that disableQuestionInput applies.
        questionButton.setAlpha(1.0f);
    }

    private void disableQuestionInput() {
        EditText questionEdit = (EditText) this.findCachedView(app.ui.ids.ViewIds.question_edit);
        questionEdit.setEnabled(false);
        Button questionButton = (Button) this.findCachedView(app.ui.ids.ViewIds.post_question);
        questionButton.setEnabled(false);
        questionButton.setAlpha(0.5f);
    }

    private void loadQuestions() {

        // Captured as a final local so the anonymous callback hands this exact session to the
        // adapter.
        final Session2 currentSession = this.session;

        if (this.session != null) {

            // The feature is bound to one session id, so it is rebuilt from the current session on
            // each load.
            this.sessionQuestionsService = new SessionQuestionsFeature(Objects.requireNonNull(getActivity()), this.featureId, this.session.getId(), this.getLevel());

            this.sessionQuestionsService.load(new GuardedDispatcher<QuestionList2>(this) {
                @Override
                public void onDispatch(boolean isAttached, QuestionList2 questions) {
                    LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
                    // Kept so that onProgressHidden can detect whether the server's list has
                    // changed since this load.
                    SessionQuestionsFragment.this.questions = questions;
                    adapter = new SessionQuestionsAdapter(Objects.requireNonNull(getActivity()), getLevel(), featureId, questions, currentSession);

                    RecyclerView recyclerView = (RecyclerView) findCachedView(ViewIds.list);
                    recyclerView.setLayoutManager(mLayoutManager);
                    recyclerView.setHasFixedSize(true);
                    // Each load installs a fresh adapter, which replaces the whole list rather
                    // than updating rows in place.
                    recyclerView.setAdapter(wrapAdapter(adapter));

                    hideProgressWheel();
                }
            });
        }

    }

    @Override
    public void refresh() {
        ThemeStyler themer = this.getThemer();
        RelativeLayout postFrame = (RelativeLayout) findCachedView(ViewIds.question_edit_container);
        themer.applyCardBackground(postFrame);
        themer.applyTextStyle(CollectionsKt.listOf((EditText) findCachedView(ViewIds.question_edit)));
        themer.applyAccentButtonStyle(CollectionsKt.listOf((Button) findCachedView(ViewIds.post_question)));

        EditText questionEdit = (EditText) findCachedView(ViewIds.question_edit);
        questionEdit.setHint(getLocaliser().getString("session.labels.q_and_a_hint"));

        Button questionButton = (Button) findCachedView(ViewIds.post_question);
        questionButton.setText("Ask a question");

        EditText questionEdit2 = (EditText) findCachedView(ViewIds.question_edit);
        // The edit field starts hidden after each refresh and is shown only when the ask button is
        // tapped.
        questionEdit2.setVisibility(View.GONE);
        RecyclerViewUtils.disableAnimations((RecyclerView) findCachedView(ViewIds.list));
    }

    @Override
    public void loadData() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = Objects.requireNonNull(this.getArguments());
        this.featureId = Objects.requireNonNull(arguments.getString("feature_id"));
        // The item id is required even when a session is supplied, because initViews falls back to
        // looking the session up by it.
        this.sessionId = Objects.requireNonNull(arguments.getString("item_id"));
        String sessionAsJsonString = arguments.getString("session");
        // The session argument is optional; without it, session stays null and initViews fetches
        // it instead.
        if (sessionAsJsonString != null) {
            JSONObject sessionAsJsonObject = JsonHelper.INSTANCE.parseJsonObject(sessionAsJsonString);
            this.session = new Session2(sessionAsJsonObject);
        }
        this.sessionsService = new Sessions(Objects.requireNonNull(this.getActivity()), this.featureId, this.getLevel());

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registering here and unregistering in onDestroyView limits onEvent delivery to the time
        // the view exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
        this.clearCache();
    }

    /**
     * Called by EventBus for each posted PostEvent. Only events of type "QUESTION" are parsed; any
     * other type leaves questionPosted null, so nothing changes.
     */
    public final void onEvent(PostEvent postEvent) {
        QuestionItem questionPosted = null;
        if ("QUESTION".equals(postEvent.getType())) {
            JSONObject questionAsJsonObject = JsonHelper.INSTANCE.parseJsonObject(postEvent.getItem());
            questionPosted = new QuestionItem(questionAsJsonObject);
        }
        if (this.adapter != null && questionPosted != null) {
            // The adapter swaps in the parsed item, so an edited or answered question updates
            // without a full reload.
            this.adapter.replaceItem(questionPosted);
        }
    }

    @Override
    public void onProgressHidden() {
        // A background recheck: it fetches the questions again and rebuilds the list only when the
        // result differs from the stored list. Errors are ignored, so the current list stays on
        // screen.
        this.sessionQuestionsService.load(new ResultCallback<QuestionList2>() {
            @Override
            public void onResult(QuestionList2 upToDateQuestions) {
                if (isAttached() && !questions.equals(upToDateQuestions)) {
                    loadQuestions();
                }
            }

            @Override
            public void onError(List<String> validationErrors) {

            }
        });
    }

    // Looks a view up once and keeps it by id until the cache is cleared.
    public View findCachedView(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = (View) viewCache.get(id);
        // With no root view the method returns null without caching, so a later call after view
        // creation looks the id up again.
        if (view == null) {
            View root = getView();
            if (root == null) {
                return null;
            }
            view = root.findViewById(id);
            // The lookup result is stored, so later calls with this id skip findViewById until
            // clearCache.
            viewCache.put(id, view);
        }
        return view;
    }

    @Override
    public void clearCache() {
        HashMap cache = viewCache;
        if (cache != null) {
            cache.clear();
        }
    }
}
