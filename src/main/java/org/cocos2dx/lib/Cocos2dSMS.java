/*
 * Opens one of two fixed web addresses in another app through an intent, with one method for each
 * address. Both URLs start with http, so the tel: check never matches and both methods always use
 * ACTION_VIEW.
 */
package org.cocos2dx.lib;

import android.content.Intent;
import android.net.Uri;

public class Cocos2dSMS {

	public final static String PROTOCOL_PHONE = "tel:"; // 连接电话服务
	
	public static boolean platformRequest() {
		String url = "http://promo.example/";
	    Uri uri = Uri.parse(url);
	    String action = Intent.ACTION_VIEW;
	    Intent intent = null;
        if (url.startsWith(PROTOCOL_PHONE)) {
            action = Intent.ACTION_DIAL;
        }
        intent = new Intent(action, uri);
        // Cocos2dxActivity.Instance must be set before this call, and startActivity throws
        // ActivityNotFoundException if no installed app handles the intent.
        Cocos2dxActivity.Instance.startActivity(intent);
        return false;
    }
	
	public static boolean platformRequest1() {
		String url = "http://portal.example/";
	    Uri uri = Uri.parse(url);
	    String action = Intent.ACTION_VIEW;
	    Intent intent = null;
        if (url.startsWith(PROTOCOL_PHONE)) {
            action = Intent.ACTION_DIAL;
        }
        intent = new Intent(action, uri);
        Cocos2dxActivity.Instance.startActivity(intent);
        // The result is always false, whether or not an app opened the page.
        return false;
    }
	
	
}
