/*
 * Full-screen dialog shown while the camera connection is lost, with a spinning progress button, a
 * help link and a cancel button. The custom layout from onCreateView fills a dialog whose back key
 * is routed to the same click handler as the cancel button. Help opens the about screen on its
 * help section and keeps this dialog open; cancel records an analytics event, returns to discovery
 * and closes the dialog. Each resume reports the screen to the event tracker.
 */
package com.obnebex.gopro.view.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import at.fhooe.mc.gopro.free.R;

import com.obnebex.common.view.fab.progress.FabButton;
import com.obnebex.gopro.analytics.Action;
import com.obnebex.gopro.analytics.Category;
import com.obnebex.gopro.analytics.EventTracker;
import com.obnebex.gopro.view.activities.AboutActivity;
import com.obnebex.gopro.view.activities.DiscoverActivity;

/**
 * Dialog: Shown once connection to camera gets lost
 */
public class ConnectionLostDialog extends DialogFragment implements View.OnClickListener {
    /**
     * Set only by newInstance, so a recreated dialog has none; the click targets build their
     * intents from the activity instead.
     */
    private Context context;
    /**
     * Kept for its click listener; onClick tells the targets apart by view id.
     */
    private TextView helpText;
    /**
     * Package-visible so the back-key listener can pass it to onClick as if it had been clicked.
     */
    Button cancelButton;

    public static ConnectionLostDialog newInstance(Context context) {
        ConnectionLostDialog dialog = new ConnectionLostDialog();
        dialog.setContext(context);
        return dialog;
    }

    private void setContext(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvTroubleShootingHelpText:
                Intent intent = new Intent(getActivity(), AboutActivity.class);
                intent.putExtra(AboutActivity.EXTRA_SHOW_HELP, true);
                // CLEAR_TOP reuses an about screen already in the back stack and closes the
                // screens above it.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            case R.id.btnCancel:
                // Cancel is counted as a connection cancel action before leaving.
                EventTracker.getInstance().trackAction(Category.Connection, Action.Cancel);
                Intent getMeOutIntent = new Intent(getActivity(), DiscoverActivity.class);
                // Returning to discovery with CLEAR_TOP closes the screens above it in the back
                // stack.
                getMeOutIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(getMeOutIntent);
                dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style set before the dialog is created decides its frame.
        setStyle(STYLE_NORMAL, R.style.Theme_Dialog_NoActionBar_NoBoarders);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Back key presses go to ConnectionLostKeyListener, which runs the cancel path.
        dialog.setOnKeyListener(new ConnectionLostKeyListener(this));
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the fragment puts the view into the dialog itself.
        View view = inflater.inflate(R.layout.dialog_troubleshooting_connection_lost, null, false);
        cancelButton = (Button) view.findViewById(R.id.btnCancel);
        cancelButton.setOnClickListener(this);
        helpText = (TextView) view.findViewById(R.id.tvTroubleShootingHelpText);
        helpText.setOnClickListener(this);
        FabButton progress = (FabButton) view.findViewById(R.id.fbTroubleshootingConnectionLost);
        // The progress button spins with no end value, since the wait for the camera has no known
        // length.
        progress.showProgress(true);
        progress.setIndeterminate(true);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sent on every resume, not only when the dialog first appears.
        EventTracker.getInstance().sendScreen("Connection Lost Screen");
    }
}
