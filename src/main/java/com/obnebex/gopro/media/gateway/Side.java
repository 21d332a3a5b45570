package com.obnebex.gopro.media.gateway;

/**
 * The side of the lens of the camera.
 */
public enum Side {Left, Right, None}
