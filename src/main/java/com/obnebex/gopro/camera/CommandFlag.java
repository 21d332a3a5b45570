/*
 * Names three command flag values with no fields or behaviour of their own.
 */
package com.obnebex.gopro.camera;

public enum CommandFlag {
	FLAG_NONE,
	FLAG_PREPEND_LENGTH,
	FLAG_TWO_DIGIT
}
