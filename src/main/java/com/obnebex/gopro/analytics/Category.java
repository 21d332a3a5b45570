package com.obnebex.gopro.analytics;

public enum Category {

	Test("Test"),

	/**
	 * Connection category tracks connect/disconnect events.
	 */
	Connection("connection"),

	/**
	 * TroubleShooting category tracks troubleshooting related events.
	 */
	TroubleShooting("troubleshooting"),

	/**
	 * In-app purchases.
	 */
	IAP("iap"),

	/**
	 * Track different modes.
	 */
	Mode("mode"),

	/**
	 * Mode settings.
	 */
	ModeSetting("mode setting"),

	/**
	 * General settings.
	 */
	GeneralSetting("general setting"),

	/**
	 * Track landscape/portrait mode.
	 */
	Orientation("orientation"),

	/**
	 * Track when user starts/stops recording.
	 */
	Recording("recording"),
	/**
	 * User browsed media within the app.
	 */
	Browsing("browsing"),

	/**
	 * Events involving editing media.
	 */
	Editing("editing"),

	/**
	 * Events involving downloading media.
	 */
	Downloading("downloading"),

	/**
	 * Sharing to social media.
	 */
	Share("share"),

	/**
	 * Contact user support.
	 */
	Contact("contact"),

	/**
	 * Rating.
	 */
	Rating("rating"),

	/**
	 * Featured settings.
	 */
	FeaturedSetting("featured settings"),
	/**
	 * FeaturedSetting sends the plural "featured settings"; the label, not the constant name, goes
	 * out.
	 */
	;

	private String label;

	private Category(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}

}
