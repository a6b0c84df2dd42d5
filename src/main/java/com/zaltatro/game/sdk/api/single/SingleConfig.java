/*
 * Config subclass that only fixes the game type; all other settings come from BaseSDKConfig.
 */
package com.zaltatro.game.sdk.api.single;

import com.zaltatro.game.sdk.api.common.BaseSDKConfig;

/**
 * The configuration of a single-player game (game type 1).
 */
public class SingleConfig extends BaseSDKConfig {

	public SingleConfig() {
		setGameType(GAME_TYPE_SINGLE);
	}
}
