/*
 * BaseRecord subtype that adds a tag string and an integer score; score can be set but has no
 * getter.
 */
package com.zaltatro.game.sdk.entity;

public class TaggedRecord extends BaseRecord {
	private static final long serialVersionUID = 5749154950594222237L;
	private String tag;
	private int score;

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public void setScore(int score) {
		this.score = score;
	}

}
