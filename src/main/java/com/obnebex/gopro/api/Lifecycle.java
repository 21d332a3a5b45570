package com.obnebex.gopro.api;

public interface Lifecycle extends Connectable {

    void start();

    void stop();

}
