/*
 * Abstract serializable base for records with a sort order, type, title, summary, creation time,
 * state and flag; TaggedRecord extends it. Only state can be read back through a getter. The other
 * fields are written through setters only.
 */
package com.zaltatro.game.sdk.entity;

import java.io.Serializable;
import java.util.Date;

public abstract class BaseRecord implements Serializable {
	/**
	 * Fixed serialVersionUID: changing it makes instances serialized earlier fail to deserialize.
	 */
	private static final long serialVersionUID = -4840968840672002853L;
	private int sortOrder;
	private int type;
	private String title;
	private String summary;
	private Date createTime;
	private int state;
	private int flag;

	public int getState() {
		return state;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public void setState(int state) {
		this.state = state;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}

}
