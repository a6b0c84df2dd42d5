/*
 * Base result type with a parse-success flag and an error message that subclasses can override;
 * serialVersionUID fixes its serialized form.
 */
package com.zaltatro.framework.http;

import java.io.Serializable;

/**
 * Base of the parsed results. ok is set once a body has been parsed; it stays false otherwise.
 */
public class HttpResponse implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean ok;

	public boolean isOk() {
		return ok;
	}

	public void setOk(boolean ok) {
		this.ok = ok;
	}

	/** The message to show for a failed result; results that carry one override this. */
	public String getErrorMessage() {
		// The base type carries no message, so callers must handle null.
		return null;
	}
}
