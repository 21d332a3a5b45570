/*
 * Maps lookup keys to replacement keys through a primary table and a fallback table. A key that no
 * table holds comes back unchanged. Tables are filled by merging in whole maps, so a later entry
 * for the same key overwrites the earlier one.
 */
package com.obnebex.gopro.api.response;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

public class AliasResolver {
	// Primary aliases
	private final ConcurrentHashMap<String, String> aliases = new ConcurrentHashMap<String, String>();

	// Fallbacks used when no primary alias exists
	private final ConcurrentHashMap<String, String> fallbackAliases = new ConcurrentHashMap<String, String>();

	public String resolveAlias(String lookup) {
		if (aliases.containsKey(lookup)) {
			return aliases.get(lookup);
		}

		return lookup;
	}

	public void addAliases(HashMap<String, String> table) {
		aliases.putAll(table);
	}

	public String resolveFallback(String lookup) {
		if (fallbackAliases.containsKey(lookup)) {
			return fallbackAliases.get(lookup);
		}

		return lookup;
	}

	public void addFallbacks(HashMap<String, String> table) {
		fallbackAliases.putAll(table);
	}

	/**
	 * Primary wins: a key present in both tables resolves through aliases.
	 */
	public String resolveAny(String lookup) {
		if (aliases.containsKey(lookup)) {
			return aliases.get(lookup);
		}

		if (fallbackAliases.containsKey(lookup)) {
			return fallbackAliases.get(lookup);
		}

		return lookup;
	}
}
