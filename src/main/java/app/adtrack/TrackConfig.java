/*
 * Shared tracking interval in milliseconds: 600000, or ten minutes.
 */
package app.adtrack;

public class TrackConfig {

    public static int intervalMillis = 600000;
}
