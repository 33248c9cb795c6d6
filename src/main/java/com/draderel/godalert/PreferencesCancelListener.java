/*
 * Dialog button listener whose click simply dismisses the dialog it belongs to, changing no
 * settings.
 */
package com.draderel.godalert;

import android.content.DialogInterface;

final class PreferencesCancelListener implements DialogInterface.OnClickListener {

    final Preferences owner;

    PreferencesCancelListener(Preferences reference) {
        owner = reference;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        dialog.dismiss();
    }
}
