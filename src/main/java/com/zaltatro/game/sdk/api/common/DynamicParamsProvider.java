/*
 * Implemented by the game, so each getter answers with the game's state at the moment the SDK
 * calls it.
 */
package com.zaltatro.game.sdk.api.common;

/**
 * Values the game hands to the SDK when they are needed: role, server, order id and the two
 * extension fields sent with each order.
 */
public interface DynamicParamsProvider {

	public String getRoleName();

	public int getServerId();

	public String createNewOrderId();

	public String getExtension1();

	public String getExtension2();
}
