/*
 * Receives the id of the voice item now playing, or null when playback stops.
 */
package com.ixvivel.libs.voice;

public interface OnVoicePlayingChangedListener {
    void onVoicePlayingChanged(String itemId);
}
