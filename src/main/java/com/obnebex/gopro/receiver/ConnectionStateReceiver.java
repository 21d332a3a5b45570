/*
 * Shows and hides the connection-lost dialog on an activity in response to ConnectionWatchDog's
 * lost and resumed broadcasts. The dialog is found again by its fragment tag, so showing and
 * dismissing must use the same tag.
 */
package com.obnebex.gopro.receiver;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.obnebex.gopro.model.ConnectionWatchDog;
import com.obnebex.gopro.view.dialog.ConnectionLostDialog;

import java.lang.ref.WeakReference;

public class ConnectionStateReceiver extends BroadcastReceiver {

    /**
     * Held weakly so a registered receiver does not keep a closed activity in memory.
     */
    private final WeakReference<Activity> activityRef;

    public ConnectionStateReceiver (final Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        Activity activity = activityRef.get();
        // Nothing is shown or dismissed for an activity that is gone, destroyed or finishing.
        if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
            return;
        }

        final String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            return;
        }

        if (action.equals(ConnectionWatchDog.ACTION_CONNECTION_LOST)) {
            DialogFragment dialogFragment = ConnectionLostDialog.newInstance(activity);
            dialogFragment.show(activity.getFragmentManager(), "fragment_tag_connection_lost");
        }
        else if (action.equals(ConnectionWatchDog.ACTION_CONNECTION_RESUMED)){
            Fragment fragment = activity.getFragmentManager().findFragmentByTag("fragment_tag_connection_lost");
            // No fragment under the tag means no dialog was shown or it was already dismissed.
            if (fragment != null) {
                DialogFragment dialogFragment = (DialogFragment)fragment;
                dialogFragment.dismiss();
            }
        }
    }
}
