/*
 * Bottom sheet for picking a date and a time. It starts from a time passed in the arguments and
 * reports the chosen instant to a Listener, which is the parent fragment or else the host. The
 * choice is held as two parts: dateMilli, local midnight of the chosen day, and timeMilli,
 * milliseconds since that midnight; their sum is what gets reported. Tapping the date or time
 * label opens a platform picker, and its callback updates the matching part, its label and the
 * title's accessibility description. The set button reports the sum and closes the sheet.
 */
package com.dalmeza.fragments.date;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.dalmeza.R;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class MyDateFragment extends BottomSheetDialogFragment implements View.OnClickListener, DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {
    public static final String ADD_TAG = "MyDateFragment";
    public static final String OLD_TIME = "OldTime";
    /**
     * Starting instant in epoch milliseconds, read from the arguments. It defaults to the current
     * time when the key is absent and to 0 when there are no arguments at all.
     */
    private long oldTime;

    /**
     * Local midnight of the chosen day in epoch milliseconds, written by setDateMilli.
     */
    private long dateMilli;
    /**
     * Offset into the day in milliseconds; only hours and minutes count, so it stays below
     * 86,400,000.
     */
    private long timeMilli;

    private TextView title;
    private TextView dateTextView;
    private TextView timeTextView;

    private Listener mListener;

    public interface Listener {
        /**
         * Receives dateMilli + timeMilli; this class always passes false for next.
         */
        void onTimeSet(long time, boolean next);
    }

    /**
     * Stores time under OLD_TIME so onCreate can read it back, also when the fragment is recreated
     * from its arguments.
     */
    public static MyDateFragment newInstance(long time) {
        MyDateFragment frag = new MyDateFragment();
        Bundle args = new Bundle();
        args.putLong(OLD_TIME, time);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        oldTime = getArguments() != null ? getArguments().getLong(OLD_TIME, Calendar.getInstance().getTimeInMillis()) : 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_date_time_picker, container, false);
        title = view.findViewById(R.id.title);

        dateTextView = view.findViewById(R.id.date);
        timeTextView = view.findViewById(R.id.time);


        // Both labels show oldTime itself; the split into date and time parts happens below.
        dateTextView.setText(DateFormat.format("E, MMM dd", oldTime));
        timeTextView.setText(DateFormat.format("h:mm a", oldTime));

        setTitleDescription();

        view.findViewById(R.id.set_time_button).setOnClickListener(this);

        dateTextView.setOnClickListener(this);
        timeTextView.setOnClickListener(this);

        // Splits oldTime in the default time zone: 14:30 on some day gives dateMilli at that day's
        // midnight and timeMilli 14*3,600,000 + 30*60,000 = 52,200,000.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(oldTime);

        setDateMilli(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        setTimeMilli(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A nested sheet reports to its parent fragment, otherwise to the host; the cast throws
        // ClassCastException if that object does not implement Listener.
        Fragment parentFragment = getParentFragment();
        if (parentFragment != null)
            mListener = (Listener) parentFragment;
        else
            mListener = (Listener) context;
    }

    @Override
    public void onDetach() {
        // Dropped so the sheet keeps no reference to its host once detached.
        mListener = null;
        super.onDetach();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.date:
                showDate();
                break;

            case R.id.time:
                showTime();
                break;

            case R.id.set_time_button:
                // Reports whatever parts are current, so with no picker used this is oldTime
                // rebuilt from its day, hour and minute.
                mListener.onTimeSet(dateMilli + timeMilli, false);
                dismiss();
                break;
        }
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // Only the date part changes and timeMilli is kept; the label is formatted from local
        // midnight of the new day.
        setDateMilli(year, monthOfYear, dayOfMonth);
        dateTextView.setText(DateFormat.format("E, MMM dd", dateMilli));
        setTitleDescription();
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // Kept so a rejected pick can be undone.
        long previousTimeMilli = timeMilli;
        setTimeMilli(hourOfDay, minute);
        // Accepts a time up to one minute before now. Otherwise the time, its label and content
        // description are left unchanged.
        if (dateMilli + timeMilli + 60 * 1000 < System.currentTimeMillis()) {
            timeMilli = previousTimeMilli;
            Toast.makeText(getContext(), "Please select a future time", Toast.LENGTH_SHORT).show();
        } else {
            // Formats the combined instant so the label matches what the set button would report.
            timeTextView.setText(DateFormat.format("h:mm a", dateMilli + timeMilli));
            setTitleDescription();
        }

    }

    /**
     * Builds the title's content description as "<title>. <date label>, <time label>". It reads
     * the labels' current text, so callers update a label before calling this.
     */
    private void setTitleDescription() {
        if (title != null && dateTextView != null && timeTextView != null) {
            String titleDescription = title.getText() + "." + " "
                    + dateTextView.getText() + "," + " "
                    + timeTextView.getText();
            title.setContentDescription(titleDescription);
        }
    }

    /**
     * Zeroes hour, minute and second so the result is the start of the chosen day in the default
     * time zone.
     */
    private void setDateMilli(int year, int monthOfYear, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, monthOfYear);
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        dateMilli = calendar.getTimeInMillis();
    }

    private void setTimeMilli(int hour, int min) {
        // Hours and minutes in milliseconds: 23:59 gives 82,800,000 + 3,540,000 = 86,340,000, well
        // inside int range.
        timeMilli = hour * 60 * 60 * 1000 + min * 60 * 1000;
    }

    private void showDate() {
        // The dialog needs a context, so nothing opens while detached.
        if (getContext() == null)
            return;
        Calendar now = Calendar.getInstance();
        int currentYear = now.get(Calendar.YEAR);
        int currentMonth = now.get(Calendar.MONTH);
        int currentDay = now.get(Calendar.DAY_OF_MONTH);

        // Selectable range: from the start of today (local time) to about one month ahead
        long currentTime = System.currentTimeMillis();
        // Adding the zone offset makes whole-day truncation fall on local midnight, and
        // subtracting it again turns that back into an epoch instant. For example, at offset +2h,
        // 01:00 local is 23:00 UTC the previous day, yet the shifted value truncates to the local
        // day.
        long offset = TimeZone.getDefault().getOffset(currentTime);
        long nowWithTimeZone = currentTime + offset;
        long nowWithTimeZoneDays = TimeUnit.MILLISECONDS.toDays(nowWithTimeZone);
        long startOfToday = TimeUnit.DAYS.toMillis(nowWithTimeZoneDays) - offset;
        // 2,628,000,000 ms is 730 hours, about 30.4 days.
        long maxDate = startOfToday + 2628000000L;
        DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), this, currentYear, currentMonth, currentDay);
        datePickerDialog.getDatePicker().setMinDate(startOfToday);
        datePickerDialog.getDatePicker().setMaxDate(maxDate);
        datePickerDialog.show();
    }

    private void showTime() {
        Calendar now = Calendar.getInstance();
        int hour = now.get(Calendar.HOUR_OF_DAY);
        int minute = now.get(Calendar.MINUTE);
        // Opens at the current time, not the selected one, in 12-hour mode (the false argument).
        TimePickerDialog timePickerDialog = new TimePickerDialog(getContext(), this, hour, minute, false);
        timePickerDialog.show();
    }
}
