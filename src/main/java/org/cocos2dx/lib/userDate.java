/*
 * Holds one shared static boolean, firstPay, initially false.
 */
package org.cocos2dx.lib;

public class userDate { 
	public static boolean firstPay = false;  //是第一次支付
}
