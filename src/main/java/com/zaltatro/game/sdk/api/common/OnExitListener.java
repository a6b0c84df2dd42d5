/*
 * Single-method callback the game implements to run its own exit steps.
 */
package com.zaltatro.game.sdk.api.common;

/**
 * Called when the player confirms leaving the game.
 */
public interface OnExitListener {

	public void exitGame();
}
