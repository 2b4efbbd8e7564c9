/*
 * After an ad closes, replays the appear animation 500 ms later, whether or not the user was
 * rewarded.
 */
package com.cyvovia.normetec.common.dialog;

import app.util.ThreadUtils;

public abstract class BaseShowAgainAfterAdDialogFragment extends BaseAdDialogFragment {

    @Override
    public void reshowAfterDelay(boolean result) {
        ThreadUtils.runDelayed(this::showWithAnimation,500L);
    }
}
