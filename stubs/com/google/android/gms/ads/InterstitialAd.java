package com.google.android.gms.ads;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for the ads SDK's full-screen ad (the ads SDK is not served by any registry). It loads
 * nothing from anywhere: load() makes a placeholder ad ready at once, show() shows it as a plain
 * dialog and uses it up, and closing the dialog calls the listener's onAdClosed().
 */
public class InterstitialAd {

    private final Context context;
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    /** Loads an ad: the placeholder is ready at once. */
    public void load() {
        // No ad unit id or ad request is needed here, and no listener callback other than
        // onAdClosed ever fires, not even a load failure.
        loaded = true;
    }

    /** Whether an ad is ready to be shown. */
    public boolean isLoaded() {
        return loaded;
    }

    /** Sets the listener told when the ad is closed. */
    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** Shows the ad if one is loaded. */
    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        TextView placeholder = new TextView(context);
        placeholder.setText("Ad");
        placeholder.setGravity(Gravity.CENTER);
        // The library's ad fills the whole screen; this dialog only asks for half its height.
        placeholder.setMinHeight(context.getResources().getDisplayMetrics().heightPixels / 2);
        Dialog dialog = new Dialog(context);
        dialog.setContentView(placeholder);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface closed) {
                if (listener != null) {
                    listener.onAdClosed();
                }
            }
        });
        dialog.show();
    }
}
