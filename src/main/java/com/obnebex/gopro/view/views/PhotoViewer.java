/*
 * Shows a photo as either an idle container with a thumbnail or a zoomable PhotoView, switched by
 * setActive. Scale changes are sent to analytics and, in portrait, dim the system UI while zoomed
 * in. Click listeners go to the thumbnail, which reset disables and enableThumbnail enables again.
 */
package com.obnebex.gopro.view.views;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import at.fhooe.mc.gopro.free.R;

import com.obnebex.common.log.Logger;
import com.obnebex.common.view.image.OnScaleChangeListener;
import com.obnebex.common.view.image.PhotoView;
import com.obnebex.gopro.analytics.Action;
import com.obnebex.gopro.analytics.Category;
import com.obnebex.gopro.analytics.EventTracker;

public class PhotoViewer extends RelativeLayout implements OnScaleChangeListener, Toggleable {

    private static Logger logger = Logger.create("PhotoViewer");

    private final View idleContainer;
    private final ImageView thumbnail;
    private final PhotoView image;

    public PhotoViewer(Context context) {
        super(context);

        inflate(context, R.layout.view_photo_view, this);

        idleContainer = findViewById(R.id.photo_viewer_idle_container);
        thumbnail = (ImageView) findViewById(R.id.photo_viewer_thumbnail);
        image = (PhotoView) findViewById(R.id.photo_viewer_image);
        // Registering here routes each image scale change into onScaleChange.
        image.setOnScaleChangeListener(this);
    }

    public void enableThumbnail() {
        thumbnail.setEnabled(true);
    }

    @Override
    public void onScaleChange(float scaleFactor) {
        EventTracker.getInstance().trackActionOnce(Category.Browsing, Action.Manipulate, "zoom");

        // Only portrait is handled, so a scale of 2.0 in landscape leaves the system UI unchanged.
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
            // The scale goes back to 1.0 so the next activation starts unzoomed.
            image.setScale(1.0f);
        }
    }

    public void reset() {
        setActive(false);
        thumbnail.setImageBitmap(null);
        image.setImageBitmap(null);
        // The thumbnail stays disabled until enableThumbnail is called, which blocks its clicks.
        thumbnail.setEnabled(false);
    }

    public ImageView getImage() {
        return image;
    }

    public ImageView getThumbnail() {
        return thumbnail;
    }

    /**
     * Overridden so clicks come from the thumbnail and not from the layout.
     */
    @Override
    public void setOnClickListener(OnClickListener onClickListener) {
        thumbnail.setOnClickListener(onClickListener);
    }
}
