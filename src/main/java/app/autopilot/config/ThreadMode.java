/*
 * Names the three task targets that TaskExecutor.getRunner maps to.
 */
package app.autopilot.config;

public enum ThreadMode {
    MAIN,
    SERIAL,
    CONCURRENT;

    ThreadMode() {
    }

}
