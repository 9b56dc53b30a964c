/*
 * Shows a dialog whose title and message come from the starting intent's WidgetService extras, and
 * closes the activity when OK is tapped.
 */
package com.zennotix.msb.android.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.zennotix.msb.android.R;

/**
 * WidgetServiceのエラーダイアログを表示するActivity
 *
 * Shows the dlgTitle/dlgMsg extras in a dialog and finishes on OK.
 */
public class LurkActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // A missing extra yields null, so that part of the dialog stays empty; since the dialog
        // cannot be cancelled, BACK does not dismiss it and OK is the only way out.
        new AlertDialog.Builder(this)
                .setTitle(intent.getStringExtra(WidgetService.ITKEY_DLG_TITLE))
                .setMessage(intent.getStringExtra(WidgetService.ITKEY_DLG_MSG))
                .setCancelable(false)
                .setPositiveButton(R.string.dlg_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Ends the activity along with the dialog.
                        finish();
                    }
                })
                .show();
    }
}
