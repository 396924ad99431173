/*
 * Connects the tests to the Parse server and to Robolectric's main looper. Logins go through
 * ParseUser, while revokeSession calls the server's REST logout directly with the current session
 * token. waitFor and idleFor run the main looper in 50 ms steps, so callbacks posted from
 * background threads run on the test thread. Every wait is bounded by TIMEOUT_MS. The rest read
 * the screens for other tests.
 */
package co.elvetix.loja.android;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import co.elvetix.loja.android.activities.MainActivity;

import com.parse.ParseException;
import com.parse.ParseUser;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;

/**
 * Joins the tests to the stub Parse Server (stubs/server/start.sh): logs a seeded user in or out and
 * waits for Parse's and loopj's callbacks, idling the main looper while their threads work; and reads the screens.
 */
public class ServerTestHelper {

    public static final String ANA = "ana@boletos.example";
    public static final String BETO = "beto@boletos.example";
    public static final String PASSWORD = "secreto123";

    /**
     * Each waitFor may take up to 20 seconds before the test fails.
     */
    private static final long TIMEOUT_MS = 20000;

    public static ParseUser logIn(String email) {
        // Logs out first, so the new login replaces any user left by an earlier test.
        logOut();
        // One-slot arrays let the callback hand back its results, since a lambda cannot assign
        // locals.
        final ParseUser[] user = new ParseUser[1];
        final ParseException[] error = new ParseException[1];
        ParseUser.logInInBackground(email, PASSWORD, (u, e) -> {
            user[0] = u;
            error[0] = e;
        });
        // The callback runs on the main looper, so it can only arrive while waitFor idles it.
        waitFor(() -> user[0] != null || error[0] != null);
        if (error[0] != null) {
            throw new AssertionError("login of " + email + " failed", error[0]);
        }
        return user[0];
    }

    public static void logOut() {
        // Only logs out when a user is logged in.
        if (ParseUser.getCurrentUser() != null) {
            ParseUser.logOut();
        }
    }

    /** Ends the current user's session on the server, as a logout elsewhere would: the app's next calls fail. */
    public static void revokeSession() {
        try {
            Context app = RuntimeEnvironment.getApplication();
            HttpURLConnection logout = (HttpURLConnection) new URL(app.getString(R.string.parse_server_url) + "logout").openConnection();
            logout.setRequestMethod("POST");
            logout.setRequestProperty("X-Parse-Application-Id", app.getString(R.string.parse_app_id));
            // A user must be logged in, or this dereference throws.
            logout.setRequestProperty("X-Parse-Session-Token", ParseUser.getCurrentUser().getSessionToken());
            // Any answer other than 200 fails the test.
            if (logout.getResponseCode() != 200) {
                fail("logout answered " + logout.getResponseCode());
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Idles the main looper until the condition holds, failing after the timeout. */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        try {
            while (System.currentTimeMillis() < end) {
                // The looper is idled before the condition is checked, so callbacks already posted
                // count toward it.
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                // The sleep gives background threads time to post their callbacks.
                Thread.sleep(50);
            }
        } catch (Exception e) {
            // Exceptions thrown by the condition fail the test as assertion errors.
            throw new AssertionError(e);
        }
        fail("timed out waiting for the server");
    }

    /** Idles the main looper for a while, for checks that nothing arrives. */
    public static void idleFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The fragment MainActivity shows. */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T shown(MainActivity main) {
        // Idles first so pending fragment transactions are committed before the lookup.
        idleFor(50);
        return (T) main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** The list's item at that position, laid out. */
    public static View child(RecyclerView list, int position) {
        // Four screens tall, so items further down are bound too.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920 * 4, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920 * 4);
        // Throws if no view holder is bound at that position.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
