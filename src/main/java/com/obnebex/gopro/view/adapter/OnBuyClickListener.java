/*
 * Callback the adapter invokes with the adapter position of a tapped buy button.
 */
package com.obnebex.gopro.view.adapter;

public interface OnBuyClickListener {
    void onBuyClicked(int adapterPosition);
}
