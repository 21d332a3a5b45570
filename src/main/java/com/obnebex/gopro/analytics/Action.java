package com.obnebex.gopro.analytics;

public enum Action {
	/**
	 * Unlike the other labels, this one is capitalised.
	 */
	Test("Test"),
	/**
	 * Events involving a first time or specific discover user interface.
	 */
	Discover("discover"),
	/**
	 * Events involving selecting elements in the user interface.
	 */
	Select("select"),
	/**
	 * Events involving the initialization of software.
	 */
	Boot("boot"),
	/**
	 * Events involving launching a (new) activity.
	 */
	Init("init"),
	/**
	 * Events involving no wifi connectivity.
	 */
	NoWiFi("no wifi"),
	/**
	 * Events involving no GoPro connectivity.
	 */
	NoCamera("no camera"),
	/**
	 * Events involving a new GoPro camera.
	 */
	NewCamera("new camera"),
	/**
	 * Events involving connecting to a GoPro.
	 */
	Connect("connect"),
	/**
	 * Events involving pairing with a camera.
	 */
	Pair("pair"),
	/**
	 * Events involving expanding the interface.
	 */
	Expand("expand"),
	/**
	 * Events involving buying a product.
	 */
	Buy("buy"),
	Consume("consume"),
	/**
	 * Events involving upgrading to pro.
	 */
	Pro("pro"),
	/**
	 * Events involving landscape orientation mode.
	 */
	Landscape("landscape"),
	/**
	 * Events involving portrait orientation mode.
	 */
	Portrait("portrait"),
	/**
	 * Events involving video recording mode.
	 */
	Video("video"),
	/**
	 * Events involving photo mode.
	 */
	Photo("photo"),
	/**
	 * Events involving multishot mode.
	 */
	Multishot("multishot"),
	/**
	 * Events involving internal errors.
	 */
	Error("error"),
	/**
	 * Events involving filtering files.
	 */
	Filter("filter"),
	/**
	 * Events involving refreshing data.
	 */
	Refresh("refresh"),
	/**
	 * Events involving deleting media file(s).
	 */
	Delete("delete"),
	/**
	 * Events involving swiping an element.
	 */
	Swipe("swipe"),
	/**
	 * Events involving viewing/expanding details.
	 */
	View("view"),
	/**
	 * Events involving showing exif details.
	 */
	Exif("show exif"),
	/**
	 * Events involving sharing.
	 */
	Share("share"),
	/**
	 * Events involving media manipulation.
	 */
	Manipulate("manipulate"),
	/**
	 * Events involving recorded video resolution low-res.
	 */
	LoResVideo("video (low res)"),
	/**
	 * Events involving recorded video resolution hi-res.
	 */
	HiResVideo("video (high res)"),
	/**
	 * Events involving canceling an activity.
	 */
	Cancel("cancel"),
	/**
	 * Events involving sharing to social networks.
	 */
	Facebook("facebook"),
	Twitter("twitter"),
	/**
	 * Events involving recommending and rating.
	 */
	Recommend("recommend"),
	Rate("rate"),
	Camera("camera"),
    UnknownMac("unknown mac"),
	FeaturedVideo("featured video"),
	UpdateDaily("update daily"),
	UpdateWeekly("update weekly"),
	UpdateOff("update off"),
	/**
	 * This semicolon ends the constant list; add new constants above it.
	 */
	;

	private String label;

	/**
	 * The label, not name(), is what trackers send; labels may contain spaces, e.g. "no wifi".
	 */
	private Action( String label ) {
		this.label = label;
	}
	
	public String getLabel() {
		return label;
	}
	
}
