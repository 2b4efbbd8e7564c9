package net.vallara.trident;

import android.app.Application;
import android.content.Context;

/**
 * Stand-in for the vendor's attribution SDK (can't be had here): it keeps the consent and the
 * customer user id that the app hands it; it sends nothing.
 */
public class AcbAPTrident {

    private static boolean initialized;
    private static boolean gdprConsentGranted;
    private static String customerUserId;

    private final Context context;

    public AcbAPTrident(Context context) {
        this.context = context;
    }

    public void initialize(Application application) {
        initialized = true;
    }

    public void setGdprConsentGranted(boolean granted) {
        gdprConsentGranted = granted;
    }

    public void setCustomerUserId(String id) {
        customerUserId = id;
    }
}
