/*
 * Extends GameInfo with one integer rank, which defaults to 0.
 */
package com.zaltatro.game.sdk.entity;

public class ExtraGameInfo extends GameInfo {

	private int rank;

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

}
