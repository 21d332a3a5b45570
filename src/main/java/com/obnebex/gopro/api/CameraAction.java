/*
 * One camera operation: execute runs it and returns true when it succeeded.
 */
package com.obnebex.gopro.api;

public interface CameraAction {

    boolean execute();

}
