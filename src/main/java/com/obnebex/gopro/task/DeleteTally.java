/*
 * Mutable counters of items deleted and items that failed during one delete run.
 */
package com.obnebex.gopro.task;

public class DeleteTally {

    public int deleted;
    public int failed;

}
