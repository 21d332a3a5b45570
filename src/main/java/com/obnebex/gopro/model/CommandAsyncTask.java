package com.obnebex.gopro.model;

import android.os.AsyncTask;
import android.os.Handler;

import com.obnebex.gopro.api.Lifecycle;

/**
 * Runs a camera task off the main thread, then posts onSuccess() or onFailure(), by its result,
 * to the handler.
 */
class CommandAsyncTask extends AsyncTask<Lifecycle, Void, Boolean> {

    final CameraController controller;
    private final Handler handler;
    private final Lifecycle lifecycle;

    CommandAsyncTask(CameraController controller, Handler handler, Lifecycle lifecycle) {
        this.controller = controller;
        this.handler = handler;
        this.lifecycle = lifecycle;
    }

    @Override
    protected Boolean doInBackground(Lifecycle... tasks) {
        return tasks[0].execute();
    }

    @Override
    protected void onPostExecute(final Boolean result) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (result) {
                    lifecycle.onSuccess();
                } else {
                    lifecycle.onFailure();
                }
            }
        });
    }
}
