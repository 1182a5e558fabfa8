/*
 * Feedback screen where the user types a title and body, picks a rating of one to five stars, and
 * sends them through the fragment-scoped UserViewModel. Star clicks update rating and redraw the
 * stars. send checks that both fields are filled, shows a progress bar during the request, and
 * shows the returned message as a toast. The rating starts at 5 with every star filled.
 */
package com.dalmeza.fragments.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.dalmeza.R;
import com.dalmeza.common.AppViewModelFactory;
import com.dalmeza.fragments.BaseFragment;
import com.dalmeza.logs.Log;
import com.dalmeza.repository.LocationRepository;
import com.dalmeza.viewModel.UserViewModel;

import javax.inject.Inject;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link FeedBackFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class FeedBackFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Injected before onCreateView, which passes it to ViewModelProviders.
     */
    @Inject
    AppViewModelFactory viewModelFactory;
    private EditText title, body;
    private ProgressBar progressBar;
    private UserViewModel viewModel;
    /**
     * Starts at 5 to match the five filled stars that setFive draws in onCreateView.
     */
    private int rating = 5;
    private ImageView one, two, three, four, five;

    public static Fragment newInstance() {
        FeedBackFragment feedBackFragment = new FeedBackFragment();
        Bundle args = new Bundle();
        feedBackFragment.setArguments(args);
        return feedBackFragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Scoped to this fragment, unlike the activity-scoped view model of BaseMapFragment.
        viewModel = ViewModelProviders.of(this, viewModelFactory).get(UserViewModel.class);
        View view = inflater.inflate(R.layout.fragment_feedback, container, false);
        title = view.findViewById(R.id.message_tittle);
        body = view.findViewById(R.id.body);
        progressBar = view.findViewById(R.id.pb_loading_indicator);
        one = view.findViewById(R.id.one);
        two = view.findViewById(R.id.two);
        three = view.findViewById(R.id.three);
        four = view.findViewById(R.id.four);
        five = view.findViewById(R.id.five);
        one.setOnClickListener(this);
        two.setOnClickListener(this);
        three.setOnClickListener(this);
        four.setOnClickListener(this);
        five.setOnClickListener(this);
        view.findViewById(R.id.back).setOnClickListener(this);
        view.findViewById(R.id.send).setOnClickListener(this);
        setFive();
        return view;
    }

    @Override
    public void onClick(View v) {
        // Each star case clears all stars before filling them. Without allOff, moving from five to
        // three would leave stars four and five filled. Back hides the keyboard before leaving.
        switch (v.getId()) {
            case R.id.one:
                rating = 1;
                allOff();
                setOne();
                break;
            case R.id.two:
                rating = 2;
                allOff();
                setTwo();
                break;
            case R.id.three:
                rating = 3;
                allOff();
                setThree();
                break;
            case R.id.four:
                rating = 4;
                allOff();
                setFour();
                break;
            case R.id.five:
                rating = 5;
                allOff();
                setFive();
                break;
            case R.id.back:
                hideKeyboard();
                getBaseActivity().onBackPressed();
                break;
            case R.id.send:
                send();
                break;
        }
    }

    /**
     * Each setN calls the one below it, so setFive fills stars one to five and setTwo fills one
     * and two. None of them clears a star.
     */
    private void setOne() {
        one.setImageResource(R.drawable.ic_star_24dp);
    }

    public void setTwo() {
        setOne();
        two.setImageResource(R.drawable.ic_star_24dp);
    }

    public void setThree() {
        setTwo();
        three.setImageResource(R.drawable.ic_star_24dp);
    }

    public void setFour() {
        setThree();
        four.setImageResource(R.drawable.ic_star_24dp);
    }

    public void setFive() {
        setFour();
        five.setImageResource(R.drawable.ic_star_24dp);
    }

    /**
     * Resets all five stars to outlines so that a following setN shows exactly N filled.
     */
    private void allOff() {
        one.setImageResource(R.drawable.ic_star_border_24dp);
        two.setImageResource(R.drawable.ic_star_border_24dp);
        three.setImageResource(R.drawable.ic_star_border_24dp);
        four.setImageResource(R.drawable.ic_star_border_24dp);
        five.setImageResource(R.drawable.ic_star_border_24dp);
    }

    private void send() {
        // Checks the raw text, so a field holding only spaces passes. On failure nothing is sent
        // and the progress bar stays hidden.
        if (title.getText().toString().isEmpty() || body.getText().toString().isEmpty()) {
            Toast.makeText(getContext(), "Must enter message in all of the text fields", Toast.LENGTH_SHORT).show();
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        Log.d(SearchFragment.TAG, "title: " + title.getText().toString());
        Log.d(SearchFragment.TAG, "body: " + body.getText().toString());
        Log.d(SearchFragment.TAG, "rating: " + rating);
        // doOnError hides the progress bar before defaultErrorHandler receives the error. On
        // success the bar is hidden and the returned message is shown. The subscription is held in
        // compositeDisposable from BaseFragment.
        compositeDisposable.add(viewModel.sendFeedBack(title.getText().toString(), body.getText().toString(), rating)
                .doOnError(throwable -> progressBar.setVisibility(View.INVISIBLE))
                .subscribe(message -> {
                    progressBar.setVisibility(View.INVISIBLE);
                    Log.d(5, LocationRepository.APITAG, LocationRepository.APITAG + "Response:" + message);
                    Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                }, defaultErrorHandler));
    }

    @Override
    public boolean drawsBehindActionBar() {
        return true;
    }
}
