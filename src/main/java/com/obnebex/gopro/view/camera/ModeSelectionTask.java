package com.obnebex.gopro.view.camera;

import android.content.Context;
import android.widget.Toast;

import at.fhooe.mc.gopro.free.R;

import com.obnebex.gopro.api.CallbackAction;
import com.obnebex.gopro.model.camera.CameraMode;

/**
 * Pairs one mode switch with a failure toast. execute performs the switch, and onFailure only
 * shows the failure message.
 */
class ModeSelectionTask implements CallbackAction {

    final ModeSelectionDialog host;
    private Context context;
    private CameraMode mode;

    ModeSelectionTask(final ModeSelectionDialog host, final CameraMode mode) {
        this.host = host;
        this.mode = mode;
        // The context is taken once, at construction. getActivity() returns null if the host is
        // not attached then.
        context = this.host.getActivity();
    }

    @Override
    public boolean execute() {
        // selectMode sends the switch; its result is this task's outcome.
        return host.camera.selectMode(mode);
    }

    @Override
    public void onFailure() {
        // onFailure does nothing but show the mode-selection-failed toast.
        Toast.makeText(context, R.string.mode_selection_failed, Toast.LENGTH_SHORT)
             .show();
    }

    @Override
    public void onSuccess() {

    }
}
