/*
 * Collects a username, first and last name, email, a condition chosen in a spinner, and a password
 * with its confirmation, checks them, and asks UserViewModel to register the account. signUp first
 * runs the shared validator checks, then its own length and password-strength rules, and sends the
 * request only when all of them pass. On success, showVerification hands the same form values to
 * VerifySignUpFragment. An input filter keeps whitespace out of every text field, and
 * onDestroyView drops the input field references once the view is gone.
 */
package com.dalmeza.fragments.registration;

import android.os.Bundle;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.dalmeza.R;
import com.dalmeza.common.AppViewModelFactory;
import com.dalmeza.fragments.BaseFragment;
import com.dalmeza.logs.Log;
import com.dalmeza.model.User;
import com.dalmeza.viewModel.UserViewModel;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.inject.Inject;

import retrofit2.HttpException;

public class SignUpFragment extends BaseFragment implements TextView.OnEditorActionListener {

    protected UserViewModel viewModel;
    /**
     * Written by SignUpFragment_MembersInjector and must be set before onCreateView passes it to
     * ViewModelProviders.
     */
    @Inject
    AppViewModelFactory viewModelFactory;

    private EditText usernameInput;
    private EditText firstNameInput;
    private EditText lastNameInput;
    private EditText emailInput;
    private Spinner conditionSpinner;
    private EditText passwordInput;
    private EditText confirmInput;
    private ProgressBar progressBar;
    private Button signup;

    public static Fragment newInstance() {
        Fragment fragment = new SignUpFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sign_up, container, false);
        viewModel = ViewModelProviders.of(this, viewModelFactory).get(UserViewModel.class);
        usernameInput = view.findViewById(R.id.username);
        firstNameInput = view.findViewById(R.id.first_name);
        lastNameInput = view.findViewById(R.id.last_name);
        emailInput = view.findViewById(R.id.email);
        conditionSpinner = view.findViewById(R.id.condition_spinner);
        passwordInput = view.findViewById(R.id.password);
        confirmInput = view.findViewById(R.id.confirm);
        progressBar = view.findViewById(R.id.pb_loading_indicator);
        signup = view.findViewById(R.id.signup);
        signup.setOnClickListener(v -> signUp());

        // Done or Enter on either password field submits the form, just as the button does.
        passwordInput.setOnEditorActionListener(this);
        confirmInput.setOnEditorActionListener(this);

