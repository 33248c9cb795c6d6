/*
 * Routes a preference click to the static Preferences.showGodNameDialog with the held Preferences,
 * and reports it handled.
 */
package com.draderel.godalert;

import android.preference.Preference;

final class GodNameDialogClickListener implements Preference.OnPreferenceClickListener {

    final Preferences owner;

    GodNameDialogClickListener(Preferences reference) {
        owner = reference;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        Preferences.showGodNameDialog(owner);
        return (true);
    }

}
