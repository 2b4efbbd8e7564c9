/*
 * Base dialog fragment that wraps each subclass layout in a shared ConstraintLayout frame with a
 * background view, and animates both views in and out itself. onCreateView inflates both views
 * hidden. onActivityCreated attaches the view to the Dialog, sets up the window and back key, then
 * starts the appear animators. animateOut plays the disappear animators and dismisses only when
 * they end. Animators are built lazily, reused across shows and cancelled in onDestroyView, and
 * showDialogSafely decides whether a dialog may be added at all.
 */
package com.cyvovia.normetec.common.dialog;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import app.pet.config.ActivityHelper;

import com.cyvovia.normetec.common.reward.RewardDialogFragment;
import com.yqs.cn.jsb.R;

public abstract class BaseDialogFragment extends DialogFragment {
    public Dialog dialog;
    public View contentView;
    public View backgroundView;
    /**
     * Set only by the dialog dismiss listener installed in onActivityCreated; isDead and
     * isDismissed read it.
     */
    public boolean dismissed;
    public ConstraintLayout rootLayout;
    public Animator mainAppearAnimator;
    public Animator backAppearAnimator;
    public Animator mainDisappearAnimator;
    public Animator backDisappearAnimator;
    /**
     * Called from the Dialog's own dismiss listener, after dismissed has been set to true.
     */
    public DialogInterface.OnDismissListener dismissListener;

