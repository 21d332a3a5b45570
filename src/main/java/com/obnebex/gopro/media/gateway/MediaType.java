/*
 * build and MediaSet treat Burst, Timelapse, Continuous and PhotoAndVideo as multishot.
 */
package com.obnebex.gopro.media.gateway;

public enum MediaType {
	Photo, Video, Burst, Timelapse, Continuous, PhotoAndVideo, Undefined
}
