/*
 * Delivers a finished lookup's outcome to its listener on whichever thread runs it, passing the
 * fetcher that started it.
 */
package app.autopilot.config;

public class CountryFetchCallback implements Runnable {

    public CountryFetchCallback(CountryFetchTask task, boolean success) {
        this.task = task;
        this.success = success;
    }

    public final CountryFetchTask task;

    public final boolean success;

    @Override
    public void run() {
        task.listener.onCountryFetched(success, task.outer);
    }

}
