/*
 * Frame layout holding an animation button and a progress FabButton, both sending clicks to a
 * single listener with this view as the source. setAnimating(true) installs a transition
 * background and starts a self-reposting PulseTask on the main-looper handler, while false removes
 * it and restores the static background. handler, animationButton and pulseState are
 * package-visible because PulseTask reads and changes them.
 */
package com.obnebex.gopro.view.views;

import android.content.Context;
import android.graphics.drawable.TransitionDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import at.fhooe.mc.gopro.free.R;

import com.obnebex.common.view.fab.progress.FabButton;

public class ShutterButton extends FrameLayout implements View.OnClickListener {

    /**
     * Tied to the main looper, so PulseTask always runs on the UI thread.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    private Runnable pulseTask = new PulseTask(this);

    FabButton progressButton;
    Button animationButton;
    /**
     * Shows which way the next pulse turns: 0 means reverse and 1 means forward.
     */
    int pulseState;
    private View.OnClickListener clickListener;

    public ShutterButton(Context context) {
        super(context);
        initViews(context, null, 0);
    }

    public ShutterButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs, 0);
    }

    public ShutterButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs, defStyleAttr);
    }

    /**
     * Only delegates to setAnimating.
     */
    public void animate(boolean animate) {
        setAnimating(animate);
    }

    private void startAnimation() {
        // A pulse already running is stopped, so only one chain of PulseTask runs.
        handler.removeCallbacks(pulseTask);
        TransitionDrawable animation = (TransitionDrawable) getResources().getDrawable(R.drawable.btn_shutter_background_animation);
        animationButton.setBackground(animation);
        // Goes with the forward transition started below. The first PulseTask run sees 0, reverses
        // and sets 1, and the next starts forward and sets 0.
        pulseState = 0;

        // start the pulse
        animation.startTransition(1000);
        handler.postDelayed(pulseTask, 1000);
    }

    private void stopAnimation() {
        // Removed first so no pending pulse can run against the restored static background.
        handler.removeCallbacks(pulseTask);

        animationButton.setBackground(getResources().getDrawable(R.drawable.btn_shutter));
    }

    protected void initViews(Context context, AttributeSet attrs, int defStyleAttr) {
        View root = inflate(context, R.layout.btn_shutter, this);
        animationButton = (Button) root.findViewById(R.id.btnAnimation);
        animationButton.setOnClickListener(this);
        // Both children have sound effects turned off.
        animationButton.setSoundEffectsEnabled(false);
        progressButton = (FabButton) root.findViewById(R.id.btnProgress);
        progressButton.setOnClickListener(this);
        progressButton.setSoundEffectsEnabled(false);
        progressButton.initProgress();
    }

    @Override
    public void onClick(View v) {
        if (this.clickListener != null) {
            // Passes this view rather than v, so the listener gets the same source whichever child
            // was tapped.
            this.clickListener.onClick(this);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Both children are toggled together so neither can be clicked on its own.
        animationButton.setEnabled(enabled);
        progressButton.setEnabled(enabled);
    }

    public void setText(CharSequence text) {
        animationButton.setText(text);
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        // The listener is only stored; the children deliver clicks through onClick, and a null
        // listener makes clicks do nothing.
        this.clickListener = listener;
    }

    public void setAnimating(boolean animating) {
        if (animating) {
            startAnimation();
        } else {
            stopAnimation();
        }
    }
}
