/*
 * Dialog fragment that fades its view in after the first layout and fades it out before it really
 * dismisses. A one-shot global-layout listener calls fadeIn. Both dismiss and the back key go to
 * fadeOut, whose animator reports to this class's onAnimationEnd, which calls the framework
 * dismiss. The shown and dismissing flags, created in onCreate, link these steps, and
 * BackKeyListener is installed on every onResume.
 */
package com.obnebex.gopro.view.camera;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;

import at.fhooe.mc.gopro.free.R;

import java.util.concurrent.atomic.AtomicBoolean;

public class AnimatedDialogFragment extends DialogFragment
        implements Animator.AnimatorListener {

    // ================================================================================
    // Fields
    // ================================================================================

    private AtomicBoolean shown;
    /**
     * Package-private so BackKeyListener can check it; fadeOut sets it and nothing in this class
     * clears it, so once a fade-out starts the back key is no longer consumed.
     */
    AtomicBoolean dismissing;

    // ================================================================================
    // Protected API
    // ================================================================================

    @SuppressLint("NewApi")
    private void fadeIn() {
        shown.set(true);

        // Animates the view's alpha from transparent to opaque over 150 ms; no listener is
        // attached, so a finished fade-in never reaches onAnimationEnd.
        ObjectAnimator animator = ObjectAnimator.ofFloat(getView(), "alpha", 0.0f, 1.0f);
        animator.setDuration(150);
        animator.start();
    }

    @SuppressLint("NewApi")
    final void fadeOut() {
        dismissing.set(true);
        shown.set(false);

        ObjectAnimator animator = ObjectAnimator.ofFloat(getView(), "alpha", 1.0f, 0.0f);
        animator.setDuration(150);
        // Registering this fragment makes onAnimationEnd run when the fade-out finishes, which is
        // where the real dismissal happens.
        animator.addListener(this);
        animator.start();
    }

    // ================================================================================
    // Overridden DialogFragment methods
    // ================================================================================

    @Override
    public void dismiss() {
        // The close becomes a fade, and the framework dismiss only follows later in
        // onAnimationEnd.
        fadeOut();
    }

    // ================================================================================
    // Animator.AnimatorListener implementation
    // ================================================================================

    @Override
    public void onAnimationCancel(final Animator animation) {
        // ignored
    }

    @Override
    public void onAnimationEnd(final Animator animation) {
        // If fadeIn ran after this fade-out began, shown is true again and the dialog stays open.
        if (!shown.get()) {
            super.dismiss();
        }
    }

    @Override
    public void onAnimationRepeat(final Animator animation) {
        // ignored
    }

    @Override
    public void onAnimationStart(final Animator animation) {
        // ignored
    }

    // ================================================================================
    // Android API
    // ================================================================================

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_Dialog_NoActionBar_NoBoarders);

        // Created here because onCreate runs before onViewCreated and onResume, whose code reads
        // these flags.
        shown = new AtomicBoolean();
        dismissing = new AtomicBoolean();
    }

    @Override
    public void onResume() {
        super.onResume();
        getDialog().setOnKeyListener(new BackKeyListener(this));
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ViewTreeObserver observer = view.getViewTreeObserver();

        OnGlobalLayoutListener listener = new OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {

                // The listener removes itself on the first layout so fadeIn runs once per view; up
                // to and including JELLY_BEAN the older, deprecated removal method is used.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
                    view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                else {
                    view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }

                fadeIn();
            }

        };

        observer.addOnGlobalLayoutListener(listener);
    }
}
