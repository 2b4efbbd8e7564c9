/*
 * Integer layout IDs for the GDPR consent alert and the consent reading screen.
 */
package com.tormerio.appframework;

public final class R$layout {
    public static final int gdpr_consent_alert = 2131427428;
    public static final int gdpr_consent_read_activity = 2131427429;
}
