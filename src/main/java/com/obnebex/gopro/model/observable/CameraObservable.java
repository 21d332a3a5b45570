package com.obnebex.gopro.model.observable;

import com.obnebex.gopro.model.camera.CameraMessageType;
import com.obnebex.gopro.model.observer.EnumSetListener;
import com.obnebex.gopro.model.observer.SafeObservable;

/**
 * Observable whose observers receive the set of camera messages of each change.
 */
public abstract class CameraObservable extends SafeObservable<EnumSetListener<CameraMessageType>> {
}
