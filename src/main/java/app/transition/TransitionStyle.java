package app.transition;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Ad switch animation: the new view fades in, then the old view is removed.
 */
public enum TransitionStyle {
    // fade in
    SwitchStyle1,
    // no animation
    None;

    /**
     * Unknown or empty values give the default SwitchStyle1.
     */
    public static TransitionStyle fromValue(String value) {
        for (TransitionStyle style : values()) {
            // Names match case-sensitively, so "none" or null gives SwitchStyle1.
            if (style.name().equals(value)) {
                return style;
            }
        }
        return SwitchStyle1;
    }

    public void perform(final ViewGroup parent, final View from, View to, final Runnable onShown) {
        if (this == None) {
            if (from != null) {
                // Without animation, the old view goes at once and onShown runs before perform
                // returns.
                parent.removeView(from);
            }
            onShown.run();
            return;
        }
        // to starts fully transparent and fades to opaque over 300 ms.
        to.setAlpha(0f);
        to.animate().alpha(1f).setDuration(300).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The old view stays until the fade ends, so something is always shown. This also
                // runs if the fade is cancelled.
                if (from != null) {
                    parent.removeView(from);
                }
                onShown.run();
            }
        });
    }
}
