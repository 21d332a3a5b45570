package com.obnebex.gopro.c.a.api;

public interface Connectable {

    boolean isConnected();

}
