/*
 * A background local delete started by DeleteActionModeListener. When it completes, it removes the
 * records of the given items and reports the outcome in a short toast.
 */
package com.obnebex.gopro.view.selection;

import android.content.Context;
import android.widget.Toast;

import at.fhooe.mc.gopro.free.R;

import com.obnebex.gopro.model.media.CameraMediaItem;
import com.obnebex.gopro.task.DeleteTally;
import com.obnebex.gopro.task.LocalMediaDeleteTask;

import java.util.List;

class DeleteLocalTask extends LocalMediaDeleteTask {

    final DeleteActionModeListener deleteActionModeListener;
    final List<CameraMediaItem> items;
    DeleteLocalTask (DeleteActionModeListener listener, Context context, List<CameraMediaItem> items)
    {
        super(context);
        this.deleteActionModeListener = listener;
        // Kept so DeleteLocalRecordsCallback can delete the records of these items once the task is
        // done.
        this.items = items;
    }


    protected void showDeleteResult(DeleteTally tally)
    {
        // Record deletion runs inside a Sugar ORM transaction before the toast, whatever the tally
        // reports.
        com.orm.SugarTransactionHelper.doInTansaction(new DeleteLocalRecordsCallback(this));

        // The toast uses the deleted count when nothing failed, otherwise the failed count. For
        // example, 4 deleted and 0 failed gives the success text with 4, while 3 deleted and 1
        // failed gives the failure text with 1.
        if (tally.failed == 0) {
            Toast.makeText(deleteActionModeListener.context, deleteActionModeListener.context.getResources().getQuantityString(R.plurals.plural_delete_local_success, tally.deleted, tally.deleted), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(deleteActionModeListener.context, deleteActionModeListener.context.getResources().getQuantityString(R.plurals.plural_delete_local_failed, tally.failed, tally.failed), Toast.LENGTH_SHORT).show();

        }
    }

    @Override
    protected void onPostExecute(DeleteTally tally)
    {
        // Result handling goes only through showDeleteResult; the base onPostExecute is not called
        // here.
        showDeleteResult(tally);
    }
}
