package com.cyvovia.normetec.farm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.yqs.cn.jsb.R;

/**
 * Network error page: shows the error code; retry closes this page and runs the caller's retry.
 */
public class NetworkErrorActivity extends Activity {

    /**
     * The retry action cannot go into an Intent, so only the latest one is kept.
     */
    public static Runnable retryAction;

    public static void launch(Activity activity, Runnable retry, int errorId) {
        // Each launch overwrites the pending action, so only the most recent caller's retry can
        // run.
        retryAction = retry;
        Intent intent = new Intent(activity, NetworkErrorActivity.class);
        intent.putExtra("error_id", errorId);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.network_error_layout);
        TextView messageView = findViewById(R.id.network_error_message);
        // A missing extra shows as "(0)".
        messageView.setText(getString(R.string.network_error_reload_msg) + " (" + getIntent().getIntExtra("error_id", 0) + ")");
        // Closing does not run the retry; the action stays stored until the next launch replaces
        // it.
        findViewById(R.id.network_error_close).setOnClickListener(v -> finish());
        findViewById(R.id.network_error_retry).setOnClickListener(v -> {
            finish();
            // Read and cleared before running. A retry that launches this page again stores a new
            // action that must not be wiped.
            Runnable retry = retryAction;
            retryAction = null;
            if (retry != null) {
                retry.run();
            }
        });
    }
}
