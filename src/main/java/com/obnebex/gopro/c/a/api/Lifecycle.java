package com.obnebex.gopro.c.a.api;

public interface Lifecycle extends Connectable {

    void start();

    void stop();

}
