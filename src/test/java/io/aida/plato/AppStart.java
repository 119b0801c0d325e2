/*
 * Boots the app from the launcher activity the manifest declares and follows whatever it starts,
 * one activity per step, for at most twelve steps. Each step builds the named activity with the
 * intent the app sent. It signs the seeded user in on the email/PIN screen, and clicks through the
 * profile screen. It then waits for the app to start its next activity and saves a PNG of the
 * current one. The intent the app started becomes the next step's input, so the run ends when
 * nothing new is started.
 */
package io.aida.plato;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.thoughtworks.live2018.R;

import io.aida.plato.activities.login.email_pin.EmailPinLoginActivity;
import io.aida.plato.activities.profile.EditProfileModalActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README): starts the stubs/ server, boots the app from the launcher that the manifest declares,
 * lets it run its own flow (logging the seeded user in where it asks, and passing the profile step) and writes a PNG of each screen it reaches to target/screens, with a line naming it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        TestServer.start();
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The loop ends early when the previous screen started no activity, because
        // getNextStartedActivity then returned null.
        for (int step = 1; intent != null && step <= 12; step++) {
            String name = intent.getComponent().getClassName();
            Class<? extends Activity> screen;
            try {
                screen = Class.forName(name).asSubclass(Activity.class);
            } catch (ClassNotFoundException e) {
                // A class the app names but the classpath lacks ends the run with a printed line
                // instead of failing the test.
                System.out.println("screen " + step + ": " + name + " is missing");
                return;
            }
            Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
            if (activity instanceof EmailPinLoginActivity) {
                System.out.println("screen " + step + ": logging in as the seeded ada@example.com, PIN 1234");
                Screens.logIn(activity, "ada@example.com", "1234");
            } else if (activity instanceof EditProfileModalActivity) {
                // The condition never holds, so this wait runs its whole 1000 ms before the next
                // button is clicked.
                TestServer.idleUntil(() -> false, 1_000);
                activity.findViewById(R.id.next_container).performClick();
            }
            // peek leaves the started intent queued, so the screenshot is taken after the app has
            // reacted, and the intent is still there to be consumed below.
            TestServer.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 15_000);
            System.out.println("screen " + step + ": " + name + " -> " + screenshot(activity, step));
            intent = shadowOf(app).getNextStartedActivity();
        }
    }

    private static File screenshot(Activity activity, int step) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // createBitmap rejects a zero width or height, so a decor view that has not been laid out
        // still gets a 1x1 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // Step 3 on an activity class named Foo gives target/screens/3-Foo.png, relative to the
        // working directory.
        File png = new File("target/screens/" + step + "-" + activity.getClass().getSimpleName() + ".png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return png;
    }
}
