package com.obnebex.gopro.view.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obnebex.gopro.media.gateway.MediaSet;
import com.obnebex.gopro.model.CameraController;
import com.obnebex.gopro.model.media.PhotoMediaItem;

import at.fhooe.mc.gopro.free.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

/**
 * The browse grid's day headers and the highlight of checked items.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraBrowseAdapterTest {

    @Test
    public void dayHeadersAndCheckedHighlight() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CameraController.createInstance(activity.getApplicationContext());
        MediaSet set = new MediaSet();
        for (int i = 0; i < 2; i++) {
            PhotoMediaItem photo = new PhotoMediaItem();
            photo.setCreated(new Date(1700000000000L + i * 24L * 3600 * 1000));
            photo.setFileName("GOPR000" + i + ".JPG");
            photo.setFilePathOnCamera("100GOPRO/GOPR000" + i + ".JPG");
            set.add(photo);
        }
        CameraBrowseAdapter adapter = new CameraBrowseAdapter(activity, R.layout.fragment_camera_browse_item);
        adapter.setMediaCollection(set);
        FrameLayout parent = new FrameLayout(activity);

        TextView header = (TextView) adapter.getHeaderView(0, null, parent).findViewById(R.id.header_text);
        assertTrue(header.getText().toString().contains(", "));

        adapter.enterSelectionMode();
        adapter.setSelected(1, true);
        assertEquals(View.VISIBLE, adapter.getView(1, null, parent).findViewById(R.id.item_selector).getVisibility());
        assertEquals(View.INVISIBLE, adapter.getView(0, null, parent).findViewById(R.id.item_selector).getVisibility());
    }
}
