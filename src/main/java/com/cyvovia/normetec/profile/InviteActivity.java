package com.cyvovia.normetec.profile;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

import com.cyvovia.normetec.common.dialog.BaseDialogFragment;

/**
 * Invisible host that shows the share-rewards dialog for the invite code in the "inviteCode" extra
 * and closes itself when that dialog is dismissed.
 */
public class InviteActivity extends FragmentActivity {
    @Override
    public void finish() {
        // Closes without an animation so the invisible host never shows.
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        overridePendingTransition(0, 0);
        ShareRewardsDialogFragment dialog = new ShareRewardsDialogFragment();
        // Null when the extra is missing.
        dialog.inviteCode = getIntent().getStringExtra("inviteCode");
        // Without this, the invisible activity would stay on top after the dialog closes.
        dialog.setOnDismissListener(dialogInterface -> finish());
        BaseDialogFragment.showDialogSafely(dialog, getSupportFragmentManager(), "ShareRewardsDialogFragment");
    }
}
