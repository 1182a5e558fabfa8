package com.dalmeza;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows SettingsFragment. Not Dagger-injected: SettingsFragment needs no injection.
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated activity keeps its restored fragment.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(android.R.id.content, new SettingsFragment())
                    .commit();
        }
    }
}
