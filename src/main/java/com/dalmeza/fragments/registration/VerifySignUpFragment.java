/*
 * Asks for the verification code sent after sign-up and completes account creation with it.
 * SignUpFragment calls setUserInfo, which stores the form values both in fields and in the
 * arguments bundle. onCreateView reads them back from the bundle, appends the email to the
 * description, and keeps the code field starting with a fixed prefix string. verify strips "LB-"
 * from the code and sends it with the stored values to UserViewModel, opening the main activity
 * when the request succeeds.
 */
package com.dalmeza.fragments.registration;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProviders;

import com.google.android.material.textfield.TextInputLayout;
import com.dalmeza.R;
import com.dalmeza.activities.RegistrationActivity;
import com.dalmeza.common.AppViewModelFactory;
import com.dalmeza.fragments.BaseFragment;
import com.dalmeza.viewModel.UserViewModel;

import javax.inject.Inject;

import io.reactivex.android.schedulers.AndroidSchedulers;

import retrofit2.HttpException;

public class VerifySignUpFragment extends BaseFragment implements TextView.OnEditorActionListener {

    protected UserViewModel viewModel;
    @Inject
    AppViewModelFactory viewModelFactory;

    private TextInputLayout codeInputLayout;
    private TextView description;
    private EditText codeInput;
    private Button verify;
    /**
     * Filled by setUserInfo and cleared in onDestroyView; onCreateView fills them again from the
     * arguments.
     */
    private String username, firstName, lastName, email, condition, password;
    private static final String USER_INFO_KEY = "UserInfoKey";

    public static VerifySignUpFragment newInstance() {
        VerifySignUpFragment fragment = new VerifySignUpFragment();

        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Needs getArguments() to be non-null, which newInstance ensures by attaching an empty bundle.
     */
    public void setUserInfo(String username, String firstName, String lastName, String email, String condition, String password) {
        this.username = username;
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
        this.condition = condition;
        this.password = password;
        // Kept in the arguments too, which a fragment recreated by the system gets back.
        getArguments().putStringArray(USER_INFO_KEY, new String[]{username, firstName, lastName, email, condition, password});
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_verify_sign_up, container, false);
        viewModel = ViewModelProviders.of(this, viewModelFactory).get(UserViewModel.class);
        // Relies on setUserInfo having run before the view was created; the array order is
        // username, first name, last name, email, condition, password, the same order setUserInfo
        // writes.
        String[] info = getArguments().getStringArray(USER_INFO_KEY);
        setUserInfo(info[0], info[1], info[2], info[3], info[4], info[5]);
        codeInputLayout = view.findViewById(R.id.code_wrapper);
        description = view.findViewById(R.id.description);

        // The description view is freshly inflated on every onCreateView, so the email is appended
        // to it only once per view.
        description.append(" " + email);
        codeInput = view.findViewById(R.id.code);
        verify = view.findViewById(R.id.verify_signup);
        verify.setOnClickListener(v -> verify());

        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Whenever the text stops starting with the code_start string, it is reset to
                // exactly that string, so deleting into the prefix wipes the whole entry. setText
                // fires this listener again, but the reset text passes the check, so it does not
                // loop.
                if (!charSequence.toString().startsWith(getString(R.string.code_start))) {
                    codeInput.setText(getString(R.string.code_start));
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        codeInputLayout = null;
        codeInput = null;
        username = null;
        firstName = null;
        lastName = null;
        email = null;
        condition = null;
        password = null;
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        // Consumes Done or an Enter key-down and returns true, but does not submit the code; only
        // the verify button calls verify.
        return (actionId == EditorInfo.IME_ACTION_DONE
                || (event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN));
    }

    private void verify() {
        if (validator.isNotEmpty(codeInput, getString(R.string.code_invalid))) {
            // Every "LB-" is removed, so "LB-123456" becomes "123456".
            String code = codeInput.getText().toString().replace("LB-", "");
            // Results are observed on the main thread because both handlers touch views; an HTTP
            // error marks the code field, and every error then reaches defaultErrorHandler.
            compositeDisposable.add(viewModel.verifySignup(username, firstName, lastName, email, condition, password, code)
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnError(throwable -> {
                        if (throwable instanceof HttpException) {
                            codeInputLayout.setError(getString(R.string.code_error));
                        }
                    })
                    .subscribe(user -> {
                        RegistrationActivity.startMainActivity(getActivity());
                        Toast.makeText(getContext(), "Account Created!", Toast.LENGTH_SHORT).show();
                    }, defaultErrorHandler));
        }
    }
}
