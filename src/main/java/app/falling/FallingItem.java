/*
 * Per-frame contract for one animated item: move it within the parent's bounds on each update, and
 * let finish start its end.
 */
package app.falling;

public interface FallingItem {
    void update(int parentWidth, int parentHeight);

    void finish();
}
