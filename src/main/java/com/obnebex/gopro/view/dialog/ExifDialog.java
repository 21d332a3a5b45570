/*
 * Dialog that lists a photo's Exif data. newInstance puts the photo into the fragment arguments,
 * which outlive recreation, and onCreateDialog reads it back, inflates a list layout and fills it
 * through ExifInfoAdapter. One close button dismisses the dialog.
 */
package com.obnebex.gopro.view.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import at.fhooe.mc.gopro.free.R;

import com.obnebex.gopro.model.media.PhotoMediaItem;
import com.obnebex.gopro.view.adapter.ExifInfoAdapter;

/**
 * Dialog displaying the Exif data for a {@link PhotoMediaItem}
 */
public class ExifDialog extends DialogFragment {
    public static ExifDialog newInstance(PhotoMediaItem mediaItem) {
        Bundle args = new Bundle();
        // Stored in the arguments rather than a field so that a recreated dialog still has the
        // photo.
        args.putSerializable("arg-media-item", mediaItem);
        ExifDialog dialog = new ExifDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        PhotoMediaItem mediaItem = (PhotoMediaItem) args.getSerializable("arg-media-item");

        android.support.v7.app.AlertDialog.Builder dialogBuilder = new android.support.v7.app.AlertDialog.Builder(getActivity(), R.style.Theme_ObneBex_AlertDialogStyle);
        // Inflated without a parent; the builder places the view inside the dialog.
        final View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_exif, null);

        ListView list = (ListView) dialogView.findViewById(R.id.dialog_exif_list);
        list.setAdapter(new ExifInfoAdapter(getActivity(), mediaItem));

        dialogBuilder
                .setView(dialogView)
                .setPositiveButton(R.string.button_dialog_close, new ExifDialogCloseListener(this));
        return dialogBuilder.create();
    }
}