        // Filter that rejects any input containing whitespace.
        InputFilter filter = (source, start, end, dest, dstart, dend) -> {
            for (int i = start; i < end; i++) {
                if (Character.isWhitespace(source.charAt(i))) {
                    return "";
                }
            }
            return null;
        };
        // Each setFilters call replaces any filters the field already had with this single filter.
        usernameInput.setFilters(new InputFilter[]{filter});
        firstNameInput.setFilters(new InputFilter[]{filter});
        lastNameInput.setFilters(new InputFilter[]{filter});
        emailInput.setFilters(new InputFilter[]{filter});
        passwordInput.setFilters(new InputFilter[]{filter});
        confirmInput.setFilters(new InputFilter[]{filter});
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        usernameInput = null;
        firstNameInput = null;
        lastNameInput = null;
        emailInput = null;
        conditionSpinner = null;
        passwordInput = null;
        confirmInput = null;
    }

    /**
     * The null check lets a Done action that arrives without a KeyEvent submit the form without
     * touching the event.
     */
    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE
                || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {

            signUp();
            return true;
        }
        return false;
    }

    /**
     * Runs in two stages. The validator chain stops at the first failing field because &&
     * short-circuits. The length and strength checks below then mark each field that fails, and
     * the request is sent only if all four of them pass.
     */
    private void signUp() {
        if (validator.isNotEmpty(usernameInput, getString(R.string.username_invalid))
                && validator.isNotEmpty(firstNameInput, getString(R.string.name_error))
                && validator.isNotEmpty(lastNameInput, getString(R.string.name_error))
                && validator.isValidEmail(emailInput, getString(R.string.email_invalid))
                && validator.isValidPassword(passwordInput, getString(R.string.password_invalid))
                && validator.isSamePassword(passwordInput, confirmInput, getString(R.string.password_match_error))) {
            final String username = usernameInput.getText().toString();
            final String firstName = firstNameInput.getText().toString();
            final String lastName = lastNameInput.getText().toString();
            final String email = emailInput.getText().toString();
            final String password = passwordInput.getText().toString();
            final String condition = conditionSpinner.getSelectedItem().toString();

            Log.d(5,"log message", "signup information Request: " + firstName);
            Log.d(5,"log message", "signup information Request: " + lastName);
            Log.d(5,"log message", "signup information Request: " + email);
            Log.d(5,"log message", "signup information Request: " + condition);

            // sign up, then show the verification screen on success
            boolean passwordIsValid = passwordValidation(password);

            // Bounds are inclusive: username 6 to 32 characters, names 2 to 32. A 5-character
            // username, for example, sets userNameFlag to false and blocks the request.
            boolean userNameFlag = username.length() >= 6 && username.length() <= 32;
            boolean firstNameFlag = firstName.length() >= 2 && firstName.length() <= 32;
            boolean lastNameFlag = lastName.length() >= 2 && lastName.length() <= 32;
            if (passwordIsValid && userNameFlag && firstNameFlag && lastNameFlag) {
                progressBar.setVisibility(View.VISIBLE);
                compositeDisposable.add(viewModel.signUp(username, firstName, lastName, email, condition, password)
                        .doOnError(throwable -> {
                            progressBar.setVisibility(View.INVISIBLE);
                            if (throwable instanceof HttpException) {
                                // An HttpException whose error body contains "exists" is shown on
                                // the username field; other failures only hide the progress bar
                                // before they reach defaultErrorHandler.
                                String errorBody = ((HttpException) throwable).response().errorBody().string();
                                if (errorBody.contains("exists")) {
                                    usernameInput.setError(getString(R.string.username_exists));
                                }
                            }
                        })
                        .subscribe(user -> showVerification(username, firstName, lastName, email, condition, password, user),
                                defaultErrorHandler));
            }
            // These checks run whether or not the request was sent, so each failing field gets its
            // own error; the password fields and any too-short or too-long name are also cleared.
            if (!passwordIsValid) {
                passwordInput.setText("");
                confirmInput.setText("");
                passwordInput.setError(getString(R.string.password_error));
            }
            if (!userNameFlag) {
                usernameInput.setError(getString(R.string.username_error));
            }
            if (!firstNameFlag) {
                firstNameInput.setText("");
                firstNameInput.setError(getString(R.string.name_error));
            }
            if (!lastNameFlag) {
                lastNameInput.setText("");
                lastNameInput.setError(getString(R.string.name_error));
            }
        }
    }

    /**
     * setUserInfo must come after newInstance because it writes into the arguments bundle that
     * newInstance creates; the progress bar is hidden only after the verify screen has been shown.
     */
    void showVerification(String username, String firstName, String lastName, String email, String condition, String password, User user) {
        VerifySignUpFragment fragment = VerifySignUpFragment.newInstance();
        fragment.setUserInfo(username, firstName, lastName, email, condition, password);
        getBaseActivity().showFragment(fragment);
        progressBar.setVisibility(View.INVISIBLE);
    }

    // At least 8 characters with a lower case letter, an upper case letter, a digit and a special character.
    private static boolean passwordValidation(String password)
    {
        boolean isValid;

        // Each pattern needs only one matching character anywhere in the password. "Abcdef1!" (8
        // characters) passes, while "abcdef1!" fails because it has no upper-case letter.
        // Characters outside the bracketed class, such as '^' or '.', do not count as special.
        if (password.length() >= 8) {
            Pattern lowerCase = Pattern.compile("[a-z]");
            Pattern upperCase = Pattern.compile("[A-Z]");
            Pattern digit = Pattern.compile("[0-9]");
            Pattern specialCharacter = Pattern.compile("[!@#$%&*()_+=|<>?{}\\[\\]~-]");

            Matcher hasLowerCase  = lowerCase.matcher(password);
            Matcher hasUpperCase  = upperCase.matcher(password);
            Matcher hasDigit  = digit.matcher(password);
            Matcher hasSpecialCharacter  = specialCharacter.matcher(password);

            isValid = hasLowerCase.find() && hasUpperCase.find()
                    && hasDigit.find() && hasSpecialCharacter.find();
        }

        else {
            isValid = false;
        }

        return isValid;
    }
}
