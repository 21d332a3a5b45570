/*
 * A background camera-media delete started by BaseActionModeListener. On completion it runs the
 * base post-execute handling, shows a toast with the outcome, and then tells the selection
 * callback that items were deleted.
 */
package com.obnebex.gopro.view.selection;

import android.content.Context;
import android.widget.Toast;

import at.fhooe.mc.gopro.free.R;

import com.obnebex.gopro.task.MediaDeleteResult;
import com.obnebex.gopro.task.MediaDeleteTask;

class DeleteTask extends MediaDeleteTask {

    final BaseActionModeListener baseActionModeListener;

    DeleteTask(BaseActionModeListener listener, Context context)
    {
        super(context);
        baseActionModeListener = listener;
    }

    protected void showDeleteResult(MediaDeleteResult result) {
        // The base post-execute handling runs first, before the toast and the callback.
        super.onPostExecute(result);

        // With no failures the toast shows the deleted count, so 3 deleted gives the success text
        // with 3; otherwise it shows only the failed count.
        if (result.failed == 0) {
            Toast.makeText(baseActionModeListener.context, baseActionModeListener.context.getResources().getQuantityString(R.plurals.plural_delete_success, result.deleted, result.deleted), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(baseActionModeListener.context, baseActionModeListener.context.getResources().getQuantityString(R.plurals.plural_delete_failed, result.failed, result.failed), Toast.LENGTH_SHORT).show();

        }

        // The callback is optional and is told only after the toast is shown.
        if (baseActionModeListener.callback != null)
        {
            baseActionModeListener.callback.onItemsDeleted();
        }
    }

    @Override
    protected void onPostExecute(MediaDeleteResult result)
    {
        showDeleteResult(result);
    }
}
