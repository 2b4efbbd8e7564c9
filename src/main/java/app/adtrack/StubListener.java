/*
 * Declares onShow and onHide callbacks; calling either throws a NullPointerException, because
 * throw null raises one.
 */
package app.adtrack;

public class StubListener {

    public void onShow() {
        throw null;
    }

    public void onHide() {
        throw null;
    }
}
