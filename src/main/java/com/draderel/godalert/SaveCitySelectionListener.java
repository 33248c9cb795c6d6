/*
 * Dialog button listener: any button stores the city selection through the static
 * Preferences.saveCitySelection on the owning screen, then closes the dialog.
 */
package com.draderel.godalert;

import android.content.DialogInterface;

final class SaveCitySelectionListener implements DialogInterface.OnClickListener {

    final Preferences owner;

    SaveCitySelectionListener(Preferences reference) {
        owner = reference;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        Preferences.saveCitySelection(owner);
        dialog.dismiss();
    }
}
