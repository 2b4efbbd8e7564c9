/*
 * Integer string resource IDs for the app name and the GDPR alert title, content texts and button
 * labels, so code fetches this text by ID instead of literals.
 */
package com.tormerio.appframework;

public final class R$string {
    public static final int app_name = 2131689522;
    public static final int gdpr_alert_button_agree = 2131689574;
    public static final int gdpr_alert_button_continue = 2131689575;
    public static final int gdpr_alert_button_no = 2131689576;
    public static final int gdpr_alert_button_read = 2131689577;
    public static final int gdpr_alert_content_agree = 2131689578;
    public static final int gdpr_alert_content_continue = 2131689579;
    public static final int gdpr_alert_title = 2131689580;
}
