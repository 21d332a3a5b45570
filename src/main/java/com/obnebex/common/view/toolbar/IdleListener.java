package com.obnebex.common.view.toolbar;

/**
 * Events for active and inactive
 * 
 */
public interface IdleListener {

	/**
	 * isIdle carries the state; the same value may arrive repeatedly.
	 */
	public void onIdleChanged(boolean isIdle);

}
