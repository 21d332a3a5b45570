/*
 * Shows a multishot item as either an idle container with a thumbnail or a zoomable PhotoView,
 * switched by setActive. Each scale change of the PhotoView is sent to analytics, passed to an
 * optional ZoomListener and, in portrait, dims the system UI while zoomed in. Click listeners set
 * on this view go to the switch button rather than the layout. reset returns to the idle state
 * with both images cleared and the switch disabled.
 */
package com.obnebex.gopro.view.views;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import at.fhooe.mc.gopro.free.R;

import com.obnebex.common.log.Logger;
import com.obnebex.common.view.image.OnScaleChangeListener;
import com.obnebex.common.view.image.PhotoView;
import com.obnebex.gopro.analytics.Action;
import com.obnebex.gopro.analytics.Category;
import com.obnebex.gopro.analytics.EventTracker;

public class MultishotView extends RelativeLayout implements OnScaleChangeListener, Toggleable {

    private static Logger logger = Logger.create("MultishotView");

    private final View idleContainer;
    private final ImageView thumbnail;
    private final PhotoView image;
    private final ImageButton switchButton;
    /**
     * Stays null until setZoomListener is called, and onScaleChange checks for null before
     * forwarding.
     */
    private ZoomListener zoomListener;

    public MultishotView(Context context) {
        super(context);

        inflate(context, R.layout.view_multishot_view, this);

        idleContainer = findViewById(R.id.multishot_viewer_idle_container);
        thumbnail = (ImageView) findViewById(R.id.multishot_viewer_thumbnail);
        image = (PhotoView) findViewById(R.id.multishot_viewer_image);
        // Registering this view here routes every image scale change into onScaleChange.
        image.setOnScaleChangeListener(this);

        switchButton = (ImageButton) findViewById(R.id.multishot_viewer_switch);
    }

    public void setZoomListener(ZoomListener zoomListener) {
        this.zoomListener = zoomListener;
    }

    public void enableSwitch() {
        switchButton.setEnabled(true);
    }

    @Override
    public void onScaleChange(float scaleFactor) {
        EventTracker.getInstance().trackActionOnce(Category.Browsing, Action.Manipulate, "zoom");

        if (zoomListener != null) {
            zoomListener.onZoomChanged(scaleFactor);
        }

        logger.debug("Scale factor: " + scaleFactor);
        // Only portrait changes the system UI; in landscape the flags are left as they are. Scale
        // 1.0 or smaller gives visible and 1.5 gives low profile.
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            if(scaleFactor <= 1.0f) {
                setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            } else {
                setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
            }
        }
    }

    @Override
    public void setActive(boolean active) {
        if (active) {
            idleContainer.setVisibility(View.INVISIBLE);
            image.setVisibility(View.VISIBLE);
        } else {
            idleContainer.setVisibility(View.VISIBLE);
            image.setVisibility(View.INVISIBLE);
            // Resetting the scale here means the image is unzoomed when it becomes active again.
            image.setScale(1.0f);
        }
    }

    public void reset() {
        setActive(false);
        thumbnail.setImageBitmap(null);
        image.setImageBitmap(null);
        // The switch stays disabled until enableSwitch is called.
        switchButton.setEnabled(false);
    }

    public ImageView getImage() {
        return image;
    }

    public ImageView getThumbnail() {
        return thumbnail;
    }

    /**
     * Overridden so only the switch button receives clicks and the layout itself gets no listener.
     */
    @Override
    public void setOnClickListener(OnClickListener onClickListener) {
        switchButton.setOnClickListener(onClickListener);
    }
}
