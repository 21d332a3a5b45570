/*
 * Dialog fragment that builds its list from a sorted copy of the controller's modes and, on a
 * click, sends a mode selection task for the chosen mode. The same modes list backs both the
 * adapter and the click lookup, so index which maps to the mode shown in that row.
 */
package com.obnebex.gopro.view.camera;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import at.fhooe.mc.gopro.free.R;

import com.obnebex.gopro.model.CameraController;
import com.obnebex.gopro.model.camera.CameraMode;
import com.obnebex.gopro.view.adapter.ModeListAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lists the camera's modes, the current one highlighted. A tap switches the camera to that mode.
 */
public class ModeSelectionDialog extends DialogFragment implements DialogInterface.OnClickListener {

    CameraController camera;
    private List<CameraMode> modes;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static ModeSelectionDialog newInstance() {
        return new ModeSelectionDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        camera = CameraController.getInstance();
        // Sorting works on this new list, so the order of the collection returned by getModes is
        // left unchanged.
        modes = new ArrayList<>(camera.getModes());
        Collections.sort(modes, new ModeComparator(this));

        ModeListAdapter adapter = new ModeListAdapter(getActivity(), modes);
        // indexOf gives -1 when the current mode is not in the list, and that value is passed to
        // setSelection unchanged.
        adapter.setSelection(modes.indexOf(camera.getMode()), true);

        return new android.support.v7.app.AlertDialog.Builder(getActivity(), R.style.Theme_ObneBex_AlertDialogStyle)
                .setTitle(R.string.button_mode)
                .setAdapter(adapter, this)
                .create();
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // The handler passed with the command is bound to the main looper. The dialog is dismissed
        // right away, without waiting for the camera's reply.
        camera.sendCommand(new ModeSelectionTask(this, modes.get(which)), handler);
        dismiss();
    }
}
