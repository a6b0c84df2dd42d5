/*
 * Four fixed values, each naming a kind of network connection.
 */
package com.zaltatro.download;

public enum NetType {
	WIFI, G3, G2, UNKNOWN
}
