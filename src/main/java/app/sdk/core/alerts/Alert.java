package app.sdk.core.alerts;

/**
 * An alert the app can show: it says whether it applies now and shows itself.
 */
public interface Alert {

    boolean isEligible();

    boolean isActive();

    void show();
}
