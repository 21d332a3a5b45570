package com.obnebex.gopro.task;

/**
 * Per-photo counts from MediaDeleteTask. Both start at zero.
 */
public class MediaDeleteResult {

    public int deleted;
    public int failed;

}
