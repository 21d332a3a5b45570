/*
 * Declares an empty package-private class with no members or behavior.
 */
package com.obnebex.gopro.task;

class Placeholder {
}
