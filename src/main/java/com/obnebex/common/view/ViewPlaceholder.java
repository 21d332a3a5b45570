/*
 * Declares an empty package-private class with no members.
 */
package com.obnebex.common.view;

class ViewPlaceholder {}
