package com.cyvovia.normetec.farm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.yqs.cn.jsb.R;

/**
 * 网络错误页：显示错误码，点重试时关闭本页并执行调用方的重试
 */
public class NetworkErrorActivity extends Activity {

    /**
     * 重试动作不能放进 Intent，只保存最近一次的
     */
    public static Runnable retryAction;

    public static void launch(Activity activity, Runnable retry, int errorId) {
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
        messageView.setText(getString(R.string.network_error_reload_msg) + " (" + getIntent().getIntExtra("error_id", 0) + ")");
        findViewById(R.id.network_error_close).setOnClickListener(v -> finish());
        findViewById(R.id.network_error_retry).setOnClickListener(v -> {
            finish();
            Runnable retry = retryAction;
            retryAction = null;
            if (retry != null) {
                retry.run();
            }
        });
    }
}
