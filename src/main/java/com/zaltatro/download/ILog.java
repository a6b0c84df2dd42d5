/*
 * Sink that LogEx hands each tag and line to, when one is set.
 */
package com.zaltatro.download;

public interface ILog {
	void d(String tag, String log);
}
