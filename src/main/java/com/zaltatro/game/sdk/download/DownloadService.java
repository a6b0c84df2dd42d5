/*
 * Download service that plugs this SDK's config, the table-backed DownloadFileOperator and the log
 * path into BaseDownloadService, with log saving turned off.
 */
package com.zaltatro.game.sdk.download;

import com.zaltatro.download.IConfig;
import com.zaltatro.download.IOperator;
import com.zaltatro.framework.download.BaseDownloadService;
import com.zaltatro.framework.download.DownloadConfig;
import com.zaltatro.game.sdk.core.AppDirs;
import com.zaltatro.game.sdk.core.GameSdk;

public class DownloadService extends BaseDownloadService {
	
	@Override
	protected IConfig createConfig() {
		return new DownloadConfig(this);
	}
	
	@Override
	protected IOperator createOperator() {
		return new DownloadFileOperator(this);
	}
	
	@Override
	protected String getLogFilePath() {
		return AppDirs.logFile;
	}
	
	@Override
	public void onCreate() {
		// Set first so that DownloadTable.getInstance, reached when a DownloadFileOperator is
		// built, finds an application context.
		GameSdk.setAppContext(this.getApplicationContext());
		super.onCreate();
	}

	@Override
	protected boolean needSaveLog() {
		return false;
	}
}
