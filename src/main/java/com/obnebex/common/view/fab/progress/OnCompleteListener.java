/*
 * Callback interface for FabButton's completeProgress.
 */
package com.obnebex.common.view.fab.progress;

/**
 * Told when a FabButton's progress has been completed.
 */
public interface OnCompleteListener {

    void onComplete();
}
