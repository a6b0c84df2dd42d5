/*
 * Generic listener for table changes, typed by the entity the table holds.
 */
package com.zaltatro.framework.db;

/**
 * Told of each change to a table: changeType 16 insert (with the entity), 17 update and
 * 18 delete (entity null).
 */
public interface IContentObserver<T> {

	void onChange(T entity, int changeType);
}
