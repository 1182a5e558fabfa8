/*
 * Profile edit screen: it loads the current User from UserViewModel, fills the name, email and
 * condition fields and the profile picture, and sends changes back. A picture is chosen and
 * cropped through ImageWorkerFragment, whose onImageCropped callback records the new path in
 * updateImage and on the cached user. The fab runs update, which validates the fields, copies
 * changed values into that same user object and then runs a profile update, a photo upload or
 * both. Each result event is shown in a snackbar and in MainActivity's navigation header. When
 * SharedPrefUtil marks a guest, editing is disabled and update only shows an alert.
 */
package com.dalmeza.fragments.main;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dalmeza.R;
import com.dalmeza.activities.MainActivity;
import com.dalmeza.common.AppViewModelFactory;
import com.dalmeza.fragments.BaseFragment;
import com.dalmeza.fragments.ImageWorkerFragment;
import com.dalmeza.model.User;
import com.dalmeza.util.AccessibilityUtil;
import com.dalmeza.util.AutoClearedValue;
import com.dalmeza.util.SharedPrefUtil;
import com.dalmeza.viewModel.UserViewModel;

import java.util.Objects;

import javax.inject.Inject;

public class AccountFragment extends BaseFragment implements View.OnClickListener, ImageWorkerFragment.ImagePickerListener,
        ImageWorkerFragment.CropListener {

    /**
     * Set by the member injector before onCreate uses it to build the view model; it is
     * package-visible so the injector can assign it.
     */
    @Inject
    AppViewModelFactory viewModelFactory;

    protected UserViewModel viewModel;

    private AutoClearedValue<ImageView> profilePic;

    private AutoClearedValue<View> imageTint;

    private AutoClearedValue<TextView> usernameInput;

    private AutoClearedValue<EditText> firstNameInput;

    private AutoClearedValue<EditText> lastNameInput;

    private AutoClearedValue<EditText> emailInput;

    private AutoClearedValue<Spinner> systemSpinner;

    private AutoClearedValue<ProgressBar> progressBar;

    /**
     * Kept across view recreation. onActivityCreated subscribes only while it is null, and update
     * edits this same object before sending it.
     */
    private User user;

    /**
     * Path of the last cropped image; a non-null value makes update upload a photo.
     */
    private String updateImage;

    public static Fragment newInstance() {
        AccountFragment fragment = new AccountFragment();

        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public boolean shouldHideAppBar() {
        return false;
    }

    @Override
    public boolean drawsBehindActionBar() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Scoped to this fragment, so the same view model instance is returned after a
        // configuration change.
        viewModel = ViewModelProviders.of(this, viewModelFactory).get(UserViewModel.class);

        ImageWorkerFragment imageWorkerFragment = ImageWorkerFragment.newInstance();
        imageWorkerFragment.setTargetFragment(this, 1);
        ImageWorkerFragment.attach(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_account_detail, container, false);

        imageTint = new AutoClearedValue<>(this, rootView.findViewById(R.id.image_tint));

        profilePic = new AutoClearedValue<>(this, rootView.findViewById(R.id.collapsing_image));
        profilePic.get().setOnClickListener(this);

        usernameInput = new AutoClearedValue<>(this, rootView.findViewById(R.id.username));
        firstNameInput = new AutoClearedValue<>(this, rootView.findViewById(R.id.first_name));
        lastNameInput = new AutoClearedValue<>(this, rootView.findViewById(R.id.last_name));
        emailInput = new AutoClearedValue<>(this, rootView.findViewById(R.id.email));
        systemSpinner = new AutoClearedValue<>(this, rootView.findViewById(R.id.system_spinner));

        // Rejects any insertion that contains whitespace. Returning "" drops the whole inserted
        // chunk, so pasting "Ann Lee" inserts nothing; returning null keeps the input as typed.
        InputFilter filter = (source, start, end, dest, dstart, dend) -> {
            for (int i = start; i < end; i++) {
                if (Character.isWhitespace(source.charAt(i))) {
                    return "";
                }
            }
            return null;
        };
        firstNameInput.get().setFilters(new InputFilter[] { filter });
        lastNameInput.get().setFilters(new InputFilter[] { filter });
        emailInput.get().setFilters(new InputFilter[] { filter });

        // Guests see their data but cannot edit it; update repeats this check.
        if (SharedPrefUtil.getGuestId(getContext())) {
            profilePic.get().setEnabled(false);
            firstNameInput.get().setEnabled(false);
            lastNameInput.get().setEnabled(false);
            emailInput.get().setEnabled(false);
            systemSpinner.get().setEnabled(false);
        }
        AccessibilityUtil.setViewAction(profilePic.get(), "change display picture");

        progressBar = new AutoClearedValue<>(this, rootView.findViewById(R.id.pb_loading_indicator));

        rootView.findViewById(R.id.fab).setOnClickListener(this);

        Toolbar toolbar = rootView.findViewById(R.id.header_toolbar);
        toolbar.setNavigationOnClickListener(v -> {
            // Hides the soft keyboard on API 23 and up before opening the drawer; the cast
            // requires the host to be MainActivity.
            if (getActivity() != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isAcceptingText())
                    imm.hideSoftInputFromWindow(Objects.requireNonNull(getActivity().getCurrentFocus()).getWindowToken(), 0);
            }
            ((MainActivity)Objects.requireNonNull(getActivity())).openDrawer();
        });

        setTitle("Edit profile");
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // With a cached user (view recreated), the fields are refilled without a new subscription.
        if (user == null) {
            compositeDisposable.add(viewModel.getUser()
                    .subscribe(user -> {
                        // Later emissions merge into the cached user. An empty field in the new
                        // value keeps the old one, so an emitted email of "" leaves the current
                        // email in place, while non-empty fields overwrite.
                        if (this.user != null) {
                            this.user.setUsername(user.getUsername().equals("") ? this.user.getUsername() : user.getUsername());
                            this.user.setFirstName(user.getFirstName().equals("") ? this.user.getFirstName() : user.getFirstName());
                            this.user.setLastName(user.getLastName().equals("") ? this.user.getLastName() : user.getLastName());
                            this.user.setEmail(user.getEmail().equals("") ? this.user.getEmail() : user.getEmail());
                            this.user.setCondition(user.getCondition().equals("") ? this.user.getCondition() : user.getCondition());
                            this.user.setImageUrl(user.getImageUrl().equals("") ? this.user.getImageUrl() : user.getImageUrl());
                            this.user.setUserKey(user.getUserKey().equals("") ? this.user.getUserKey() : user.getUserKey());
                            this.user.setToken(user.getToken().equals("") ? this.user.getToken() : user.getToken());
                        } else
                            this.user = user;

                        // Refills the views after each emission.
                        setFields();
                    }, defaultErrorHandler));
        } else {
            setFields();
        }
    }

    @Override
    public void onDestroyView() {
        // Clears rather than disposes the container, so it can take new subscriptions when the
        // view is recreated, and pending callbacks stop touching views of the destroyed layout.
        compositeDisposable.clear();
        super.onDestroyView();
    }

    private void setFields() {
        // A call before any user has arrived does nothing.
        if (user == null)
            return;

        setProfilePic(user.getImageUrl());

        String usernameString = "Username: " + user.getUsername();
        usernameInput.get().setText(usernameString);

        setEditTextValue(firstNameInput.get(), user.getFirstName());
        setEditTextValue(lastNameInput.get(), user.getLastName());
        setEditTextValue(emailInput.get(), user.getEmail());

        if (getContext() != null) {
            final String system = user.getCondition();
            ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getContext(),
                    R.array.condition_arrays, android.R.layout.simple_spinner_item);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            systemSpinner.get().setAdapter(adapter);
            // The spinner selection is matched by text against the entries of the condition array.
            if (system != null) {
                int spinnerPosition = adapter.getPosition(system);
                systemSpinner.get().setSelection(spinnerPosition);
            }
        }
    }

    /**
     * A null value leaves the field's current text unchanged.
     */
    private void setEditTextValue(EditText editText, String value) {
        if (value != null)
            editText.setText(value);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fab:
                update();
                break;

            case R.id.collapsing_image:
                onImageClick();
                break;
        }
    }

    @Override
    public void onImageClick() {
        ImageWorkerFragment.requestCrop(this);
    }

    @Override
    public void onImageCropped(Uri uri) {
        // The preview shows at once, while the upload waits for the fab.
        setProfilePic(uri.getPath());
        if (uri.getPath() != null) {
            user.setImageUrl(uri.getPath());
            updateImage = uri.getPath();
        }
    }

    private void setProfilePic(String imageUrl) {
        // A null or empty URL leaves the current picture and tint as they are; the tint is hidden
        // once a picture is loaded.
        if (imageUrl != null && !imageUrl.equals("")) {
            RequestOptions options = new RequestOptions().centerCrop();
            Glide.with(this).load(imageUrl).apply(options).into(profilePic.get());
            if (imageTint.isNotNull())
                imageTint.get().setVisibility(View.GONE);
        }
    }

    private void update() {
        // Guests get an alert, and no validation or request runs.
        if (SharedPrefUtil.getGuestId(getContext())) {
            displayAlert(getString(R.string.guest_account_title), getString(R.string.guest_account_message));
            return;
        }

        // Text is read before validation because the length checks below may clear the fields.
        String first = firstNameInput.get().getText().toString();
        String last = lastNameInput.get().getText().toString();
        String email = emailInput.get().getText().toString();
        String system = systemSpinner.get().getSelectedItem().toString();

        // All checks run before any branch, so every invalid field shows its error at once.
        boolean validFirst = validator.isNotEmpty(firstNameInput.get(), getString(R.string.name_error));
        boolean validLast = validator.isNotEmpty(lastNameInput.get(), getString(R.string.name_error));
        boolean validEmail = validator.isValidEmail(emailInput.get(), getString(R.string.email_invalid));
        boolean firstLength = false;
        // Names must be 2 to 32 characters inclusive: "A" fails and "Al" passes. A failing field
        // is emptied and marked with the name error.
        if (first.length() >= 2 && first.length() <= 32)
            firstLength = true;
        boolean lastLength = false;
        if (last.length() >= 2 && last.length() <= 32)
            lastLength = true;

        if (!firstLength) {
            firstNameInput.get().setText("");
            firstNameInput.get().setError(getString(R.string.name_error));
        }
        if (!lastLength) {
            lastNameInput.get().setText("");
            lastNameInput.get().setError(getString(R.string.name_error));
        }

        if (validFirst && validLast && validEmail && firstLength && lastLength) {

            // Has a side effect: when any value differs it copies the form values into user, and
            // this must happen before update(user) sends it.
            boolean valuesChanged = valuesChanged(first, last, email, system);
            boolean imageChanged = updateImage != null;

            // With nothing changed no request runs, so the progress bar stays hidden.
            if (valuesChanged || imageChanged)
                progressBar.get().setVisibility(View.VISIBLE);

            if (valuesChanged && imageChanged) {

                // concatWith subscribes to the photo upload only after the profile update
                // completes. Each event from either one hides the bar, shows its message and
                // refreshes the header, and doOnError hides the bar before defaultErrorHandler
                // receives an error.
                compositeDisposable.add(viewModel.update(user).concatWith(viewModel.upLoadPhoto(user))
                        .doOnError(throwable -> progressBar.get().setVisibility(View.INVISIBLE))
                        .subscribe(event -> {
                            progressBar.get().setVisibility(View.INVISIBLE);
                            showSnackbar(event.message);
                            setNavHeader((User) event.data);
                        }, defaultErrorHandler));
            } else if (valuesChanged) {

                // Profile values only; event.data is cast to User for the header.
                compositeDisposable.add(viewModel.update(user)
                        .doOnError(throwable -> progressBar.get().setVisibility(View.INVISIBLE))
                        .subscribe(event -> {
                            progressBar.get().setVisibility(View.INVISIBLE);
                            showSnackbar(event.message);
                            setNavHeader((User) event.data);
                        }, defaultErrorHandler));
            } else if (imageChanged) {

                // Photo only, sending the user whose image URL was set in onImageCropped.
                compositeDisposable.add(viewModel.upLoadPhoto(user)
                        .doOnError(throwable -> progressBar.get().setVisibility(View.INVISIBLE))
                        .subscribe(event -> {
                            progressBar.get().setVisibility(View.INVISIBLE);
                            showSnackbar(event.message);
                            setNavHeader((User) event.data);
                        }, defaultErrorHandler));
            }
        } else
            displayAlert(getString(R.string.missing_fields_title), getString(R.string.missing_fields_message));
    }

    private void displayAlert(String title, String message) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
        // The dialog closes on OK, on back or on a touch outside.
        alertDialogBuilder.setCancelable(true)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(getString(R.string.OK)
                        , (dialog, id) -> dialog.dismiss());

        AlertDialog dialog = alertDialogBuilder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    private boolean valuesChanged(String first, String last, String email, String system) {
        // True if any of the four values differs. A new email alone still sets all four fields
        // from the form.
        boolean changed = !(user.getFirstName().equals(first) && user.getLastName().equals(last)
                && user.getEmail().equals(email) && user.getCondition().equals(system));
        if (changed) {
            user.setFirstName(first);
            user.setLastName(last);
            user.setEmail(email);
            user.setCondition(system);
        }
        return changed;
    }

    public void setNavHeader(User user) {
        // Does nothing when detached; the host must be MainActivity.
        if (getActivity() != null)
            ((MainActivity) getActivity()).setNavHeader(user);
    }

    public void setTitle(String title) {
        if (getActivity() != null)
            ((MainActivity)getActivity()).setTitle(title);
    }
}
