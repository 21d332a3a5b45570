package com.obnebex.gopro.api;

public interface Connectable {

    boolean execute();

}
