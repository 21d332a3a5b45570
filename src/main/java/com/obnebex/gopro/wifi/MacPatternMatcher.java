/*
 * Reports whether a string fully matches at least one pattern in a list, stopping at the first
 * match; an empty list matches nothing.
 */
package com.obnebex.gopro.wifi;

import java.util.List;
import java.util.regex.Pattern;

class MacPatternMatcher {

	private List<Pattern> patterns;

	MacPatternMatcher(List<Pattern> patterns) {
		this.patterns = patterns;		
	}
	
	public boolean matchesAny(String mac) {
		boolean matches = false;
		for (Pattern pattern : patterns) {
			if (pattern.matcher(mac).matches()) {
				matches = true;
				break;
			}			
		}
		return matches;
	}
}
