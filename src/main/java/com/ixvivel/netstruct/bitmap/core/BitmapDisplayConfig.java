package com.ixvivel.netstruct.bitmap.core;

/**
 * The display settings handed to a Displayer with a loaded bitmap. Nothing reads a setting of it yet.
 */
public class BitmapDisplayConfig {
}
