/*
 * Alias resolver whose aliases are loaded from the given map.
 */
package com.obnebex.gopro.api.response;

import java.util.HashMap;

public class ParamMap extends AliasResolver {

    public ParamMap(HashMap<String, String> map) {
        addAliases(map);
    }

}
