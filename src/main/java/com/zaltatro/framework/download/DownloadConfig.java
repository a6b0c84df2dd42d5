/*
 * Download settings tied to the current network: the network type is read from NetWorkUtil on
 * every call, and block size, carrier and availability checks follow it, while task count, refresh
 * interval, buffer count and the range and block flags are fixed values.
 */
package com.zaltatro.framework.download;

import android.content.Context;

import com.zaltatro.download.DefaultConfig;
import com.zaltatro.download.NetType;
import com.zaltatro.framework.http.KGHttpClient;
import com.zaltatro.framework.utils.NetWorkUtil;

import java.util.Hashtable;

public class DownloadConfig extends DefaultConfig{

    private Context mContext;

    public DownloadConfig(Context context)
    {
        mContext = context;
    }

    private boolean is2GNet()
    {
        return getNetType() == NetType.G2;
    }


    @Override
    public int getBlockSize() {
        // Re-checks the network on each call: 8192 bytes on 2G, 32768 bytes otherwise, unknown
        // networks included.
        return is2GNet()?(1024 * 8):(32*1024);
    }

    @Override
    public int getTaskNum() {
        return 2;
    }

    @Override
    public long getRefreshInterval() {
        return 1000;
    }

    @Override
    public boolean is2GNeedToForceBlock() {
        return false;
    }

    @Override
    public boolean isRange() {
        return true;
    }

    @Override
    public boolean isBlock() {
        return false;
    }

    @Override
    public int getBufferBlockNum() {
        return 800;
    }

    @Override
    public NetType getNetType() {
        String net = NetWorkUtil.getNetworkType(mContext);

        // Any other string, including null, maps to UNKNOWN, since each comparison is made on the
        // constant.
        if("wifi".equals(net))
        {
            return NetType.WIFI;
        }
        else if("3G".equals(net))
        {
            return NetType.G3;
        }
        else if("2G".equals(net))
        {
            return NetType.G2;
        }
        else
        {
            return NetType.UNKNOWN;
        }
    }

    @Override
    public boolean isCmwap() {

        return NetWorkUtil.isCmwap(mContext);
    }

    @Override
    public boolean isNetworkAvalid() {

        return NetWorkUtil.isNetworkAvailable(mContext);
    }

    @Override
    public Hashtable<String, String> getRequestHeaders() {

        Hashtable<String, String> tables = new Hashtable<String, String>();


        // String.valueOf turns a null user agent into the text "null"; a fresh table is built on
        // each call with User-Agent as its only header.
        StringBuilder useragent = new StringBuilder(String.valueOf(KGHttpClient
                .getUserAgent()));
        useragent.append("/downloader_");
        useragent.append("14.07.17");

        tables.put("User-Agent", useragent.toString());
        return tables;
    }
}
