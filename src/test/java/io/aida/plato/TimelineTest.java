package io.aida.plato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.thoughtworks.live2018.R;

import io.aida.plato.activities.navigation.BottomNavigationActivity;
import io.aida.plato.components.fragments.TabFragmentAdapter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The timeline (tab 1) and polls (tab 2): reading, liking, commenting, posting, voting, polls. */
@RunWith(RobolectricTestRunner.class)
public class TimelineTest {
    @After
    public void reset() throws Exception {
        TestServer.clearStatics();
    }

    private static View tab(BottomNavigationActivity home, int index) throws Exception {
        ((RecyclerView) home.findViewById(R.id.bottom_view)).getChildAt(index).performClick();
        TestServer.idleUntil(() -> false, 1_500);
        Fragment page = ((TabFragmentAdapter) ((ViewPager) home.findViewById(R.id.pager)).getAdapter()).getItem(index);
        return page.getView();
    }

    /** The card in a list whose text is the given one (null when none is shown). */
    static View card(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView description = list.getChildAt(i).findViewById(R.id.top_description);
            if (description != null && description.getText().toString().equals(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The fragment a modal screen shows, once it has had time to load. */
    static View modal(Intent intent) throws Exception {
        AppCompatActivity screen = (AppCompatActivity) Screens.open(intent);
        TestServer.idleUntil(() -> false, 1_500);
        return screen.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
    }

    @Test
    public void theFeedShowsPostsWhoseLikesAndCommentsAreCounted() throws Exception {
        RecyclerView list = tab(Screens.home(), 1).findViewById(R.id.list);
        View post = card(list, "Welcome to the Plato summit!");
        assertNotNull(card(list, "Which talk do you look forward to most?"));

        post.findViewById(R.id.like).performClick();
        TestServer.idleUntil(() -> "1".equals(((TextView) card(list, "Welcome to the Plato summit!").findViewById(R.id.like_count)).getText().toString()), 3_000);
        View liked = card(list, "Welcome to the Plato summit!");
        assertEquals("1", ((TextView) liked.findViewById(R.id.like_count)).getText().toString());
        liked.findViewById(R.id.likers_text).performClick();
        RecyclerView likers = modal(Screens.nextScreen()).findViewById(R.id.list);
        assertEquals("Ada Lovelace", ((TextView) likers.getChildAt(0).findViewById(R.id.name)).getText().toString());

        liked.findViewById(R.id.comment).performClick();
        View comments = modal(Screens.nextScreen());
        EditText edit = comments.findViewById(R.id.comment_edit);
        edit.setText("See you there");
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        RecyclerView commentList = comments.findViewById(R.id.list);
        TestServer.idleUntil(() -> card(commentList, "See you there") != null, 3_000);
        assertNotNull(card(commentList, "See you there"));
        TestServer.idleUntil(() -> false, 500);
        assertEquals("1", ((TextView) card(list, "Welcome to the Plato summit!").findViewById(R.id.comments_count)).getText().toString());
    }
}
