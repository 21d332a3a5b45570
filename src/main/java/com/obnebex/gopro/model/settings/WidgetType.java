/*
 * Maps widget type names to enum constants. fromTypeName scans the constants in order and returns
 * Unknown for null or unmatched names; for example, "toggle" gives Toggle and "Toggle" gives
 * Unknown.
 */
package com.obnebex.gopro.model.settings;

public enum WidgetType {
	Unknown(""),
	Empty("empty"),
	Webview("webview"),
	EditText("text"),
	Button("button"),
	Readonly("readonly"),
	Child("child"),
	Select("select"),
	Slider("slider"),
	Toggle("toggle");

	private String typeName;


	WidgetType(String value) {
		typeName = value;
	}


	public static WidgetType fromTypeName(String typeName) {
		WidgetType result = Unknown;
		if (typeName != null) {
			for (WidgetType value: WidgetType.values()) {
				if (value.typeName.equals(typeName)) {
					result = value;
					break;
				}
			}
		}

		return result;
	}

}
