/*
 * Routes a preference click to the static Preferences.showAbout with the held Preferences, and
 * returns true so the click counts as handled.
 */
package com.draderel.godalert;

import android.preference.Preference;

final class AboutClickListener implements Preference.OnPreferenceClickListener {
    final Preferences owner;

    AboutClickListener(Preferences reference) {
        owner = reference;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        Preferences.showAbout(owner);

        return true;
    }
}
