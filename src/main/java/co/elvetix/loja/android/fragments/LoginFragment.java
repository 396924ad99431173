/*
 * Shows the email and password form and hands every action to the host through
 * LoginFragmentListener. The login button passes the fragment itself, so the host can call
 * validate() and then getParameters(); the sign-up and forgotten-password links are plain
 * callbacks. View references are looked up in onViewCreated, so validate() and getParameters()
 * need the view to exist. The listener is set in onAttach and cleared in onDetach.
 */
package co.elvetix.loja.android.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import co.elvetix.loja.android.R;

/**
 * The host activity must implement LoginFragmentListener, otherwise mListener stays null.
 */
public class LoginFragment extends Fragment {

    /**
     * These fields are package-private and filled in onViewCreated; they are null before the view
     * is created.
     */
    EditText _emailText;
    EditText _passwordText;
    Button _loginButton;
    TextView _signupLink;
    TextView _forgottenPassLink;

    private LoginFragmentListener mListener;

    public static LoginFragment newInstance() {
        return new LoginFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        _emailText = (EditText) view.findViewById(R.id.input_email);
        _passwordText = (EditText) view.findViewById(R.id.input_password);
        _loginButton = (Button) view.findViewById(R.id.btn_login);
        _signupLink = (TextView) view.findViewById(R.id.link_signup);
        _forgottenPassLink = (TextView) view.findViewById(R.id.link_forgotten_pass);
        _loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the fragment rather than the values, leaving validation and reading of
                // the fields to the host.
                mListener.loginUser(LoginFragment.this);
            }
        });
        _signupLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onSignUpButtonPressed();
            }
        });
        _forgottenPassLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onForgottenPassButtonPressed();
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof LoginFragmentListener) {
            mListener = (LoginFragmentListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Same email and password rules as SignUpFragment.validate(); every field shows its error.
     */
    public boolean validate() {
        boolean valid = true;

        String email = _emailText.getText().toString();
        String password = _passwordText.getText().toString();

        // An empty email fails before the pattern is tried. Any text that the platform's
        // EMAIL_ADDRESS pattern does not match in full, such as one with nothing after the @, is
        // rejected.
        if (email.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            _emailText.setError(getString(R.string.valid_email));
            valid = false;
        } else {
            // Clearing with null removes an error left over from an earlier attempt.
            _emailText.setError(null);
        }

        // Accepts lengths 6 to 16 inclusive: "abc12" (5 characters) fails, "abc123" (6) passes,
        // and any 17-character password fails.
        if (password.isEmpty() || password.length() < 6 || password.length() > 16) {
            _passwordText.setError(getString(R.string.between_characters));
            valid = false;
        } else {
            _passwordText.setError(null);
        }

        return valid;
    }

    /**
     * Reads the fields without checking them, so call validate() first.
     */
    public LoginParameters getParameters() {
        // Neither value is trimmed, so spaces typed around the email or password are kept.
        String email = _emailText.getText().toString();
        String password = _passwordText.getText().toString();
        return new LoginParameters(email, password);
    }

    /**
     * Implemented by the host activity; each method is called from a click on the fragment's view.
     */
    public interface LoginFragmentListener {
        void loginUser(LoginFragment fragment);

        void onSignUpButtonPressed();

        void onForgottenPassButtonPressed();
    }

    /**
     * Holds the email and password as typed.
     */
    public static class LoginParameters {
        private String email;
        private String password;

        public LoginParameters(String email, String password) {
            this.email = email;
            this.password = password;
        }

        public String getEmail() {
            return email;
        }

        public String getPassword() {
            return password;
        }
    }
}
