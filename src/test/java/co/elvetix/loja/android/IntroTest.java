/*
 * Drives the launch screen, the intro screen's sign-up and log-in forms and the password-reset
 * dialog under Robolectric, and checks what each one starts, shows or sends. Each test first sets
 * the session through ServerTestHelper, because the launch screen routes on whether a user is
 * logged in. It then builds an activity, clicks with click() so that queued main-looper work runs,
 * and reads the result. assertStarted waits for the next started intent, and mailsTo counts reset
 * mails written to MAIL_DIR. A reset test counts before sending, so mails left by earlier runs
 * never satisfy it.
 */
package co.elvetix.loja.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import co.elvetix.loja.android.POJOS.Event;
import co.elvetix.loja.android.activities.CustomizeActivity;
import co.elvetix.loja.android.activities.EventActivity;
import co.elvetix.loja.android.activities.IntroActivity;
import co.elvetix.loja.android.activities.MainActivity;
import co.elvetix.loja.android.activities.SplashScreen;

import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** SplashScreen routing, sign up, log in and password reset against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class IntroTest {

    /**
     * Directory the reset mails are written to as files, one file per mail; mailsTo treats a
     * missing directory as holding none.
     */
    private static final File MAIL_DIR = new File("stubs/server/run/mail");

    @Test
    public void startWithoutUserOpensIntro() {
        // With no current user, the launch screen is expected to hand off to the intro screen and
        // finish itself.
        ServerTestHelper.logOut();
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        assertStarted(splash, IntroActivity.class);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void startWithUserOpensMainAndSetsDistance() {
        // A logged-in launch also stores 50 under the "DISTANCE" preference; the default 0 passed
        // to the read makes a missing value fail the assertion.
        ServerTestHelper.logIn(ServerTestHelper.BETO);
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        assertStarted(splash, MainActivity.class);
        assertEquals(50, CustomizeActivity.readFromPreferences(splash, "DISTANCE", 0));
    }

    @Test
    public void deepLinkOpensSavedEvent() throws Exception {
        ServerTestHelper.logIn(ServerTestHelper.ANA);
        // Fetches the seeded event first so the link can carry its real objectId as the last path
        // segment.
        ParseObject saved = ParseQuery.getQuery("HomeEvents")
                .whereEqualTo("titulo", "Inauguración del Festival de Artes").getFirst();
        Intent link = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://www.boletos.example/event/" + saved.getObjectId()));
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, link).setup().get();
        Intent next = assertStarted(splash, EventActivity.class);
        Event event = (Event) next.getSerializableExtra(EventActivity.EVENTO);
        assertEquals("Inauguración del Festival de Artes", event.getTitulo());
        // The event is already in this user's saved list, so it must arrive marked as saved.
        assertTrue(event.isApuntado());

        // a link without an event id opens the main screen
        SplashScreen bare = Robolectric.buildActivity(SplashScreen.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.boletos.example/event"))).setup().get();
        assertStarted(bare, MainActivity.class);
    }

    @Test
    public void signUpCreatesUserAndOpensMain() {
        IntroActivity intro = openIntro();
        click(intro, R.id.btn_signup);
        // The timestamp makes the address new on every run, so a user created by an earlier run
        // never makes this sign-up collide.
        String email = "nueva" + System.currentTimeMillis() + "@boletos.example";
        type(intro, R.id.input_name, "Carla");
        type(intro, R.id.input_last_name, "Ríos");
        type(intro, R.id.input_email, email);
        type(intro, R.id.input_password, "clave123");
        // The same button is clicked once before typing and once after; only the second click,
        // with every field filled, is expected to create the user.
        click(intro, R.id.btn_signup);
        assertStarted(intro, MainActivity.class);
        assertEquals(intro.getString(R.string.signup_success), ShadowToast.getTextOfLatestToast());
        ParseUser user = ParseUser.getCurrentUser();
        assertEquals(email, user.getUsername());
        assertEquals("Carla", user.getString("nombre"));
        assertEquals("Ríos", user.getString("apellidos"));
    }

    @Test
    public void logInWrongThenRightPassword() {
        IntroActivity intro = openIntro();
        click(intro, R.id.btn_login);
        type(intro, R.id.input_email, ServerTestHelper.ANA);
        type(intro, R.id.input_password, "equivocada");
        click(intro, R.id.btn_login);
        String failed = intro.getString(R.string.login_failed);
        // A wrong password is reported asynchronously, so the test waits for the toast before
        // checking that nothing was started and the screen stayed open.
        ServerTestHelper.waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(intro).getNextStartedActivity());
        assertFalse(intro.isFinishing());

        type(intro, R.id.input_password, ServerTestHelper.PASSWORD);
        click(intro, R.id.btn_login);
        assertStarted(intro, MainActivity.class);
        assertEquals(intro.getString(R.string.login_success), ShadowToast.getTextOfLatestToast());
        assertEquals(ServerTestHelper.ANA, ParseUser.getCurrentUser().getUsername());
    }

    @Test
    public void forgottenPasswordSendsResetMail() {
        IntroActivity intro = openIntro();
        click(intro, R.id.btn_login);
        click(intro, R.id.link_forgotten_pass);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Counted before sending, so only a mail written after this point can raise the count at
        // the end.
        int before = mailsTo(ServerTestHelper.BETO);
        ((EditText) dialog.findViewById(R.id.input_email)).setText(ServerTestHelper.BETO);
        dialog.findViewById(R.id.btn_send).performClick();
        // The dialog closes only after the request returns, so its closing marks when the toast
        // can be checked.
        ServerTestHelper.waitFor(() -> !dialog.isShowing());
        assertEquals("Se envió correctamente el correo para recuperar tu contraseña",
                ShadowToast.getTextOfLatestToast());
        ServerTestHelper.waitFor(() -> mailsTo(ServerTestHelper.BETO) > before);
    }

    @Test
    public void invalidFieldsShowErrorsAndSendNothing() {
        IntroActivity intro = openIntro();
        click(intro, R.id.btn_signup);
        // A two-letter name, an address with nothing after '@' and a five-digit password each fail
        // on their own; the surname is valid and must carry no error.
        type(intro, R.id.input_name, "Al");
        type(intro, R.id.input_last_name, "Ríos");
        type(intro, R.id.input_email, "carla@");
        type(intro, R.id.input_password, "12345");
        click(intro, R.id.btn_signup);
        assertEquals(intro.getString(R.string.max_characters), error(intro, R.id.input_name));
        assertNull(error(intro, R.id.input_last_name));
        assertEquals(intro.getString(R.string.valid_email), error(intro, R.id.input_email));
        assertEquals(intro.getString(R.string.between_characters), error(intro, R.id.input_password));
        assertEquals(intro.getString(R.string.signup_failed), ShadowToast.getTextOfLatestToast());
        type(intro, R.id.input_name, "Carla");
        type(intro, R.id.input_email, "carla@boletos.example");
        // Seventeen digits fail the same length rule as five, so the rule has both a lower and an
        // upper bound.
        type(intro, R.id.input_password, "12345678901234567");
        click(intro, R.id.btn_signup);
        assertNull(error(intro, R.id.input_email));
        assertEquals(intro.getString(R.string.between_characters), error(intro, R.id.input_password));

        click(intro, R.id.link_login);
        type(intro, R.id.input_email, "ana.boletos.example");
        type(intro, R.id.input_password, "");
        click(intro, R.id.btn_login);
        assertEquals(intro.getString(R.string.valid_email), error(intro, R.id.input_email));
        assertEquals(intro.getString(R.string.between_characters), error(intro, R.id.input_password));
        assertEquals(intro.getString(R.string.login_failed), ShadowToast.getTextOfLatestToast());
        // No progress dialog opened, so no request went out.
        assertNull(ShadowDialog.getLatestDialog());

        // The reset dialog validates locally too: an invalid address sets an error on its field
        // and keeps the dialog open.
        click(intro, R.id.link_forgotten_pass);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText email = (EditText) dialog.findViewById(R.id.input_email);
        email.setText("ana@");
        dialog.findViewById(R.id.btn_send).performClick();
        assertEquals(intro.getString(R.string.valid_email), email.getError().toString());
        assertTrue(dialog.isShowing());
        assertNull(ParseUser.getCurrentUser());
        assertNull(shadowOf(intro).getNextStartedActivity());
    }

    /**
     * Logs out first so the intro screen starts from an empty session.
     */
    private static IntroActivity openIntro() {
        ServerTestHelper.logOut();
        return Robolectric.buildActivity(IntroActivity.class).setup().get();
    }

    /**
     * A one-slot array carries the intent out of the lambda, which cannot assign a local.
     * getNextStartedActivity removes the intent it returns, so every started screen is checked
     * once and a later call sees the next one.
     */
    private static Intent assertStarted(Activity activity, Class<?> screen) {
        Intent[] next = new Intent[1];
        ServerTestHelper.waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(screen.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Runs whatever the click posted to the main looper, so toasts, errors and started intents
        // exist before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Returns null when the field has no error, so assertNull can check that a field passed.
     */
    private static String error(Activity activity, int id) {
        CharSequence error = ((EditText) activity.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    private static int mailsTo(String email) {
        int count = 0;
        // listFiles gives null when the directory does not exist yet, which counts as zero mails
        // instead of throwing.
        File[] files = MAIL_DIR.listFiles();
        for (File file : files == null ? new File[0] : files) {
            try {
                // Matching the address inside quotes counts only a mail naming that exact string;
                // a longer address containing it would fail the match.
                if (new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).contains("\"" + email + "\"")) {
                    count++;
                }
            } catch (IOException e) {
                // A file that cannot be read fails the test rather than being skipped, which would
                // lower the count.
                throw new AssertionError(e);
            }
        }
        return count;
    }
}
