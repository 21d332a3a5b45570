/*
 * Views that switch between an active and an idle presentation.
 */
package com.obnebex.gopro.view.views;

public interface Toggleable {

    public void setActive(boolean active);
}
