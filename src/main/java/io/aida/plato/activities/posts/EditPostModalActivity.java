/*
 * Lets an attendee with an identity at this level edit the message of an existing post in a modal.
 * onCreate rebuilds the Post from the JSON string in the post extra and creates a PostRepository
 * for the feature_id extra and the current level. populateViews fills the text field with the
 * post's message. On the primary action the text is trimmed, checked and sent through editPost.
 * Success announces a PostEvent on the default EventBus, sets RESULT_OK and closes the modal;
 * every failure shows a toast and resets the primary action.
 */
package io.aida.plato.activities.posts;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.thoughtworks.live2018.R;

import io.aida.plato.PreferenceStore;
import io.aida.plato.activities.navigation.ModalNavigationActivity;
import io.aida.plato.feature.PostRepository;
import io.aida.plato.feature.ResultCallback;
import io.aida.plato.models.Post;
import io.aida.plato.util.ToastUtils;
import io.aida.plato.util.json.JsonHelper;

import java.util.List;

import org.json.JSONObject;
import de.greenrobot.event.EventBus;

public final class EditPostModalActivity extends ModalNavigationActivity {

    private TextView messageView;

    private Post post;
    private PostRepository postEditor;

    @Override
    protected int getLayoutResource() {
        return com.thoughtworks.live2018.R.layout.timeline_post_message;
    }

    @Override
    protected void onPrimaryAction() {

        // Without an attendee identity for this level, the edit is refused with the login message
        // and nothing is sent.
        if (PreferenceStore.instance.hasAttendeeIdentity(this, getLevel())) {

            String content = messageView.getText().toString();

            // strip leading and trailing whitespace and control characters
            int len = content.length();
            int st = 0;
            char[] val = content.toCharArray();

            // Uses the same rule as String.trim: any char at or below space, such as a tab or
            // newline, is stripped. For "  hi\n", st stops at 2 and len drops from 5 to 4, giving
            // "hi".
            while ((st < len) && (val[st] <= ' ')) {
                st++;
            }
            // The st < len guard matters when the text is all whitespace: the first loop has
            // already reached len, so this loop stops and the result is empty, which triggers the
            // validation warning.
            while ((st < len) && (val[len - 1] <= ' ')) {
                len--;
            }
            content = content.subSequence(st, len).toString();

            if (!content.isEmpty()) {

                postEditor.editPost(content, post, new ResultCallback<Post>() {

                    @Override
                    public void onSuccess(Post data) {

                        ToastUtils.showSuccess(EditPostModalActivity.this, getLocaliser().translate("post.message.success"));
                        // Subscribers receive the edited post in its string form together with the
                        // Post type name.
                        EventBus.getDefault().post(new PostEvent(data.toString(), Post.Companion.getTypeName()));
                        setResult(RESULT_OK);
                        closeModal();
                    }

                    @Override
                    public void onError(List<String> errors) {
                        ToastUtils.showError(EditPostModalActivity.this, getLocaliser().translate("post.message.error"));
                        resetPrimaryAction();
                    }
                });
            } else {
                ToastUtils.showWarning(EditPostModalActivity.this, getLocaliser().translate("post.message.validation"));
                // Every branch that does not close the modal ends in resetPrimaryAction.
                resetPrimaryAction();
            }
        } else {
            ToastUtils.showError(EditPostModalActivity.this, getLocaliser().translate("login.alert.message"));
            resetPrimaryAction();
        }
    }

    @Override
    protected String getModalTitle() {
        return getLocaliser().translate("post.labels.edit");
    }

    @Override
    public void findViews() {
        messageView = (TextView) findViewById(R.id.message);
    }

    @Override
    public void applyStyles() {
    }

    @Override
    public void populateViews() {
        messageView.setText(post.getMessage());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        String featureId = bundle.getString("feature_id");
        JSONObject postJson = JsonHelper.INSTANCE.parseJsonObject(bundle.getString("post"));

        // populateViews reads this post, and onPrimaryAction needs both it and postEditor.
        post = new Post(postJson);

        postEditor = new PostRepository(this, featureId, getLevel());
    }
}
