/*
 * Handles the server reply to an account-cancel request made from a confirmation dialog fragment.
 * The dialog is dismissed in every case. Code 0 clears stored login data and opens the Unity
 * player activity, and anything else is shown as a toast.
 */
package app.unregister;

import android.content.Intent;

import app.game.api.ApiManager;
import app.net.callable.Callback;
import app.util.ToastUtils;
import app.shared.util.ActivityStarter;

import com.cyvovia.normetec.common.http.api.bean.UserCancelBean;
import com.cyvovia.normetec.login.UnregisterDialogConfirmFragment;
import com.cyvovia.normetec.unity.support.UnitySupportPlayerActivity;

public class UnregisterCallback implements Callback<UserCancelBean> {

    public final UnregisterDialogConfirmFragment fragment;

    public UnregisterCallback(UnregisterDialogConfirmFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(UserCancelBean userCancelBean) {
        fragment.dismiss();
        if (userCancelBean.getCode() == 0) {
            ApiManager.getInstance().clearLoginData();
            Intent intent = new Intent(fragment.getContext(), UnitySupportPlayerActivity.class);
            ActivityStarter.start(fragment.getActivity(), intent);
        } else {
            // Non-zero codes go through onFailure, which toasts the server's message.
            onFailure(userCancelBean.getMessage());
        }
    }

    @Override
    public void onFailure(String errorMsg) {
        fragment.dismiss();
        ToastUtils.showToastAsync(errorMsg);
    }
}
