package com.zaltatro.framework.base;

import java.io.Serializable;

/**
 * Marker for data entities; Serializable so they can travel in an Intent.
 */
public interface IEntity extends Serializable {
}
