/*
 * Makes every dialog it creates close on a tap. setCanceledOnTouchOutside handles taps outside the
 * dialog, and a click listener on the window's root view dismisses the dialog on taps inside it.
 */
package com.aldelix.measure;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * Builds notices that need no button: the dialog bursts, i.e. closes, on a tap anywhere, inside
 * or outside of it.
 */
public class BurstableAlertDialogBuilder extends AlertDialog.Builder {

    public BurstableAlertDialogBuilder(Context context) {
        super(context);
    }

    @Override
    public AlertDialog create() {
        final AlertDialog dialog = super.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                // The listener is attached in onShow, so it is set again each time the dialog is
                // shown.
                dialog.getWindow().getDecorView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
        });
        return dialog;
    }
}
