/*
 * A camera action that also takes its outcome through success and failure callbacks.
 */
package com.obnebex.gopro.api;

public interface CallbackAction extends CameraAction {

    void onFailure();

    void onSuccess();

}
