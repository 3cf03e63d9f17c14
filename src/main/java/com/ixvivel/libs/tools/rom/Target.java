/*
 * ROM types: MIUI, EMUI, FLYME, and OTHER for anything else.
 */
package com.ixvivel.libs.tools.rom;

public enum Target {
	MIUI, EMUI, FLYME, OTHER
}
