/*
 * Entry activity for the game; all behaviour comes from gamepadActivity.
 */
package com.jalrorel.game.icerage;

import source.android.gamepadActivity;

public class Main extends gamepadActivity {
}
