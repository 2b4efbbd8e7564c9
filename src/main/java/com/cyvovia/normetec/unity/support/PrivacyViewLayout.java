/*
 * A frame layout that holds the privacy choice and becomes visible only when show is called with
 * the listeners for both buttons.
 */
package com.cyvovia.normetec.unity.support;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.yqs.cn.jsb.R;

/**
 * Privacy policy view: the game starts only after the user agrees.
 */
public class PrivacyViewLayout extends FrameLayout {

    public PrivacyViewLayout(Context context) {
        super(context);
    }

    public PrivacyViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Both buttons are looked up among this layout's own children, so they must already be
     * inflated inside it; the caller's listeners decide what agreeing and disagreeing do.
     */
    public void show(View.OnClickListener disagreeListener, View.OnClickListener agreeListener) {
        findViewById(R.id.privacy_disagree_button).setOnClickListener(disagreeListener);
        findViewById(R.id.privacy_agree_button).setOnClickListener(agreeListener);
        setVisibility(View.VISIBLE);
    }
}
