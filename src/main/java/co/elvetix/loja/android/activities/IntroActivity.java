/*
 * Hosts the sign-in screens by swapping an intro fragment, a sign-up fragment and a login fragment
 * into one frame, and the fragments call back into this activity through their listener
 * interfaces. For sign-up and login, the fragment validates its input, then this activity sends
 * the request to Parse in the background behind an indeterminate progress dialog. Both success
 * routes go through onLocationSelected, which shows a toast, opens MainActivity and finishes this
 * activity. A separate forgotten-password dialog, built from an inflated layout, takes an email
 * and requests a Parse password reset.
 */
package co.elvetix.loja.android.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import co.elvetix.loja.android.R;
import co.elvetix.loja.android.fragments.IntroFragment;
import co.elvetix.loja.android.fragments.LocationFragment;
import co.elvetix.loja.android.fragments.LoginFragment;
import co.elvetix.loja.android.fragments.SignUpFragment;

import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.RequestPasswordResetCallback;
import com.parse.SignUpCallback;

public class IntroActivity extends AppCompatActivity implements IntroFragment.IntroFragmentListener, SignUpFragment.SignUpFragmentListener, LoginFragment.LoginFragmentListener, LocationFragment.LocationFragmentListener {

    /**
     * Flags passed to onLocationSelected. Only SIGNUP is tested there, so any other value gets the
     * login message.
     */
    private static final int LOGIN = 0;
    private static final int SIGNUP = 1;

    /**
     * Holds only the most recently created progress dialog, and each request callback dismisses
     * whatever this field points to when it runs.
     */
    private ProgressDialog progressDialog;

    /**
     * Set by showPassDialog and cleared by dismissPassDialog, so passwordDialog is dismissed at
     * most once per show.
     */
    private boolean isDialogCreated = false;

