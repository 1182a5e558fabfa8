/*
 * Shows the app's preference screen. It sets each text or list preference's summary to its saved
 * value and the version entry's summary to the app version, then schedules an alarm that sends
 * ReminderAlarmService a "check" operation. While the fragment is started it listens for
 * preference changes: the auto-update checkbox starts or cancels automatic updates, the text-only
 * checkbox is copied into SharedPrefUtil, and changed text or list values refresh their summaries.
 * The listener is registered in onStart and removed in onStop, so changes made while stopped are
 * not handled here.
 */
package com.dalmeza;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.CheckBoxPreference;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;

import com.dalmeza.Constants.Constants;
import com.dalmeza.services.reminder.AlarmScheduler;
import com.dalmeza.services.reminder.ReminderAlarmService;
import com.dalmeza.util.SharedPrefUtil;

public class SettingsFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {

    private Preference versionPreference;
    public static String versionSummary;
    private static final String TAG = "SettingFragment";


    /**
     * value must not be null, since its toString is called.
     */
    private void setPreferenceSummary(Preference preference, Object value) {
        preference.setSummary(value.toString());

    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.app_preferences);
        SharedPreferences sharedPreferences = getPreferenceScreen().getSharedPreferences();
        PreferenceScreen prefScreen = getPreferenceScreen();
        // Only direct children of the screen are visited, so preferences inside a nested group are
        // not reached by this loop.
        int count = prefScreen.getPreferenceCount();
        for (int i = 0; i < count; i++) {
            Preference p = prefScreen.getPreference(i);
            if (!(p instanceof EditTextPreference || p instanceof ListPreference)) {
                // Every preference that is not a text or list type must have a non-null key, since
                // equals is called on it.
                if (p.getKey().equals("version")) {
                    p.setSummary(Constants.DEVICE_APK_VERSION);
                }
            } else {
                // The XML summary is the fallback. A preference with no saved value keeps its
                // declared summary, or shows an empty one if it has none.
                String value = "";
                if (p.getSummary() != null)
                    value = p.getSummary().toString();
                String summary = sharedPreferences.getString(p.getKey(), value);
                setPreferenceSummary(p, summary);
            }
        }
        // Needs a preference keyed "version". versionSummary is static, so other classes can read
        // it once this screen has been created.
        versionPreference = findPreference("version");
        versionSummary = versionPreference.getSummary().toString();
        Log.d("SettingsFrag", "onCreatePreferences: " + versionSummary);

        Intent intent = new Intent(getContext(), ReminderAlarmService.class);
        intent.setAction(ReminderAlarmService.ACTION_JOB_UPDATE);
        intent.putExtra("operation", "check");

        // Request code 0 with FLAG_UPDATE_CURRENT reuses a matching pending intent and replaces
        // its extras. Creating the screen again does not add more distinct pending intents.
        PendingIntent pendingIntent = PendingIntent.getService(
                getContext(), 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmScheduler
                .scheduleAlarm(pendingIntent, getContext(), System
                        .currentTimeMillis());

    }

    @Override
    public void onStop() {
        super.onStop();
        getPreferenceScreen().getSharedPreferences()
                .unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d("SettingFragment", "onStart: ");

        getPreferenceScreen().getSharedPreferences()
                .registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

        FragmentActivity activity = getActivity();
        Log.d("SettingFrag", "onSharedPreferenceChanged: " );
       if(key.equals(getString(R.string.auto_update_key))) {
            // This assumes the auto-update key belongs to a CheckBoxPreference on this screen;
            // findPreference returns null for a key on another screen.
            CheckBoxPreference autoUpdateSwitch = findPreference(key);
            // If the switch is on, we set up/re-set up automatic updates.

            if (autoUpdateSwitch.isChecked()) {
                ReminderAlarmService.automaticUpdate(activity);
            }else{

                // Otherwise, we cancel any automatic updates.
                ReminderAlarmService.cancelAutoUpdate(activity);
            }
        }

        // Copies the checkbox state into SharedPrefUtil's text-only setting, so other code reads
        // the same value through that helper.
        if(key.equals(getString(R.string.text_only))) {
            CheckBoxPreference textOnlyCheckBox = findPreference(key);
            if(textOnlyCheckBox.isChecked()){
                SharedPrefUtil.setTextOnlyMode(getContext(), true);
            }else{
                SharedPrefUtil.setTextOnlyMode(getContext(), false);

            }
        }

        // Runs for every changed key, including the two checkboxes above. Only text and list
        // preferences get a new summary, read as a string with an empty default.
        Preference p = findPreference(key);
        if (null != p) {
            if (!(p instanceof EditTextPreference || p instanceof ListPreference)) {
            } else {
                String value = sharedPreferences.getString(key, "");
                setPreferenceSummary(p, value);
            }
        }
    }
}
