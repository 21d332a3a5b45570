/*
 * Plain holder for one camera service's description, version and URL.
 */
package com.obnebex.gopro.model.settings;

@SuppressWarnings("UnusedDeclaration")
public class CameraService {
	public String description;
	public int version;
	public String url;
}