    private AlertDialog passwordDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);

        // The intro fragment is placed without a back stack entry, so it is the base that back
        // navigation returns to.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.frame_layout, IntroFragment.newInstance())
                .commit();
    }

    //INTRO FRAGMENT

    @Override
    public void onSignUpButtonPressed() {
        // The entry goes on the back stack so that onBackPressed can pop back to the intro
        // fragment.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.frame_layout, SignUpFragment.newInstance())
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onForgottenPassButtonPressed() {
        showPassDialog();
    }

    @Override
    public void onLoginButtonPressed() {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.frame_layout, LoginFragment.newInstance())
                .addToBackStack(null)
                .commit();

    }

    //SIGNUP FRAGMENT

    @Override
    public void signUpUser(SignUpFragment fragment) {
        // Invalid input stops here with the failure toast, before any dialog is shown or request
        // is made.
        if (!fragment.validate()) {
            onSignupFailed();
            return;
        }

        progressDialog = new ProgressDialog(IntroActivity.this, R.style.MyDialog);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(getString(R.string.create_account));
        progressDialog.show();

        SignUpFragment.SignUpParameters parameters = fragment.getParameters();

        ParseUser user = new ParseUser();
        // The email is stored as both username and email because loginUser sends the email as the
        // username.
        user.setUsername(parameters.getEmail());
        user.setPassword(parameters.getPassword());
        user.setEmail(parameters.getEmail());
        user.put("nombre", parameters.getName());
        user.put("apellidos", parameters.getLastName());

        user.signUpInBackground(new SignUpCallback() {
            public void done(ParseException e) {
                // The dialog is dismissed before branching, so it closes on success and on failure
                // alike.
                progressDialog.dismiss();
                if (e == null) {
                    onSignupSuccess();
                } else {
                    onSignupFailed();
                }
            }
        });
    }

    public void onSignupSuccess() {
        // Success passes SIGNUP, so onLocationSelected shows the sign-up message before opening
        // the main screen.
        onLocationSelected(SIGNUP);
    }

    public void onSignupFailed() {
        Toast.makeText(this, getString(R.string.signup_failed), Toast.LENGTH_LONG).show();
    }

    //LOGIN FRAGMENT

    @Override
    public void loginUser(LoginFragment fragment) {
        if (!fragment.validate()) {
            onLoginFailed();
            return;
        }

        progressDialog = new ProgressDialog(IntroActivity.this, R.style.MyDialog);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(getString(R.string.authenticating));
        progressDialog.show();

        LoginFragment.LoginParameters parameters = fragment.getParameters();

        ParseUser.logInInBackground(parameters.getEmail(), parameters.getPassword(), new LogInCallback() {
            public void done(ParseUser user, ParseException e) {
                progressDialog.dismiss();
                // Success here is judged by a non-null user rather than by a null exception, as
                // sign-up does.
                if (user != null) {
                    onLoginSuccess();
                } else {
                    onLoginFailed();
                }
            }
        });
    }

    public void onLoginSuccess() {
        onLocationSelected(LOGIN);
    }

    public void onLoginFailed() {
        Toast.makeText(this, getString(R.string.login_failed), Toast.LENGTH_LONG).show();
    }

    //METHODS

    private void end() {
        startActivity(new Intent(this, MainActivity.class));
        // Finishing removes this activity, so back from MainActivity does not return to the
        // sign-in screens.
        finish();
    }

    //FORGOTTEN PASSWORD DIALOG

    public View getPasswordView(){
        LayoutInflater inflater = LayoutInflater.from(this);
        // The view is inflated with a null parent because the AlertDialog built around it supplies
        // the container.
        View view = inflater.inflate(R.layout.dialog_password, null);

        final EditText emailInput = (EditText) view.findViewById(R.id.input_email);
        Button btnEnviar = (Button)view.findViewById(R.id.btn_send);
        btnEnviar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An invalid email only marks the field with an error, and the dialog stays open
                // for another try.
                if (passDialogValidator(emailInput)) {
                    ParseUser.requestPasswordResetInBackground(emailInput.getText().toString(), new RequestPasswordResetCallback() {
                        public void done(ParseException e) {
                            // Both outcomes close the dialog first; the success toast is long and
                            // the failure toast is short.
                            if (e == null) {
                                dismissPassDialog();
                                Toast.makeText(IntroActivity.this, "Se envió correctamente el correo para recuperar tu contraseña", Toast.LENGTH_LONG).show();
                            } else {
                                dismissPassDialog();
                                Toast.makeText(IntroActivity.this, "Ocurrió un error en tu pedido, intenta de nuevo en unos minutos", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }
        });
        return view;
    }

    private AlertDialog createForgottenPassDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(getPasswordView());
        return builder.create();
    }

    private void showPassDialog(){
        isDialogCreated = true;
        // A new dialog and view are built on every call, so text typed in an earlier dialog is not
        // kept.
        passwordDialog = createForgottenPassDialog();
        passwordDialog.show();
    }

    private void dismissPassDialog(){
        if (isDialogCreated) {
            passwordDialog.dismiss();
            isDialogCreated = false;
        }
    }

    private boolean passDialogValidator(EditText emailInput){
        boolean valid = true;
        String email = emailInput.getText().toString();
        // Empty text is rejected before the pattern check, and a valid entry clears any error left
        // by an earlier attempt.
        if (email.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            valid = false;
            emailInput.setError(getString(R.string.valid_email));
        } else {
            emailInput.setError(null);
        }
        return valid;
    }

    //BACK

    @Override
    public void onBackPressed() {
        // With an empty back stack nothing happens, so back cannot leave the intro fragment.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        }
    }

    // GENERIC

    @Override
    public Context getContext() {
        // Gives the fragments this activity as their Context.
        return this;
    }

    @Override
    public void onLocationSelected(int flag) {
        // For example, a completed sign-up calls this method with 1, which shows the sign-up
        // message and then calls end().
        if (flag == SIGNUP) {
            Toast.makeText(this, getString(R.string.signup_success), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, getString(R.string.login_success), Toast.LENGTH_LONG).show();
        }
        end();
    }

}
