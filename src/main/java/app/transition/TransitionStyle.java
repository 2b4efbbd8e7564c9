package app.transition;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * 广告切换动画：新视图淡入后移除旧视图
 */
public enum TransitionStyle {
    // 淡入
    SwitchStyle1,
    // 无动画
    None;

    /**
     * 未知或为空时用默认的 SwitchStyle1
     */
    public static TransitionStyle fromValue(String value) {
        for (TransitionStyle style : values()) {
            if (style.name().equals(value)) {
                return style;
            }
        }
        return SwitchStyle1;
    }

    public void perform(final ViewGroup parent, final View from, View to, final Runnable onShown) {
        if (this == None) {
            if (from != null) {
                parent.removeView(from);
            }
            onShown.run();
            return;
        }
        to.setAlpha(0f);
        to.animate().alpha(1f).setDuration(300).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (from != null) {
                    parent.removeView(from);
                }
                onShown.run();
            }
        });
    }
}
