/*
 * Extends GameInfo with an integer rank and a label string, both plain getter and setter pairs
 * with no checks.
 */
package com.zaltatro.game.sdk.entity;

public class RankItem extends GameInfo {

	private static final long serialVersionUID = -4810381363465351204L;
	private int rank;
	private String label;

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}
}
