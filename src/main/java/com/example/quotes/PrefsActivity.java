package com.example.quotes;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The settings screen: the quote language, kept in the default shared preferences.
 */
public class PrefsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
