package com.cyvovia.normetec.common.dialog;

import app.lib.util.DelayUtils;

public abstract class BaseShowAgainAfterAdDialogFragment extends BaseAdDialogFragment {

    @Override
    public void reshowAfterDelay(boolean result) {
        // The dialog reshows after 500 ms whether or not a reward was earned.
        DelayUtils.runDelayed(this::showWithAnimation,500L);
    }
}
