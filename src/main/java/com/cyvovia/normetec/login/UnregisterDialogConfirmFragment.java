/*
 * Last step of account deletion, opened from the countdown dialog's agree button. The feedback
 * button closes this dialog and opens FeedbackActivity instead. The agree button logs an
 * "account_delete" event and asks ApiManager to cancel the user, passing an UnregisterCallback
 * built from this fragment to handle the outcome.
 */
package com.cyvovia.normetec.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.View;

import app.analytics.event.Analytics;
import app.game.api.ApiManager;
import app.unregister.UnregisterCallback;

import com.cyvovia.normetec.common.dialog.BaseDialogFragment;
import com.cyvovia.normetec.feedback.FeedbackActivity;
import com.yqs.cn.jsb.R;

public class UnregisterDialogConfirmFragment extends BaseDialogFragment {

    /**
     * Shows the dialog immediately under its class-name tag and returns it.
     */
    public static UnregisterDialogConfirmFragment newInstance(FragmentManager fragmentManager) {
        UnregisterDialogConfirmFragment instance = new UnregisterDialogConfirmFragment();
        BaseDialogFragment.showDialogSafely(instance, fragmentManager, "UnregisterDialogConfirmFragment");
        return instance;
    }

    @Override
    public int getLayoutId() {
        return R.layout.unregister_confirm_dialogfragment;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.unregister_feedback).setOnClickListener(v -> {
            dismiss();

            Intent intent = new Intent(getActivity(), FeedbackActivity.class);
            startActivity(intent);
        });

        view.findViewById(R.id.agree).setOnClickListener(v -> {
            // Unlike the feedback path, this one does not dismiss the dialog itself; the fragment
            // is handed to UnregisterCallback instead.
            Analytics.trackEvent("account_delete");

            ApiManager.getInstance().cancelUser(new UnregisterCallback(this));
        });
    }
}
