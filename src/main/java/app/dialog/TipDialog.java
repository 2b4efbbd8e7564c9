/*
 * Shows one message in a full-screen dialog that only its confirm button can close, and can then
 * pass the context to ActivityStack.finishAllSafely. The text comes from a string resource when
 * messageResId is nonzero, else from the message field, and is applied on each show.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import app.activitystack.ActivityStack;

import com.yqs.cn.jsb.R;

public class TipDialog extends Dialog {
    public Context context;
    public int messageResId;
    /**
     * Used only when messageResId is 0, and it must be assigned before show for it to appear.
     */
    public String message;
    public TextView messageView;
    public ImageButton confirmButton;
    /**
     * When true, confirming also hands the context to ActivityStack.finishAllSafely after the
     * dismiss. RealNameDialog passes true for its run-time tip and false for its success tip.
     */
    public boolean finishOnConfirm;

    public TipDialog(@NonNull Context context, int messageResId, boolean finishOnConfirm) {
        super(context, R.style.RegisterDialog);
        this.context = context;
        this.messageResId = messageResId;
        this.finishOnConfirm = finishOnConfirm;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_tip_universal);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        messageView = findViewById(R.id.txt_tip_universal);
        confirmButton = findViewById(R.id.imgbtnSure);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (finishOnConfirm) {
                    ActivityStack.finishAllSafely(context);
                }
            }
        });
    }

    @Override
    public void show() {
        // Dialog.show runs onCreate on first use, so messageView is bound before refreshMessage
        // below sets its text.
        super.show();
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setGravity(Gravity.CENTER);
        window.setAttributes(params);
        refreshMessage();
    }

    public void refreshMessage() {
        if (messageResId != 0) {
            messageView.setText(messageResId);
        } else {
            messageView.setText(message);
        }
    }
}
