/*
 * Confirmation dialog for signing out. Cancel only closes it. OK closes it, clears login data
 * through ApiManager and opens LoginActivity with the logout flag set, so that a later WeChat
 * login there goes on to the Unity player.
 */
package com.cyvovia.normetec.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.View;

import app.game.api.ApiManager;
import app.shared.util.ActivityStarter;

import com.cyvovia.normetec.common.dialog.BaseDialogFragment;
import com.yqs.cn.jsb.R;

public class LogoutDialogFragment extends BaseDialogFragment {

    /**
     * Creates the dialog and shows it at once under the tag "LogoutDialogFragment", then returns
     * the shown instance, so callers need not call show themselves.
     */
    public static LogoutDialogFragment newInstance(FragmentManager fragmentManager) {
        LogoutDialogFragment instance = new LogoutDialogFragment();
        BaseDialogFragment.showDialogSafely(instance, fragmentManager, "LogoutDialogFragment");
        return instance;
    }

    @Override
    public int getLayoutId() {
        return R.layout.logout_dialogfragment;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.cancel).setOnClickListener(v -> dismiss());

        view.findViewById(R.id.ok).setOnClickListener(v -> {
            dismiss();

            // Login data is cleared before LoginActivity is launched.
            ApiManager.getInstance().clearLoginData();

            Intent intent = new Intent(getContext(), LoginActivity.class);
            // This key must match the one LoginActivity reads, spelling included.
            intent.putExtra("INTENET_EXTRA_FROM_LOGOUT", true);
            ActivityStarter.start(getActivity(), intent);
        });
    }
}
