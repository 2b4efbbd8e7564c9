/*
 * Shows the network error layout as a dialog with close and retry buttons. show creates the
 * fragment, adds it under a fixed tag and returns it, so the caller can chain setSubmitListener on
 * the result.
 */
package com.cyvovia.normetec.farm;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.cyvovia.normetec.common.dialog.BaseDialogFragment;
import com.yqs.cn.jsb.R;

/**
 * Network error dialog: retry closes the dialog and tells the caller.
 */
public class NetworkErrorDialogFragment extends BaseDialogFragment {

    public interface SubmitListener {
        void onSubmit();
    }

    public SubmitListener submitListener;

    /**
     * The listener is read only when retry is clicked, so setting it on the returned fragment
     * after show still takes effect.
     */
    public static NetworkErrorDialogFragment show(FragmentManager fragmentManager) {
        NetworkErrorDialogFragment fragment = new NetworkErrorDialogFragment();
        fragment.show(fragmentManager.beginTransaction(), "NetworkErrorDialogFragment");
        return fragment;
    }

    public NetworkErrorDialogFragment setSubmitListener(SubmitListener submitListener) {
        this.submitListener = submitListener;
        return this;
    }

    @Override
    public int getLayoutId() {
        return R.layout.network_error_layout;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.network_error_close).setOnClickListener(v -> dismissWithAnimation());
        // The dialog is dismissed before the listener runs; with no listener set, retry behaves
        // like close.
        view.findViewById(R.id.network_error_retry).setOnClickListener(v -> {
            dismissWithAnimation();
            if (submitListener != null) {
                submitListener.onSubmit();
            }
        });
    }
}
