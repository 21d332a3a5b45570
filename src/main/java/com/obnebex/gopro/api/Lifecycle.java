package com.obnebex.gopro.api;

public interface Lifecycle extends Connectable {

    void onFailure();

    void onSuccess();

}