    /**
     * Called when the back key is released; subclasses may override it to block or change closing.
     */
    public void onBackKey() {
        dismissWithAnimation();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.TransparentDialog);
        // Not cancelable, so the framework does not close the dialog on back; the key listener
        // sends back presses to onBackKey instead.
        setCancelable(false);
    }

    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Final so every subclass gets the same frame. The content from getLayoutId is centred by
        // tying all four sides to the parent, and both views start INVISIBLE until
        // showWithAnimation runs.
        rootLayout = (ConstraintLayout) inflater.inflate(R.layout.dialog_base_layout, container, false);
        backgroundView = rootLayout.findViewById(R.id.bg_view);
        backgroundView.setVisibility(View.INVISIBLE);
        // Inflated with rootLayout as the parent so it receives ConstraintLayout.LayoutParams for
        // the cast below, but it is attached only by addView.
        contentView = inflater.inflate(getLayoutId(), rootLayout, false);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) contentView.getLayoutParams();
        layoutParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        contentView.setLayoutParams(layoutParams);
        contentView.setVisibility(View.INVISIBLE);
        rootLayout.addView(contentView);
        return rootLayout;
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        transaction.add(this, tag);
        return transaction.commitAllowingStateLoss();
    }

    @LayoutRes
    public abstract int getLayoutId();

    public final Animator createAnimator(View target, int animatorId) {
        Animator animator = AnimatorInflater.loadAnimator(getContext(), animatorId);
        animator.setTarget(target);
        return animator;
    }

    public void showWithAnimation() {
        // Delayed calls such as reshowAfterDelay can arrive after detach, and without a context
        // the animators cannot be loaded.
        if (getContext() == null) {
            return;
        }
        // Each appear animator is built once and then restarted on later shows.
        if (mainAppearAnimator == null) {
            mainAppearAnimator = createAnimator(contentView, R.animator.dialog_mainview_appear);
        }
        if (backAppearAnimator == null) {
            backAppearAnimator = createAnimator(backgroundView, R.animator.dialog_backview_appear);
        }
        // rootLayout is made visible again because hideRootLayout may have set it GONE while an ad
        // played.
        rootLayout.setVisibility(View.VISIBLE);
        contentView.setVisibility(View.VISIBLE);
        backgroundView.setVisibility(View.VISIBLE);
        mainAppearAnimator.start();
        backAppearAnimator.start();
    }

    public void dismissWithAnimation() {
        animateOut(true, null);
    }

    public void animateOut(boolean needDismiss, Runnable runnable) {
        if (mainDisappearAnimator == null) {
            mainDisappearAnimator = createAnimator(contentView, R.animator.dialog_mainview_disappear);
        }
        // The animator is reused, so old listeners are removed first; otherwise an earlier call's
        // dismiss or runnable would run again at the end.
        mainDisappearAnimator.removeAllListeners();
        mainDisappearAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (needDismiss) {
                    dismissAllowingStateLoss();
                }
                if (runnable != null) {
                    runnable.run();
                }
                // The views are hidden after the callbacks, so a later showWithAnimation starts
                // from the same hidden state as the first show.
                backgroundView.setVisibility(View.INVISIBLE);
                contentView.setVisibility(View.INVISIBLE);
            }
        });
        if (backDisappearAnimator == null) {
            backDisappearAnimator = createAnimator(backgroundView, R.animator.dialog_backview_disappear);
        }
        mainDisappearAnimator.start();
        backDisappearAnimator.start();
    }

    public boolean isDismissed() {
        return dismissed;
    }

    /**
     * True once the dialog is gone or detached, so late callbacks must not touch its views.
     */
    public boolean isDead() {
        return !isAdded() || getActivity() == null || dismissed;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // With showsDialog off, DialogFragment.onActivityCreated skips its own dialog setup. This
        // method redoes that setup below and turns the flag back on, so the dialog is still shown
        // when the fragment starts.
        if (getShowsDialog()) {
            setShowsDialog(false);
        }
        super.onActivityCreated(savedInstanceState);
        setShowsDialog(true);
        dialog = getDialog();
        View view = getView();
        if (view != null) {
            if (view.getParent() != null) {
                // Same rule DialogFragment enforces: the view must not already sit inside a
                // container.
                throw new IllegalStateException("DialogFragment can not be attached to a container view");
            }
            dialog.setContentView(view);
        }
        FragmentActivity activity = getActivity();
        if (activity != null) {
            dialog.setOwnerActivity(activity);
        }
        if (savedInstanceState != null) {
            // The key under which DialogFragment saves its dialog state, so restored state reaches
            // this dialog.
            Bundle dialogState = savedInstanceState.getBundle("android:savedDialogState");
            if (dialogState != null) {
                dialog.onRestoreInstanceState(dialogState);
            }
        }
        Window window = dialog.getWindow();
        if (window != null) {
            ActivityHelper.configureSystemUi(window);
            ActivityHelper.configureLayout(window);
        }

        // Only the release of the back key is handled, so one press calls onBackKey once; every
        // other key is left to default handling.
        dialog.setOnKeyListener((dialogInterface, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    onBackKey();
                    return true;
                }
            }
            return false;
        });
        dialog.setOnDismissListener(dialogInterface -> {
            // Marked before the external listener runs, so isDead is already true inside that
            // listener.
            dismissed = true;
            if (dismissListener != null) {
                dismissListener.onDismiss(dialog);
            }
        });
        showWithAnimation();
    }

    public void setBackgroundColor(@ColorInt int color) {
        if (backgroundView != null) {
            backgroundView.setBackgroundColor(color);
        }
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The key listener is cleared and every animator is cancelled and dropped, so nothing
        // keeps running on destroyed views; the animators are rebuilt lazily if needed again.
        if (dialog != null) {
            dialog.setOnKeyListener(null);
            dialog = null;
        }
        if (mainAppearAnimator != null) {
            mainAppearAnimator.cancel();
            mainAppearAnimator = null;
        }
        if (mainDisappearAnimator != null) {
            mainDisappearAnimator.cancel();
            mainDisappearAnimator = null;
        }
        if (backAppearAnimator != null) {
            backAppearAnimator.cancel();
            backAppearAnimator = null;
        }
        if (backDisappearAnimator != null) {
            backDisappearAnimator.cancel();
            backDisappearAnimator = null;
        }
    }

    /**
     * Called while an ad plays; showWithAnimation makes the layout visible again later.
     */
    public void hideRootLayout() {
        if (rootLayout != null) {
            rootLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces any fragment with the same tag. For anything other than RewardDialogFragment, it
     * returns without showing when any fragment in the manager is visible, so ordinary dialogs do
     * not stack.
     */
    public static void showDialogSafely(DialogFragment dialog, FragmentManager manager, String tag) {
        FragmentTransaction ft = manager.beginTransaction();
        Fragment prev = manager.findFragmentByTag(tag);
        if (prev != null) {
            ft.remove(prev);
        }
        if (!(dialog instanceof RewardDialogFragment)) {
            for (Fragment fragment : manager.getFragments()) {
                if (fragment != null && fragment.isVisible()) {
                    return;
                }
            }
        }

        // Adding an instance that is already added would throw, so such an instance is not shown
        // again.
        if (!dialog.isAdded()) {
            dialog.show(ft, tag);
        }
    }

}
