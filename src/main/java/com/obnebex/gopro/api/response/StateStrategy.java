/*
 * Per-poll status fetch that adds detected changes to the given set.
 */
package com.obnebex.gopro.api.response;

import java.util.EnumSet;

import com.obnebex.gopro.model.camera.CameraMessageType;

public interface StateStrategy
{
	boolean applyChanges(EnumSet<CameraMessageType> changes);
}
