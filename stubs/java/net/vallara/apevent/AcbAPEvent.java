package net.vallara.apevent;

import android.app.Application;

/**
 * Stand-in for the vendor's app-event SDK (can't be had here): it keeps the consent and the
 * customer user id that the app hands it; it sends nothing.
 */
public class AcbAPEvent {

    private static Application application;
    private static boolean gdprConsentGranted;
    private static String customerUserId;

    public static void initialize(Application app) {
        application = app;
    }

    public static void setGdprConsentGranted(boolean granted) {
        gdprConsentGranted = granted;
    }

    public static void setCustomerUserId(String id) {
        customerUserId = id;
    }
}
