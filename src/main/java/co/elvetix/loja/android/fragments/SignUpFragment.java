/*
 * A sign-up form with four fields. It hands the actual sign-up to the host activity through
 * SignUpFragmentListener. The button passes the fragment itself to the listener, which can then
 * call validate to flag bad fields and getParameters to collect the raw text as a SignUpParameters
 * value. The login link just notifies the listener. The field references exist only after
 * onViewCreated, so validate and getParameters must not be called before the view is built.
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
 * The host activity must implement SignUpFragmentListener, otherwise mListener stays null.
 */
public class SignUpFragment extends Fragment {

    EditText _nameText;
    EditText _lastNameText;
    EditText _emailText;
    EditText _passwordText;
    Button _signupButton;
    TextView _loginLink;

    /**
     * Set in onAttach and cleared in onDetach, so it is non-null only while the fragment is
     * attached to an activity that implements the interface.
     */
    private SignUpFragmentListener mListener;

    public static SignUpFragment newInstance() {
        return new SignUpFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_signup, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        _nameText = (EditText) view.findViewById(R.id.input_name);
        _lastNameText = (EditText) view.findViewById(R.id.input_last_name);
        _emailText = (EditText) view.findViewById(R.id.input_email);
        _passwordText = (EditText) view.findViewById(R.id.input_password);
        _signupButton = (Button) view.findViewById(R.id.btn_signup);
        _loginLink = (TextView) view.findViewById(R.id.link_login);
        // The button does no validation itself; the listener decides whether and when to call
        // validate.
        _signupButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The fragment passes itself, so the listener can call validate() and
                // getParameters() on it.
                mListener.signUpUser(SignUpFragment.this);
            }
        });
        _loginLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onLoginButtonPressed();
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface is accepted silently, and mListener then
        // stays null.
        if (context instanceof SignUpFragmentListener) {
            mListener = (SignUpFragmentListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to the activity after detaching.
        mListener = null;
    }

    /**
     * Every field is checked even after an earlier one fails, so all errors appear at once. A
     * passing field has its old error cleared with setError(null). The rules are: first and last
     * name need at least 3 characters, email must match Patterns.EMAIL_ADDRESS, and password
     * length must be 6 to 16 inclusive. For example, "abc12" (5) fails, "abcdef" (6) passes, and a
     * 17-character password fails.
     */
    public boolean validate() {
        boolean valid = true;

        String name = _nameText.getText().toString();
        String lastName = _lastNameText.getText().toString();
        String email = _emailText.getText().toString();
        String password = _passwordText.getText().toString();

        if (name.isEmpty() || name.length() < 3) {
            _nameText.setError(getString(R.string.max_characters));
            valid = false;
        } else {
            _nameText.setError(null);
        }

        if (lastName.isEmpty() || lastName.length() < 3) {
            _lastNameText.setError(getString(R.string.max_characters));
            valid = false;
        } else {
            _lastNameText.setError(null);
        }

        if (email.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            _emailText.setError(getString(R.string.valid_email));
            valid = false;
        } else {
            _emailText.setError(null);
        }

        if (password.isEmpty() || password.length() < 6 || password.length() > 16) {
            _passwordText.setError(getString(R.string.between_characters));
            valid = false;
        } else {
            _passwordText.setError(null);
        }

        return valid;
    }

    /**
     * Returns the text exactly as typed, untrimmed and unchecked; callers should run validate
     * first.
     */
    public SignUpParameters getParameters() {
        String name = _nameText.getText().toString();
        String lastName = _lastNameText.getText().toString();
        String email = _emailText.getText().toString();
        String password = _passwordText.getText().toString();
        return new SignUpParameters(name, lastName, email, password);
    }

    public interface SignUpFragmentListener {
        void onLoginButtonPressed();

        void signUpUser(SignUpFragment fragment);
    }

    /**
     * A plain value holder with no setters, so its fields are fixed at construction.
     */
    public static class SignUpParameters {
        private String name;
        private String lastName;
        private String email;
        private String password;

        public SignUpParameters(String name, String lastName, String email, String password) {
            this.name = name;
            this.lastName = lastName;
            this.email = email;
            this.password = password;
        }

        public String getName() {
            return name;
        }

        public String getLastName() {
            return lastName;
        }

        public String getEmail() {
            return email;
        }

        public String getPassword() {
            return password;
        }
    }
}
