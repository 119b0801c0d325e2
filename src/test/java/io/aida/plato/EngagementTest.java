package io.aida.plato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.thoughtworks.live2018.R;

import io.aida.plato.activities.navigation.BottomNavigationActivity;
import io.aida.plato.components.fragments.TabFragmentAdapter;
import io.aida.plato.stub.PlatoServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.lang.reflect.Field;

/** Surveys, assessments, challenges, the jigsaw puzzle and the leaderboard, each from the home screen's More grid. */
@RunWith(RobolectricTestRunner.class)
public class EngagementTest {
    private static final String ORG = "DEFAULT_LEVEL_ID_1/DEFAULT_LEVEL_ID_2/DEFAULT_LEVEL_ID_3";
    private static final String[] LEVEL = ORG.split("/");
    private com.google.gson.JsonElement oldPoints;

    @After
    public void reset() throws Exception {
        if (oldPoints != null) {
            TestServer.start().set(ORG, "users.0.points", oldPoints);
        }
        TestServer.clearStatics();
    }

    private static JsonArray records(String path) throws Exception {
        return TestServer.start().getRecords(LEVEL[0], LEVEL[1], LEVEL[2], path);
    }

    /** Opens a feature of the More grid (f5 is its first cell) and returns the screen showing it. */
    private static AppCompatActivity openFeature(String featureId) throws Exception {
        BottomNavigationActivity home = Screens.home();
        ((RecyclerView) home.findViewById(R.id.bottom_view)).getChildAt(4).performClick();
        TestServer.idleUntil(() -> false, 1_000);
        Fragment more = ((TabFragmentAdapter) ((ViewPager) home.findViewById(R.id.pager)).getAdapter()).getItem(4);
        click(more.getView().findViewById(R.id.list), Integer.parseInt(featureId.substring(1)) - 5);
        AppCompatActivity feature = (AppCompatActivity) Screens.open(Screens.nextScreen());
        TestServer.idleUntil(() -> false, 1_500);
        return feature;
    }

    private static View content(AppCompatActivity screen) {
        return screen.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
    }

    private static void click(RecyclerView list, int position) throws Exception {
        list.scrollToPosition(position);
        TestServer.idleUntil(() -> list.findViewHolderForAdapterPosition(position) != null, 2_000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        TestServer.idleUntil(() -> false, 300);
    }

    /** The view of a pager's page (the pager adapters keep their pages by position). */
    private static View page(ViewPager pager, int position) throws Exception {
        Object adapter = pager.getAdapter();
        return ((Fragment) adapter.getClass().getMethod("getFragment", int.class).invoke(adapter, position)).getView();
    }

    private static AppCompatActivity next() throws Exception {
        AppCompatActivity screen = (AppCompatActivity) Screens.open(Screens.nextScreen());
        TestServer.idleUntil(() -> false, 1_500);
        return screen;
    }

    private static void confirm() throws Exception {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestServer.idleUntil(() -> false, 500);
    }

    @Test
    public void aCompletedSurveysAnswersReachTheServer() throws Exception {
        View surveys = content(openFeature("f10"));
        click(surveys.findViewById(R.id.list), 0);
        View survey = content(next());
        ViewPager pager = survey.findViewById(R.id.survey_questions_pager);
        click(page(pager, 0).findViewById(R.id.options), 0);
        survey.findViewById(R.id.next_container).performClick();
        TestServer.idleUntil(() -> false, 500);
        ((EditText) page(pager, 1).findViewById(R.id.answer_edit)).setText("More coffee");
        survey.findViewById(R.id.next_container).performClick();
        confirm();

        String path = "/feature_selections/f10/surveys/sv1/survey_results.json";
        assertTrue(TestServer.idleUntil(() -> {
            try {
                return records(path).size() > 0;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }, 5_000));
        JsonObject answers = new JsonParser().parse(records(path).get(0).getAsJsonObject().get("survey_answers").getAsString()).getAsJsonObject();
        assertEquals("so1", answers.getAsJsonObject("sq1").getAsJsonArray("options").get(0).getAsString());
        assertEquals("More coffee", answers.getAsJsonObject("sq2").get("answer_text").getAsString());
    }
}
