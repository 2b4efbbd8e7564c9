package com.cyvovia.normetec.profile;

import android.os.Bundle;
import android.widget.EditText;

import app.game.api.ApiManager;
import app.pet.config.ActivityHelper;
import app.wallet.InviteCodeCallback;

import com.tormerio.app.framework.activity.HSAppCompatActivity;
import com.yqs.cn.jsb.R;

/**
 * Screen for entering a friend's invitation code. The submitted code is redeemed on the server;
 * InviteCodeCallback shows the result and closes this screen with RESULT_FIRST_USER once the code
 * is accepted.
 */
public class InvitationCodeActivity extends HSAppCompatActivity {

    public EditText codeInput;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityHelper.setupWindow(this);
        setContentView(R.layout.activity_invitation_code);

        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        codeInput = findViewById(R.id.invite_code_input);
        findViewById(R.id.submit).setOnClickListener(v -> {
            // Surrounding spaces are dropped. An empty entry is still sent, as an empty string.
            String code = codeInput.getText().toString().trim();
            // Each tap sends a new request. The callback gets this activity and the code it sent.
            ApiManager.getInstance().claimInviteReward(code, new InviteCodeCallback(this, code));
        });
    }
}
