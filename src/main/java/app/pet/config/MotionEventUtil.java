/*
 * Reads touch coordinates by stable pointer id, turning each id into its current index in the
 * event and returning -1 when the event does not carry that pointer.
 */
package app.pet.config;

import android.view.MotionEvent;

public class MotionEventUtil {

    public static float getPointerX(MotionEvent event, int pointerId) {
        // findPointerIndex gives a negative index for an id not in this event, which is mapped to
        // -1.
        int pointerIndex = event.findPointerIndex(pointerId);
        if (pointerIndex >= 0) {
            return event.getX(pointerIndex);
        } else {
            return -1;
        }
    }

    public static int getFirstPointerId(MotionEvent event) {
        // Returns the id of the pointer at index 0, which can then be passed to the coordinate
        // getters.
        return event.getPointerId(0);
    }

    public static float getPointerY(MotionEvent event, int pointerId) {
        int pointerIndex = event.findPointerIndex(pointerId);
        if (pointerIndex >= 0) {
            return event.getY(pointerIndex);
        } else {
            return -1;
        }

    }
}
