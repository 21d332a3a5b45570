/*
 * Screens of TroubleShootingActivity, each built by showStep.
 */
package com.obnebex.gopro.view.activities;

enum TroubleShootingStep {
	Intro,
	Paging,
	List,
	Pairing,
	WifiChange;
}
