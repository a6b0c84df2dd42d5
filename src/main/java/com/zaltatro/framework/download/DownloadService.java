/*
 * Runs the download service using DownloadConfig for its configuration and DownloadInfoSaver for
 * database-backed storage, with log saving switched off.
 */
package com.zaltatro.framework.download;

import com.zaltatro.download.IConfig;
import com.zaltatro.download.IOperator;

public class DownloadService extends BaseDownloadService {
    @Override
    protected IConfig createConfig() {
        return new DownloadConfig(this);
    }

    @Override
    protected IOperator createOperator() {
        return new DownloadInfoSaver(this);
    }

    @Override
    protected String getLogFilePath() {
        return null;
    }

    @Override
    protected boolean needSaveLog() {
        return false;
    }
}
