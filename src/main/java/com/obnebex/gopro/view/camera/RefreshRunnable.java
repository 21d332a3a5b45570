/*
 * Rebuilds the settings list of the writer's fragment; SettingWriter posts it to the UI thread.
 */
package com.obnebex.gopro.view.camera;

class RefreshRunnable implements Runnable {

    final SettingWriter writer;

    RefreshRunnable(final SettingWriter writer) {
        this.writer = writer;
    }

    @Override
    public void run() {
        writer.fragment.bindAdapter();
    }
}
