package io.aida.plato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.thoughtworks.live2018.R;

import io.aida.plato.activities.login.email_pin.EmailPinLoginActivity;
import io.aida.plato.activities.navigation.BottomNavigationActivity;
import io.aida.plato.activities.navigation.FeatureModalActivity;
import io.aida.plato.activities.workforce.CustomerJobModalActivity;
import io.aida.plato.activities.workforce.EditAdditionalJobFieldsActivity;
import io.aida.plato.components.fragments.TabFragmentAdapter;

import java.util.ArrayDeque;
import java.util.Deque;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Workforce (f32): customers request jobs, see and rate them; workers move their jobs through the states; reports. */
@RunWith(RobolectricTestRunner.class)
public class WorkforceTest {
    private static final String ORG = "DEFAULT_LEVEL_ID_1/DEFAULT_LEVEL_ID_2/DEFAULT_LEVEL_ID_3";
    private final Deque<Object[]> changed = new ArrayDeque<>();

    @After
    public void reset() throws Exception {
        while (!changed.isEmpty()) {
            Object[] old = changed.pop();
            TestServer.start().set(ORG, (String) old[0], (JsonElement) old[1]);
        }
        TestServer.clearStatics();
    }

    /** Changes the organisation on the server until the test ends. */
    private void set(String path, String json) throws Exception {
        changed.push(new Object[]{path, TestServer.start().set(ORG, path, new JsonParser().parse(json))});
    }

    private static JsonArray jobs() throws Exception {
        JsonElement jobs = TestServer.start().set(ORG, "workforce.f32.jobs", null);
        TestServer.start().set(ORG, "workforce.f32.jobs", jobs);
        return jobs.getAsJsonArray();
    }

    /** The Workforce screen, opened from the More grid of the home screen. */
    private static FeatureModalActivity workforce(BottomNavigationActivity home) throws Exception {
        ((RecyclerView) home.findViewById(R.id.bottom_view)).getChildAt(4).performClick();
        Fragment more = ((TabFragmentAdapter) ((ViewPager) home.findViewById(R.id.pager)).getAdapter()).getItem(4);
        TestServer.idleUntil(() -> more.getView() != null && more.getView().findViewById(R.id.list) != null && ((RecyclerView) more.getView().findViewById(R.id.list)).getChildCount() > 0, 5_000);
        RecyclerView grid = more.getView().findViewById(R.id.list);
        grid.scrollToPosition(27);
        TestServer.idleUntil(() -> grid.findViewHolderForAdapterPosition(27) != null, 2_000);
        grid.findViewHolderForAdapterPosition(27).itemView.performClick();
        FeatureModalActivity feature = (FeatureModalActivity) Screens.open(Screens.nextScreen());
        assertEquals("f32", feature.getIntent().getStringExtra("feature_id"));
        return feature;
    }

    private static boolean shown(Activity screen, int id) {
        View view = screen.findViewById(id);
        return view != null && view.isShown();
    }

    private static void dump(View v, String indent) {
        String name = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
        System.out.println("DUMP " + indent + v.getClass().getSimpleName() + " " + name + " vis=" + v.getVisibility());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), indent + "  ");
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void aCustomerRequestsAJobAndAnEmptyRequiredFieldIsRefused() throws Exception {
        set("workforce.f32.jobs", "[]");
        FeatureModalActivity workforce = workforce(Screens.home());
        assertTrue(TestServer.idleUntil(() -> shown(workforce, R.id.request_new_job), 5_000));
        workforce.findViewById(R.id.request_new_job).performClick();
        EditAdditionalJobFieldsActivity form = (EditAdditionalJobFieldsActivity) Screens.open(Screens.nextScreen());
        TestServer.idleUntil(() -> false, 500);
        RecyclerView fields = form.findViewById(R.id.list);
        assertEquals(2, fields.getChildCount());

        form.findViewById(R.id.next_container).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Description"));
        int before = jobs().size();
        ((EditText) fields.getChildAt(0).findViewById(R.id.label_edit)).setText("Fix the kitchen tap");
        form.findViewById(R.id.next_container).performClick();
        confirm();
        assertTrue(TestServer.idleUntil(() -> {
            try {
                return jobs().size() == before + 1;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }, 5_000));
        JsonObject job = jobs().get(before).getAsJsonObject();
        assertEquals("Fix the kitchen tap", job.get("description").getAsString());
        assertEquals("u1", job.get("customer_id").getAsString());
        assertEquals("Requested", job.getAsJsonObject("job_state").get("title").getAsString());
        assertEquals(CustomerJobModalActivity.class.getName(), Screens.nextScreen().getComponent().getClassName());
    }
}
