/*
 * Orders camera modes by ascending getId.
 */
package com.obnebex.gopro.view.camera;

import com.obnebex.gopro.model.camera.CameraMode;

import java.util.Comparator;

class ModeComparator implements Comparator<CameraMode> {

    final ModeSelectionDialog dialog;

    ModeComparator(final ModeSelectionDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public int compare(final CameraMode left, final CameraMode right) {
        final int leftId = left.getId();
        final int rightId = right.getId();

        int result = 0;
        // Compares instead of subtracting, so extreme ids cannot overflow; for ids 3 and 1 the
        // result is 1, which puts mode 1 first.
        if (leftId > rightId) {
            result = 1;
        }
        else if (leftId < rightId) {
            result = -1;
        }
        return result;
    }
}
