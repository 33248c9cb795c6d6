/*
 * Dialog button listener: any button stores the quiet time settings through the static
 * Preferences.saveSilentSettings on the owning screen, then closes the dialog.
 */
package com.draderel.godalert;

import android.content.DialogInterface;

final class SaveSilentSettingsListener implements DialogInterface.OnClickListener {

    final Preferences owner;

    SaveSilentSettingsListener(Preferences reference) {
        owner = reference;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        Preferences.saveSilentSettings(owner);
        dialog.dismiss();
    }
}
