/*
 * Hosts TaskDialogFragment in a titleless activity with open and close transitions suppressed. It
 * passes the "TotalCoins" extra, or 0 when it is absent, and finishes once the dialog is
 * dismissed.
 */
package com.cyvovia.normetec.task;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

public class TaskActivity extends FragmentActivity {
    @Override
    public void finish() {
        super.finish();
        // Called after super.finish() so the closing transition is replaced with none.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        overridePendingTransition(0, 0);
        Intent intent = getIntent();
        int totalCoins = intent.getIntExtra("TotalCoins", 0);
        TaskDialogFragment dialog = TaskDialogFragment.newInstance(getSupportFragmentManager(), totalCoins);
        // Ties the activity's lifetime to the dialog, so dismissing it also closes this host.
        dialog.setOnDismissListener(dialog1 -> {
            finish();
        });
    }
}
