/*
 * Base for fire-and-forget statistics reports. send() checks connectivity and canSend(), then has
 * the subclass write its fields into the shared params map through fillParams. It then checks that
 * getUrl is not empty and passes this object to KGHttpClient as both the request and the response
 * package. The request side exposes params as a query string or a form body, plus device and SDK
 * headers; the response side receives the reply bytes in setContext and only logs them. No result
 * or error reaches the caller of send; every failure ends in a "Statistics" log line.
 */
package com.zaltatro.game.sdk.request;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.framework.base.LogUtil;
import com.zaltatro.framework.http.KGHttpClient;
import com.zaltatro.framework.http.RequestPackage;
import com.zaltatro.framework.http.ResponsePackage;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

import com.zaltatro.game.sdk.core.GameSdk;
import com.zaltatro.game.sdk.utils.NetworkUtil;
import com.zaltatro.game.sdk.utils.SignUtil;

public abstract class BaseStatRequest implements RequestPackage, ResponsePackage {
    protected Context context;
    /**
     * Rebuilt by every getRequestHeaders call and kept so toString can print it; until that method
     * has run it is null and toString shows no headers.
     */
    private Hashtable<String, String> headers;
    /**
     * One map per instance whose entries are never removed; each send calls fillParams on it
     * again, overwriting keys of the same name.
     */
    private HashMap<String, String> params = new HashMap<String, String>();

    public BaseStatRequest(Context c) {
        context = c;
    }

    public void send() {
        // Connectivity is checked first, so an offline device skips fillParams and with it any
        // signing or device lookups.
        if (!NetworkUtil.isNetworkConnected(context)) {
            logError("network error");
            return;
        }
        if (!canSend()) {
            logError("can't send");
            return;
        }

        // fillParams runs outside the try block, so an exception thrown while filling parameters
        // propagates to the caller of send instead of being logged.
        fillParams(params);

        try {
            // A null or empty URL stops the report after the parameters were filled, and no
            // request is made.
            if (TextUtils.isEmpty(getUrl())) {
                logError("url illegal");
                return;
            }
            KGHttpClient.request(this, this);
            // Logged only when KGHttpClient.request returns normally; any exception from request
            // or getUrl lands in the catch and is logged as "server error".
            LogUtil.d("Statistics", toString());
        } catch (Exception e) {
            logError("server error");
            return;
        }
    }

    /**
     * Subclasses put their report fields here. The map is the same instance on every call, and
     * values that may contain "&" or "=" must already be encoded, because the query string builder
     * does no encoding.
     */
    public abstract void fillParams(HashMap<String, String> holder);

    /**
     * 是否可以发送请求上报
     */
    public boolean canSend() {
        // Returning false in a subclass makes send log "can't send" and return before fillParams.
        return true;
    }

    @Override
    public String getGetRequestParams() {
        if (params != null && params.size() >= 0) {
            // Keys come out in HashMap order, which is unspecified, so the parameter order can
            // differ between reports.
            Set<String> keys = params.keySet();
            StringBuilder builder = new StringBuilder();
            // Worked example: with params {cmd=2} the builder holds "&cmd=2&", the trailing "&" is
            // deleted and "&cmd=2" is returned. With an empty map only "&" is appended and then
            // deleted, giving "".
            builder.append("&");

            for (String k : keys) {
                builder.append(k).append("=").append(params.get(k))
                        .append("&");
            }
            builder.deleteCharAt(builder.length() - 1);
            return builder.toString();
        }
        return "";
    }

    @Override
    public HttpEntity getPostRequestEntity() {
        // Each entry becomes one form field. An empty map returns null instead of an empty body,
        // and so does an UnsupportedEncodingException.
        if (params != null && params.size() > 0) {
            Set<String> keys = params.keySet();
            List<NameValuePair> param = new ArrayList<NameValuePair>();
            for (String k : keys) {
                param.add(new BasicNameValuePair(k, params.get(k)));
            }

            try {
                return new UrlEncodedFormEntity(param);
            } catch (UnsupportedEncodingException e) {
                return null;
            }
        } else {
            return null;
        }

    }

    @Override
    public Hashtable<String, String> getRequestHeaders() {
        // A new table is created on each call. Hashtable throws NullPointerException on a null
        // value, so each SignUtil and GameSdk value used below must be non-null or building the
        // headers fails.
        headers = new Hashtable<String, String>();
        headers.put("KYSDK-imei", SignUtil.getDeviceId(context));
        headers.put("KYSDK-mid",
                SignUtil.getHashedDeviceId(context));
        headers.put("KYSDK-uuid",
                SignUtil.getOrCreateUuid(context));
        headers.put("KYSDK-gameId", "" + GameSdk.getGameId());
        headers.put("KYSDK-gameVerCode",
                "" + SignUtil.getVersionCode(context));
        headers.put("KYSDK-gameVerName",
                SignUtil.getVersionName(context));
        headers.put("KYSDK-channelId", "" + GameSdk.getChannelId());
        int gameType = GameSdk.getGameType();
        headers.put("KYSDK-gametype", gameType + "");
        int ver = GameSdk.getAppType();
        headers.put("KYSDK-sdkVersion", ver + "");
        // KYSDK-plat is always the constant 1, while the game, channel, game type and SDK version
        // headers come from GameSdk.
        headers.put("KYSDK-plat", 1 + "");
        headers.put("KYSDK-model",
                SignUtil.getDeviceModel());
        headers.put(
                "KYSDK-nettype",
                SignUtil.getNetworkTypeCode(context) + "");
        headers.put("KYSDK-spid",
                SignUtil.getCarrierType(context) + "");
        headers.put("KYSDK-resolution",
                SignUtil.getScreenSizeString(context));
        return headers;
    }

    @Override
    public Hashtable<String, Object> getSettings() {
        return null;
    }

    public void logError(String msg) {
        LogUtil.e("Statistics", msg);
    }

    @Override
    public void setContext(byte[] result) {
        // A null reply is treated as a server error; any non-null reply, even an empty array, is
        // logged as a result without checking its content.
        if (result != null) {
            logResult(result);
        } else {
            logError("server error");
        }
    }

    public void logResult(byte[] bytes) {
        // new String(bytes) decodes with the platform default charset; the log line reads, for
        // example, "LaunchStatRequest result:" followed by the decoded text.
        String result = new String(bytes);
        LogUtil.d("Statistics",
                new StringBuilder().append(
                        getClass().getSimpleName())
                        .append(" result:").append(result).toString());
    }

    @Override
    public void getResponseData(Object responseEntity) {
    }

    @Override
    public String toString() {
        // Example without headers: "LaunchStatRequest(params-> &cmd=2。 )". With headers, each
        // entry is appended as "key:value; " and the final space is deleted, so the list ends in
        // ";" just before ")".
        final StringBuilder builder = new StringBuilder();
        builder.append(this.getClass().getSimpleName());
        builder.append("(");
        builder.append("params-> ");
        builder.append(getGetRequestParams());
        builder.append("。 ");
        if (headers != null && headers.size() > 0) {
            Set<String> keySet = headers.keySet();
            builder.append("headers-> ");
            for (String k : keySet) {
                builder.append(k).append(":").append(headers.get(k))
                        .append("; ");
            }
            builder.deleteCharAt(builder.length() - 1);
        }
        builder.append(")");
        return builder.toString();
    }
}
