package com.draderel.godalert;

import android.preference.Preference;

final class PreferencesFirstClickListener implements Preference.OnPreferenceClickListener {

    final Preferences owner;

    PreferencesFirstClickListener(Preferences reference) {
        owner = reference;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        Preferences.showGodNameDialog(owner);
        return (true);
    }

}
