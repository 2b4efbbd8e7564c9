/*
 * First account-deletion dialog. Its agree button stays disabled during a countdown, while the
 * agreement text links its bracketed title to the cancellation terms page. onViewCreated disables
 * the button, shows the starting count and calls startCountdown, which reposts itself once a
 * second, lowering countdown and updating the label until it reaches zero. At zero the button is
 * restyled and given a listener that closes this dialog and opens UnregisterDialogConfirmFragment.
 * The refuse button only dismisses.
 */
package com.cyvovia.normetec.login;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import app.normetec.config.GameConfigReader;

import com.cyvovia.normetec.common.dialog.BaseDialogFragment;
import com.cyvovia.normetec.common.views.OutlineTextView;
import com.yqs.cn.jsb.R;

public class UnregisterDialogFragment extends BaseDialogFragment {

    public OutlineTextView agreeButton;
    /**
     * Seconds left before agreeing is allowed. Both the first label and each tick read this value.
     */
    public int countdown = 20;
 
    public static UnregisterDialogFragment newInstance(FragmentManager fragmentManager) {
        UnregisterDialogFragment instance = new UnregisterDialogFragment();
        BaseDialogFragment.showDialogSafely(instance, fragmentManager, "UnregisterDialogFragment");
        return instance;
    }

    @Override
    public int getLayoutId() {
        return R.layout.unregister_dialogfragment;
    }

    /**
     * Each call posts one tick 1000 ms later on a Handler tied to the calling thread's looper. A
     * tick with countdown above zero lowers it, shows the new value and posts the next tick.
     * Starting from 20, the ticks show 19, 18 … 0, and the tick after the one showing 0 enables
     * the button, about 21 seconds after onViewCreated.
     */
    public final void startCountdown() {
        new Handler().postDelayed(() -> {
            // Once the fragment is no longer added, the chain stops here and no further tick is
            // posted.
            if (!isAdded()) {
                return;
            }

            if (countdown <= 0) {
                // Re-enables the button that onViewCreated made unclickable.
                agreeButton.setClickable(true);
                agreeButton.setText("同意");
                agreeButton.setBackground(getResources().getDrawable(R.drawable.selector_button_02));

                // 2 dp converted to pixels for the current display, used as both the bottom
                // padding and the outline width; on a screen with density 3.0 this is 6 px.
                float pixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
                agreeButton.setGravity(Gravity.CENTER);
                agreeButton.setPadding(0, 0, 0, (int)pixels);
                agreeButton.setStrokeColor(Color.parseColor("#A30A0B"));
                agreeButton.setStrokeWidth((int)pixels);
                agreeButton.setOnClickListener(v -> {
                    dismiss();
                    // The confirm dialog is shown through the host activity's fragment manager
                    // right after this one is dismissed.
                    UnregisterDialogConfirmFragment.newInstance(getActivity().getSupportFragmentManager());
                });
            } else {
                agreeButton.setText("同意(" + (--countdown) + "s)");
                startCountdown();
            }
        }, 1000);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        agreeButton = view.findViewById(R.id.agree);

        view.findViewById(R.id.refuse).setOnClickListener(v -> dismiss());

        // Taps are blocked until the countdown finishes; no listener is set on this button before
        // then.
        agreeButton.setClickable(false);
        agreeButton.setText("同意（" + countdown + "s）");
        startCountdown();

        TextView agreement = view.findViewById(R.id.tv_agreement);
        String agreementText = getString(R.string.settings_unregister_agreement);

        // Only the first 《 and the first 》 are used, and the span runs through the closing bracket
        // via lastIndex + 1. For "ab《C》" that is 2..5. The link is set only when both indices are
        // above 0; otherwise the TextView keeps whatever text its layout gives it.
        int fistIndex = agreementText.indexOf("《");
        int lastIndex = agreementText.indexOf("》");
        SpannableString spannableString = new SpannableString(agreementText);
        if(fistIndex>0&&lastIndex>0){
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Intent intent = new Intent(getActivity(), WebLoadExActivity.class);
                    intent.putExtra("WEB_LOAD_URL", GameConfigReader.getInstance().getUserCancelUrl());
                    startActivity(intent);
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    ds.setColor(0xFF4586F2);
                    ds.setUnderlineText(false);
                }
            };
            spannableString.setSpan(clickableSpan,fistIndex,lastIndex+1,Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            agreement.setText(spannableString);
            agreement.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }
}
