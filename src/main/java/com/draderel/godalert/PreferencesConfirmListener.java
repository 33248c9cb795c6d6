package com.draderel.godalert;

import android.content.DialogInterface;

final class PreferencesConfirmListener implements DialogInterface.OnClickListener {

    final Preferences owner;

    PreferencesConfirmListener(Preferences reference) {
        owner = reference;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        Preferences.saveSilentSettings(owner);
        dialog.dismiss();
    }
}
