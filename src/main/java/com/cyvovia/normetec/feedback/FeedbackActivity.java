/*
 * Runs a feedback screen where the user types a message and an optional email, sends them through
 * FeedbackSender, and closes afterwards; a second section shows a WeChat contact string and copies
 * it to the clipboard. Clicks on submit and back go through the activity's own onClick. Keyboard
 * handling relies on a main-thread handler and message code 1021: gaining window focus schedules
 * it, the handler focuses the content field and forces the keyboard open, and onPause cancels a
 * pending request or hides the keyboard when the activity is finishing.
 */
package com.cyvovia.normetec.feedback;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import app.remoteconfig.RemoteConfigAccess;
import app.feedback.FeedbackSender;
import app.util.FontUtils;
import app.util.ToastUtils;

import com.tormerio.app.framework.HSApplication;
import com.tormerio.app.framework.activity.HSAppCompatActivity;
import com.yqs.cn.jsb.R;

import java.util.Map;

public class FeedbackActivity extends HSAppCompatActivity implements View.OnClickListener {

    public EditText contentInput;
    public EditText emailInput;
    public TextView submitButton;
    public TextView backButton;
    /**
     * Bound to the main looper, so the delayed keyboard request is handled on the UI thread;
     * onWindowFocusChanged, onPause and handleMessage all share message code 1021.
     */
    public MessageHandler messageHandler = new MessageHandler();

    public static EditText getContentInput(FeedbackActivity activity) {
        return activity.contentInput;
    }

    public static void openKeyboard(FeedbackActivity activity, Context context) {
        activity.toggleKeyboard(context);
    }

    /**
     * Hides the soft keyboard using the window token of the focused view; when nothing has focus,
     * a new unattached View stands in so there is still a view to read a token from.
     */
    public final void hideKeyboard(Activity paramActivity) {
        InputMethodManager imm = (InputMethodManager) paramActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = paramActivity.getCurrentFocus();
        if (null == view) {
            view = new View(paramActivity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Uses toggleSoftInput with SHOW_FORCED, so it flips the keyboard state rather than only
     * showing it.
     */
    public final void toggleKeyboard(Context context) {
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    @Override
    public void onClick(View v) {
        // The email is trimmed but the content is not, so content made only of spaces passes the
        // empty check below.
        if (v == submitButton) {
            final String email = emailInput.getText().toString().trim();
            final String content = contentInput.getText().toString();

            // Empty content shows a toast and returns early, leaving the screen open.
            if (content.isEmpty()) {
                ToastUtils.showToastRes(R.string.feedback_toast_empty_content);
                return;
            }

            Map<String, String> infoMap = new ArrayMap<>();
            infoMap.put("email", email);
            infoMap.put("content", content);

            // After sending, control falls through to finish(), so a successful submit closes the
            // screen just as the back button does.
            FeedbackSender.sendFeedback(content, email);

            ToastUtils.showToastRes(R.string.feedback_toast_send_success);

        } else if (v != backButton) {
            // Clicks from any view other than submit or back do nothing.
            return;
        }
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_feedback);

        final InsideScrollableScrollView scrollView = findViewById(R.id.feedback_scroll_view);

        contentInput = findViewById(R.id.feedback_content);
        emailInput = findViewById(R.id.feedback_email);
        submitButton = findViewById(R.id.feedback_submit_btn);
        backButton = findViewById(R.id.feedback_back);

        submitButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        Typeface typeface = FontUtils.getTypeface(FontUtils.FontType.CUSTOM_FONT_REGULAR);
        contentInput.setTypeface(typeface);
        emailInput.setTypeface(typeface);

        // Runs once after the first layout pass, when the views exist, then unregisters itself so
        // later layouts do not repeat the call.
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                scrollView.setScrollableDescendant(getContentInput(FeedbackActivity.this));
                scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        TextView textView = findViewById(R.id.feedback_name_wechat);
        Context appContext = HSApplication.getAppContext();
        String string = appContext.getString(R.string.feedback_tip_wechat_2);
        final String defaultWeChat = appContext.getString(R.string.feedback_wechat_default);
        // The returned string is both formatted into the tip text and captured by the copy
        // listener below, so the shown and copied values match.
        final String s = RemoteConfigAccess.optString(defaultWeChat, new String[]{});
        textView.setText(String.format(string, s));

        View copyBtn = findViewById(R.id.feedback_copy_wechat_btn);
        copyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("FeedBackWechat", s);
                cmb.setPrimaryClip(clip);
                ToastUtils.showToastAsync(appContext.getString(R.string.feedback_wechat_copy_tip));
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only acts when the activity is really closing: a keyboard request still pending is
        // dropped so it cannot fire after finish; otherwise the keyboard is hidden.
        if (isFinishing()) {
            if (this.messageHandler.hasMessages(1021)) {
                this.messageHandler.removeMessages(1021);
            } else {
                hideKeyboard(this);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean focus) {
        super.onWindowFocusChanged(focus);
        if (focus) {
            // Each focus gain queues another request after 500 ms.
            this.messageHandler.sendEmptyMessageDelayed(1021, 500);
        }
    }

    @SuppressLint("HandlerLeak")
    public class MessageHandler extends Handler {
        public MessageHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message paramMessage) {
            if (paramMessage.what == 1021) {
                // The keyboard is opened only when the content field already holds non-blank text;
                // for an empty field nothing happens.
                if (!TextUtils.isEmpty(getContentInput(FeedbackActivity.this).getText().toString().trim())) {
                    getContentInput(FeedbackActivity.this).requestFocus();
                    FeedbackActivity.this.getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    openKeyboard(FeedbackActivity.this, FeedbackActivity.this);
                }
            }
        }
    }
}
