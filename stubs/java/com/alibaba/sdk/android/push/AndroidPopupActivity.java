package com.alibaba.sdk.android.push;

import android.app.Activity;

/**
 * Stand-in for the Alibaba Cloud push SDK's pop-up activity base (the SDK can't be had here): the
 * activity a vendor-channel notification opens. Here it is a plain activity.
 */
public abstract class AndroidPopupActivity extends Activity {
}
