/*
 * Runs from the list fragment's handler after a delay. It assigns showAllItem even when the
 * adapter is null, so a later updateCameras can still add the entry.
 */
package com.obnebex.gopro.view.troubleshooting;

import com.obnebex.gopro.connection.ConnectionTarget;
import com.obnebex.gopro.connection.ConnectionType;

// Adds the "show all" entry to the end of the camera list.
class DummyItemTask implements Runnable {

    final TroubleShootingListFragment fragment;

    DummyItemTask(TroubleShootingListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.showAllItem = new ConnectionTarget(ConnectionType.Stub, "DUMMY", "-");
        // getPosition compares with equals, so this new object is not added when an equal entry is
        // already listed.
        if (fragment.cameraAdapter != null && fragment.cameraAdapter.getPosition(fragment.showAllItem) == -1) {
            fragment.cameraAdapter.addCamera(fragment.showAllItem);
            fragment.cameraAdapter.notifyDataSetChanged();
        }
    }
}
