/*
 * Declares setting a grade together with its value, and clearing it.
 */
package app.pig.view;

public interface PigUpdater {
    void setValue(int grade, double value);

    void clear();
}
