/*
 * Shows the message passed to start in an alert titled "Autopilot". The activity finishes when the
 * alert is dismissed, either by OK or by cancelling.
 */
package net.vallara.autopilot.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

/**
 * Shows a warning of the config server in debuggable builds.
 */
public class WarningAlertActivity extends Activity {

    public static void start(Context context, String message) {
        Intent intent = new Intent(context, WarningAlertActivity.class);
        // NEW_TASK is needed when start is given a context that is not an activity, such as the
        // application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("EXTRA_KEY_MESSAGE", message);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new AlertDialog.Builder(this)
                .setTitle("Autopilot")
                .setMessage(getIntent().getStringExtra("EXTRA_KEY_MESSAGE"))
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Finishing on dismiss leaves no empty activity behind the closed alert.
                        finish();
                    }
                })
                .show();
    }
}
