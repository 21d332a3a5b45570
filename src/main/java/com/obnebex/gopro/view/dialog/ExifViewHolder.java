/*
 * Caches a row's key and value TextViews so recycled list rows skip findViewById.
 */
package com.obnebex.gopro.view.dialog;

import android.widget.TextView;

class ExifViewHolder {
	public TextView key;
	public TextView value;

}
