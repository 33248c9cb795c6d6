package com.draderel.godalert;

import android.preference.Preference;

final class PreferencesSecondClickListener implements Preference.OnPreferenceClickListener {
    final Preferences owner;

    PreferencesSecondClickListener(Preferences reference) {
        owner = reference;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        Preferences.showAbout(owner);

        return true;
    }
}
