/*
 * Resizes the surface view and its parent to fit a video. configureSurface takes the video size,
 * the owner's window size and the aspect mode chosen for the current orientation, then sets the
 * surface's layout size and the parent's layout size to the computed window area. onMeasure reruns
 * configureSurface on every measure pass with the stored video size, so setOwner must be called
 * before the view is first measured. setModes decides which mode each orientation uses.
 */
package com.obnebex.gopro.view.player;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.obnebex.common.log.Logger;

/**
 * Auto-configuring surface view
 */
public class AspectRatioSurfaceView extends SurfaceView {

    /**
     * Logger
     */
    private static final Logger LOG = Logger.create("AspectRatioSurfaceView");

    private int videoWidth, videoHeight;

    /**
     * Both orientation modes are 0, the fit mode, until setModes is called.
     */
    private int portraitMode = 0;
    private int aspectMode = 4;
    private int landscapeMode;

    private Activity owner;

    public AspectRatioSurfaceView(Context context) {
        super(context);
    }

    public AspectRatioSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AspectRatioSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setModes(int portrait, int landscape) {
        this.portraitMode = portrait;
        this.landscapeMode = landscape;
    }

    /**
     * Changes the surface size according to the given video size and the configured aspect ratio modes
     */
    public void configureSurface(Activity activity, int width, int height) {
        videoWidth = width;
        videoHeight = height;

        // A zero width or height stops here, before the division by height; the size is still
        // stored, so the next onMeasure falls back to 1920 by 1080.
        if (videoWidth * videoHeight == 0) {
            return;
        }

        LOG.debug("configureSurface: " + width + "x" + height);

        final double displayRatio = width / (double) height;
        final int windowWidth = activity.getWindow().getDecorView().getWidth();
        final int windowHeight = activity.getWindow().getDecorView().getHeight();
        double windowRealWidth = windowWidth, windowRealHeight = windowHeight;
        final boolean isCurrentModePortrait = getResources().getConfiguration()
                .orientation == Configuration.ORIENTATION_PORTRAIT;

        aspectMode = isCurrentModePortrait ? portraitMode : landscapeMode;

        /* swap width and height to match the current orientation */
        if (windowWidth > windowHeight && isCurrentModePortrait || windowWidth < windowHeight && !isCurrentModePortrait) {
            windowRealWidth = windowHeight;
            windowRealHeight = windowWidth;
        }

        final double windowRatio = windowRealWidth / windowRealHeight;

        /* calculate the new window dimensions */
        double barWidth = width, barHeight = height;

        switch (aspectMode) {
            /* original dimensions */
            case 6:
                windowRealWidth = videoWidth;
                windowRealHeight = videoHeight;
                break;

            /* keep the width, derive the height from the video ratio */
            case 1:
                windowRealHeight = windowRealWidth / displayRatio;
                break;

            /* keep the height, derive the width from the video ratio */
            case 2:
                windowRealWidth = windowRealHeight * displayRatio;
                break;

            /* fit to the video ratio */
            case 0:
                // Example with a 1280 by 720 video in a 1080 by 1920 portrait window: 0.5625 is
                // below 1.78, so barHeight becomes 720 and the window height becomes 1080 / 1.78 =
                // 607.5.
                if (windowRatio < displayRatio) {
                    barHeight = (int) (barWidth / videoWidth * videoHeight);
                    windowRealHeight = windowRealWidth / displayRatio;
                } else {
                    barWidth = (int) (barHeight / videoHeight * videoWidth);
                    windowRealWidth = windowRealHeight * displayRatio;
                }
                break;

            /* 16:9 */
            case 4:
                if (windowRatio < 16 / 9d) {
                    barHeight = (int) (barWidth / 16 * 9);
                    windowRealHeight = windowRealWidth / (16 / 9d);
                } else {
                    barWidth = (int) (barHeight / 9 * 16);
                    windowRealWidth = windowRealHeight * (16 / 9d);
                }
                break;

            /* 4:3 */
            case 5:
                if (windowRatio < 4 / 3d) {
                    barHeight = (int) (barWidth / 4 * 3);
                    windowRealHeight = windowRealWidth / (4 / 3d);
                } else {
                    barWidth = (int) (barHeight / 3 * 4);
                    windowRealWidth = windowRealHeight * (4 / 3d);
                }
                break;

            case 3:
                break;
        }

        /* set the size of the surface view */
        android.view.ViewGroup.LayoutParams lp = getLayoutParams();
        // In the modes that leave the bar size equal to the video size, the surface equals the
        // computed window size; in the example above it becomes ceil(1280 * 1080 / 1280) = 1080 by
        // ceil(720 * 607.5 / 720) = 608.
        lp.width = (int) Math.ceil(videoWidth * windowRealWidth / barWidth);
        lp.height = (int) Math.ceil(videoHeight * windowRealHeight / barHeight);

        setLayoutParams(lp);

        /* adjust the owning view group to the calculated window dimensions */
        lp = ((ViewGroup) getParent()).getLayoutParams();
        // The parent rounds down while the surface rounds up, so the surface can exceed its parent
        // by one pixel, as with 608 against 607.
        lp.width = (int) Math.floor(windowRealWidth);
        lp.height = (int) Math.floor(windowRealHeight);

        ((ViewGroup) getParent()).setLayoutParams(lp);

        /* and now enforce redraw */
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (videoWidth * videoHeight == 0) {
            // Calling configureSurface with 1920 by 1080 also stores that size, so later passes
            // keep it until a real video size is set.
            configureSurface(owner, 1920, 1080);
        } else {
            configureSurface(owner, videoWidth, videoHeight);
        }
    }

    public void setOwner(Activity owner) {
        this.owner = owner;
    }
}
