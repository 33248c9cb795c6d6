/*
 * View click listener that closes the helpPopup of the Preferences screen it was given.
 */
package com.draderel.godalert;

import android.view.View;

final class PreferencesDismissListener implements View.OnClickListener {

    final Preferences owner;

    PreferencesDismissListener(Preferences reference) {
        owner = reference;
    }

    @Override
    public final void onClick(View v) {
        owner.helpPopup.dismiss();
    }
}
