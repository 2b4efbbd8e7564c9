package com.tormerio.app.alerts.impl;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;

import com.base.app.alerts.types.AlertTypes;

import app.alerts.types.BaseAlert;
import app.etl.params.AdConfigReader;

/**
 * Shows the alert named by the "AlertName" extra as a dialog with the title and message of its
 * "Alert" config; the activity ends with the dialog.
 */
public class AlertActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra or an unknown name gives null.
        BaseAlert alert = AlertTypes.alerts.get(getIntent().getStringExtra("AlertName"));
        // No dialog is shown, so the activity ends here.
        if (alert == null || alert.alertConfig == null) {
            finish();
            return;
        }
        // OK has no listener and only dismisses. Dismissal, by any means, then finishes the
        // activity.
        new AlertDialog.Builder(this)
                .setTitle(AdConfigReader.getString(alert.alertConfig, "", "Title"))
                .setMessage(AdConfigReader.getString(alert.alertConfig, "", "Message"))
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(dialog -> finish())
                .show();
    }
}
