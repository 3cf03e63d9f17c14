/*
 * Callbacks for play/pause, full-screen, back and error button clicks.
 */
package com.ixvivel.libs.jkyplayer;

public interface ButtonInterface {
    void onPlayOrPauseClicked();

    void onFullScreenClicked();

    void onBackClicked();

    public void onErrorClicked();
}
