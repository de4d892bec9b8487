/*
 * Holds one Dialog reference; dismissDialog closes it when one is present and then clears it, so
 * repeated calls do nothing.
 */
package com.melrolor.sdk.dialog;

import android.app.Dialog;
import android.view.View;

public class DialogHolder implements View.OnClickListener {

    private Dialog dialog;

    public DialogHolder() {
    }

    public void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = null;
    }

    @Override
    public void onClick(View v) {

    }

}
