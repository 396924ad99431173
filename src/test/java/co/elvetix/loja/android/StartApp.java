/*
 * Walks the app from a logged-out splash screen the way a real launch would, building each screen
 * from the intent the previous one started and printing its class name. next waits until a screen
 * has queued a start, takes that intent and builds its target, loading the class from the intent's
 * component name through classOf. Only an IntroActivity reached with a non-empty email property
 * goes on through the login form, which ends either on a printed toast or on the screen the login
 * starts.
 */
package co.elvetix.loja.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import co.elvetix.loja.android.activities.IntroActivity;
import co.elvetix.loja.android.activities.SplashScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The start command (tools/start.sh): runs the launcher against the stub server and prints each screen it reaches.
 * Given -Dloja.email and -Dloja.password, it logs in through the app's login screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        ServerTestHelper.logOut();
        Activity screen = next(Robolectric.buildActivity(SplashScreen.class).setup().get());
        String email = System.getProperty("loja.email", "");
        if (screen instanceof IntroActivity && !email.isEmpty()) {
            screen.findViewById(R.id.btn_login).performClick();
            // The first click shows the email and password fields on this same activity, and the
            // pause lets them appear before they are looked up.
            ServerTestHelper.idleFor(500);
            ((EditText) screen.findViewById(R.id.input_email)).setText(email);
            ((EditText) screen.findViewById(R.id.input_password)).setText(System.getProperty("loja.password", ""));
            screen.findViewById(R.id.btn_login).performClick();
            final Activity intro = screen;
            // Either a started screen or a toast ends the wait. A toast with no start is printed
            // instead of moving on.
            ServerTestHelper.waitFor(() -> shadowOf(intro).peekNextStartedActivity() != null
                    || ShadowToast.getLatestToast() != null);
            if (shadowOf(intro).peekNextStartedActivity() == null) {
                System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
            } else {
                next(intro);
            }
        }
    }

    private static Activity next(Activity from) {
        ServerTestHelper.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        // peekNextStartedActivity only looks at the intent; this call also removes it from the
        // queue.
        Intent intent = shadowOf(from).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(classOf(intent), intent).setup().get();
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        return screen;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            // A component class that cannot be loaded fails the run at once.
            throw new AssertionError(e);
        }
    }
}
