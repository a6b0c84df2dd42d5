/*
 * Hands a URL to Android as an intent so another app opens it, with the dialer chosen for tel:
 * URLs.
 */
package org.cocos2dx.lib;

import android.content.Intent;
import android.net.Uri;

public class Cocos2dHttp {

	public final static String PROTOCOL_PHONE = "tel:"; // 连接电话服务
	
	public static boolean platformRequest(String url) {
	    Uri uri = Uri.parse(url);
	    String action = Intent.ACTION_VIEW;
	    Intent intent = null;
        // A tel: prefix switches to ACTION_DIAL, which shows the number in the dialer without
        // placing the call.
        if (url.startsWith(PROTOCOL_PHONE)) {
            action = Intent.ACTION_DIAL;
        }
        intent = new Intent(action, uri);
        Cocos2dxActivity.Instance.startActivity(intent);
        return false;
    }
}
