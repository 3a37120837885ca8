package com.zenrevo.welcome.ijkplayer;

/**
 * Told when a player's controls are shown or hidden.
 */
interface ControllerVisibilityListener {
    void show();

    void hide();
}
