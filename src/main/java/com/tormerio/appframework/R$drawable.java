/*
 * Integer drawable IDs for the GDPR agree button: normal, pressed and selector drawables.
 */
package com.tormerio.appframework;

public final class R$drawable {
    public static final int gdpr_agree_button_normal = 2131165360;
    public static final int gdpr_agree_button_pressed = 2131165361;
    public static final int gdpr_agree_button_selector = 2131165362;
}
