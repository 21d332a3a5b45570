/*
 * Bridges a CallbackAction to a Handler thread. The action's execute runs on the AsyncTask worker,
 * and the matching callback is then posted to the handler. The callbacks go to lifecycle, which
 * need not be the task passed to execute.
 */
package com.obnebex.gopro.model;

import android.os.AsyncTask;
import android.os.Handler;

import com.obnebex.gopro.api.CallbackAction;

/**
 * Runs a camera task off the main thread, then posts onSuccess() or onFailure(), by its result,
 * to the handler.
 */
class CommandAsyncTask extends AsyncTask<CallbackAction, Void, Boolean> {

    final CameraController controller;
    private final Handler handler;
    private final CallbackAction lifecycle;

    CommandAsyncTask(CameraController controller, Handler handler, CallbackAction lifecycle) {
        this.controller = controller;
        this.handler = handler;
        this.lifecycle = lifecycle;
    }

    @Override
    protected Boolean doInBackground(CallbackAction... tasks) {
        // Only the first task is run. Any further arguments are ignored.
        return tasks[0].execute();
    }

    @Override
    protected void onPostExecute(final Boolean result) {
        // onPostExecute already runs on the main thread. Posting defers the callback to the
        // handler's thread and queue.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The Boolean comes from a primitive boolean, so it is never null when unboxed
                // here.
                if (result) {
                    lifecycle.onSuccess();
                } else {
                    lifecycle.onFailure();
                }
            }
        });
    }
}
