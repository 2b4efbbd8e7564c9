package app.graphics;

import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;

/**
 * Path whose arcTo takes the oval's edges as numbers on every API level; the platform has that
 * form only from API 21.
 */
public class CompatPath extends Path {
    /**
     * Reused by every call, so no RectF is allocated per arc; it holds the last oval passed in.
     */
    public final RectF oval = new RectF();

    public void arcTo(float left, float top, float right, float bottom, float startAngle, float sweepAngle, boolean forceMoveTo) {
        oval.set(left, top, right, bottom);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            super.arcTo(left, top, right, bottom, startAngle, sweepAngle, forceMoveTo);
        } else {
            // Path's RectF overload, which exists on every API level.
            arcTo(oval, startAngle, sweepAngle, forceMoveTo);
        }
    }
}
