/*
 * Declares a package-private holder type with no fields or methods.
 */
package com.obnebex.gopro.view.adapter;

class EmptyHolder {
}
