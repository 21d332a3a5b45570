/*
 * Interface with no methods; PidStreamParser implements it.
 */
package com.obnebex.common.media.player;

public interface StreamParser {
}
