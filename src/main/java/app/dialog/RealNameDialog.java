/*
 * Collects a real name and an ID number in a full-screen dialog that cannot be cancelled, then
 * submits them for identity verification. Text watchers recompute two validity flags on every edit
 * and recolour the submit button. A submit click needs both flags and an age of at least 18, read
 * from the ID. verifyRealName then calls ApiManager and either marks the player verified, shows a
 * TipDialog and closes, or clears the inputs. The close button may first open a TipDialog whose
 * confirm finishes activities, depending on static run-time counters in
 * UnitySupportPlayerActivity.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import app.analytics.event.Analytics;
import app.game.api.ApiManager;
import app.net.callable.Callback;
import app.pet.config.TextUtil;

import com.cyvovia.normetec.common.http.api.bean.AntiInfoBean;
import com.cyvovia.normetec.profile.SettingsActivity;
import com.cyvovia.normetec.unity.support.UnitySupportPlayerActivity;
import com.yqs.cn.jsb.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class RealNameDialog extends Dialog implements View.OnClickListener {
    public Context context;
    public ImageButton closeButton;
    public ImageButton submitButton;
    public ImageView submitImage;
    public EditText nameInput;
    public EditText idInput;
    /**
     * Set by the text watchers on each edit of their field. updateSubmitButton and onClick both
     * read them, so they reflect the latest typed text when a submit is handled.
     */
    public boolean nameValid;
    public boolean idValid;
    /**
     * Copies of the last field text, passed to verifyRealName and emptied by resetInputs.
     */
    public String name;
    public String idNumber;

    public RealNameDialog(@NonNull Context context) {
        super(context, R.style.RegisterDialog);
        this.context = context;
    }

    // Reads the birth date from the ID number and checks that the given number of years has passed since it.
    public static boolean isAtLeastAge(String idNumber, int years) {
        // Takes the eight characters at index 6 through 13 as the birth date. An ID shorter than
        // 14 characters makes substring throw before any parsing happens.
        String birthDate = idNumber.substring(6, 14);
        Calendar birthday = Calendar.getInstance();
        SimpleDateFormat format = new SimpleDateFormat("");
        try {
            birthday.setTime(format.parse(birthDate));
        } catch (ParseException e) {
            // An unparsable date counts as not old enough, so onClick shows the under-18 toast
            // instead of calling the API.
            return false;
        }
        // Moves the birth date forward by the required years. If that anniversary lies before now,
        // compareTo is negative and the result is true; if it is still in the future, the result
        // is false.
        birthday.add(Calendar.YEAR, years);
        Calendar now = Calendar.getInstance();
        now.setTime(new Date());
        return birthday.compareTo(now) <= 0;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_realname_register);
        // Neither the back key nor a tap outside closes the dialog, so it ends only through the
        // close button or a successful verification.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        closeButton = findViewById(R.id.imagebtnClose);
        submitButton = findViewById(R.id.btntijiao);
        submitImage = findViewById(R.id.imgTijiao);
        nameInput = findViewById(R.id.editname);
        idInput = findViewById(R.id.editid);
        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the whole field rather than the changed range, so the flag always matches
                // the full current text.
                name = nameInput.getText().toString();
                nameValid = TextUtil.isAllChinese(name);
                updateSubmitButton();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        idInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                idNumber = idInput.getText().toString();
                idValid = TextUtil.matchesPattern(idNumber);
                updateSubmitButton();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        closeButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void show() {
        super.show();
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setGravity(Gravity.CENTER);
        window.setAttributes(params);
        // Both flags start false, so the first show paints the grey look before any text is typed.
        updateSubmitButton();
    }

    /**
     * Only changes the button's look. onClick checks the same flags again, so a grey button still
     * receives clicks and answers with a toast.
     */
    public final void updateSubmitButton() {
        if (idValid && nameValid) {
            submitButton.setBackground(getContext().getDrawable(R.drawable.button_05_green));
            submitImage.setImageResource(R.drawable.btn_zi_green_submit);
            return;
        }
        submitButton.setBackground(getContext().getDrawable(R.drawable.button_04_gray_press));
        submitImage.setImageResource(R.drawable.btn_zi_gray_submit);
    }

    public final void verifyRealName(String name, String idNumber) {
        ApiManager.getInstance().verifyIdentity(name, idNumber, new Callback<AntiInfoBean>() {
            @Override
            public void onSuccess(AntiInfoBean antiInfoBean) {
                // All three conditions must hold: response code 0, no error object, and
                // anti-addiction level 0. Any other combination goes to the error handling below.
                boolean verified = antiInfoBean.getCode() == 0
                        && antiInfoBean.getData().getError() == null
                        && antiInfoBean.getData().getAnti_addiction().getAnti_addiction_level() == 0;
                if (verified) {
                    // Static flag in the player activity, set before this dialog closes.
                    UnitySupportPlayerActivity.realNameStatue = 1;
                    Analytics.trackEvent("verify_success");
                    TipDialog tipDialog = new TipDialog(context, R.string.register_realname_success, false);
                    tipDialog.create();
                    tipDialog.show();
                    RealNameDialog.this.dismiss();
                    // The cast assumes the dialog was opened from an Activity. Only when its class
                    // name matches SettingsActivity is the real-name view refreshed; otherwise
                    // both branches end the same way.
                    String localClassName = ((Activity) context).getLocalClassName();
                    if (localClassName.equals("com.cyvovia.normetec.profile.SettingsActivity")) {
                        ((SettingsActivity) context).updateRealNameView();
                        return;
                    }
                    return;
                }
                // An error mentioning another_account_has_verified gets its own toast before the
                // inputs are cleared, and resetInputs then shows the generic wrong-input toast as
                // well.
                if (antiInfoBean.getData().getError() != null
                        && antiInfoBean.getData().getError().toString().contains("another_account_has_verified")) {
                    Toast.makeText(context, R.string.register_name_has_verify, Toast.LENGTH_SHORT).show();
                    resetInputs(false);
                } else {
                    resetInputs(true);
                }
            }

            // A failed call clears the inputs the same way as a rejected identity.
            @Override
            public void onFailure(String msg) {
                resetInputs(true);
            }
        });
    }

    public final void resetInputs(boolean showError) {
        // Clearing the EditTexts below fires both text watchers, which recompute the flags from
        // the empty text before the button is repainted.
        Toast.makeText(context, R.string.register_wrong_tip_01, Toast.LENGTH_SHORT).show();
        name = "";
        idNumber = "";
        nameInput.setText("");
        idInput.setText("");
        updateSubmitButton();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btntijiao) {
            if (nameValid && idValid) {
                // Age is checked locally first, so the API is called only for IDs that read as 18
                // or older.
                if (isAtLeastAge(idNumber, 18)) {
                    verifyRealName(name, idNumber);
                    return;
                } else {
                    Analytics.trackEvent("verify_fail_child");
                    Toast.makeText(context, R.string.register_realname_not_eighteen, Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            // Reached when either flag is false, whatever colour the button shows.
            Toast.makeText(context, R.string.register_wrong_tip_01, Toast.LENGTH_SHORT).show();
        } else if (id == R.id.imagebtnClose) {
            int runSec = UnitySupportPlayerActivity.runSeconds;
            // A zero run counter skips the tip. Otherwise, for example runSeconds 3600 against
            // leftSeconds 3000, the tip opens with finishOnConfirm true so its confirm ends the
            // activities. This dialog is dismissed either way.
            if (runSec != 0 && runSec >= UnitySupportPlayerActivity.leftSeconds) {
                TipDialog tipDialog = new TipDialog(context, R.string.register_realname_timeoff_tip, true);
                tipDialog.create();
                tipDialog.show();
            }
            dismiss();
        }
    }
}
