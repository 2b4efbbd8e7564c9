package net.vallara.h5game;

import android.app.Application;

/**
 * Stand-in for the vendor's H5 game SDK (can't be had here): it keeps the consent and the
 * customer user id that the app hands it.
 */
public class AcbH5GameManager {

    private static Application application;
    private static boolean gdprConsentGranted;
    private static String customerUserId;

    public static void initialize(Application app) {
        application = app;
    }

    public static void setGDPRConsentGranted(boolean granted) {
        gdprConsentGranted = granted;
    }

    public static void setCustomerUserID(String id) {
        customerUserId = id;
    }
}
