/*
 * Shows one alert. start launches the activity with a topic id. onCreate reads the "body" string
 * from the Autopilot store of that topic and shows it in a dialog, and dismissing the dialog
 * finishes the activity.
 */
package net.vallara.autopilot.rtot;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import autopilot.Autopilot;

/**
 * Shows the body of the test alert topic once.
 */
public class TestAlertActivity extends Activity {

    public static void start(Context context, String topicId) {
        Intent intent = new Intent(context, TestAlertActivity.class);
        // NEW_TASK lets start be called with a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("EXTRA_KEY_TOPIC_ID", topicId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String topicId = getIntent().getStringExtra("EXTRA_KEY_TOPIC_ID");
        // When the topic has no body, the dialog shows an empty message.
        String body = Autopilot.getInstance().createStore(topicId).getString("body", "");
        new AlertDialog.Builder(this)
                .setMessage(body)
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Finishing on dismiss means the activity lives only while its alert is
                        // up.
                        finish();
                    }
                })
                .show();
    }
}
