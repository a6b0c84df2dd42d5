/*
 * Drives a mandatory update dialog sized from the screen width. It shows the update text and a
 * banner, starts the download of the update package, and mirrors that download's progress until
 * the package can be installed. Download events reach progressListener, which forwards only those
 * for updateInfo's URL to downloadHandler, and the handler updates the views. restoreDownloadState
 * and the progress path both switch the action button to the install label. onClick reads that
 * label to choose between starting a download and handing the stored file to
 * checkDownloadFileStatus.
 */
package com.zaltatro.game.sdk.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaltatro.download.DownloadFile;
import com.zaltatro.download.IProgressListener;
import com.zaltatro.framework.base.LogUtil;
import com.zaltatro.game.sdk.base.BaseSDKWorkerFragmentActivity;
import com.zaltatro.game.sdk.core.AppDirs;
import com.zaltatro.game.sdk.core.GameSdk;
import com.zaltatro.game.sdk.download.DownloadServiceClient;
import com.zaltatro.game.sdk.download.DownloadTable;
import com.zaltatro.game.sdk.entity.ChargeOrder;
import com.zaltatro.game.sdk.entity.ForceUpdateInfo;
import com.zaltatro.game.sdk.request.StatReporter;
import com.zaltatro.game.sdk.utils.DownloadBroadcasts;
import com.zaltatro.game.sdk.utils.FileUtil;
import com.zaltatro.game.sdk.utils.ImageLoader;
import com.zaltatro.game.sdk.utils.ResourceUtils;
import com.zaltatro.game.sdk.utils.SignUtil;
import com.zaltatro.game.sdk.utils.SignUtil2;

/**
 * Update screen that the back key cannot close. It follows the download whose URL is
 * updateInfo.getDownloadUrl() and shows either progress or the content panel with an action
 * button.
 */
public class ForceUpdateActivity extends BaseSDKWorkerFragmentActivity implements
		View.OnClickListener, ImageLoader.LoadCallback {

	private final String tag = getClass().getSimpleName();

	private Context context;
	/**
	 * Read from the checkUpdateInfo intent extra. Most methods dereference it without a check, so
	 * the screen relies on that extra being present.
	 */
	private ForceUpdateInfo updateInfo;

	private View rootView;
	private ImageView bannerImage;
	private View downloadingLayout;
	private View updateContentLayout;

	private TextView updateContentText;
	private TextView updateNowButton;
	private TextView appNameText;
	private TextView downloadedNumText;
	private TextView downloadSpeedText;
	private TextView downloadPercentText;
	private TextView leftTimeText;
	private ProgressBar progressBar;

	protected ImageLoader imageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setBackgroundDrawableResource(
				ResourceUtils.getColorRes(this, "kg_common_translucence_lighter"));
		this.context = this;
		this.setContentView(ResourceUtils.getLayoutRes(this,
				"kg_activity_force_update"));
		updateInfo = getIntent().getParcelableExtra("checkUpdateInfo");
		initViews();
		imageLoader = new ImageLoader();
		// Paired with removeListener in onDestroy, so download events stop reaching this screen
		// once it is destroyed.
		DownloadServiceClient.addListener(progressListener);

		loadBanner();
		// Runs after initViews because it may overwrite the label and text set there.
		restoreDownloadState();
	}

	/**
	 * Estimates the remaining time. The bytes left are converted to KB, divided by the current
	 * speed and scaled to milliseconds. For example, 1,048,576 bytes left at speed 256 gives 1024
	 * / 256 = 4, so 4000 is formatted. A speed of 0 returns an empty string instead of dividing by
	 * zero.
	 */
	private String formatLeftTime(DownloadFile dFile) {
		int speed = dFile.getStatis().getCurrentSpeed();
		long leftTime = (dFile.getFileSize() - dFile.getHaveRead()) / 1024L;
		return speed == 0 ? "" : SignUtil
				.formatDuration(leftTime / speed * 1000);

	}

	@SuppressWarnings("deprecation")
	private void initViews() {

		downloadingLayout = findViewById(ResourceUtils.getIdRes(context,
				"kg_layout_downloading"));
		updateContentLayout = findViewById(ResourceUtils.getIdRes(context,
				"kg_layout_update_content"));
		rootView = findViewById(ResourceUtils.getIdRes(context,
				"kg_layout_rootview"));

		// The dialog width is half the screen width in landscape and 80% otherwise. A
		// 1080-pixel-wide portrait screen therefore gives 864.
		int[] displayMetrics = SignUtil.getScreenSize(this);
		int width;
		if (GameSdk.getActivityOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			width = 1 * displayMetrics[0] / 2;
		} else {
			width = 8 * displayMetrics[0] / 10;
		}
		ViewGroup.LayoutParams layoutParams = rootView.getLayoutParams();
		layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		layoutParams.width = width;
		rootView.setLayoutParams(layoutParams);

		bannerImage = (ImageView) findViewById(ResourceUtils.getIdRes(context,
				"kg_iv_banner"));
		bannerImage.setOnClickListener(this);
		layoutParams = bannerImage.getLayoutParams();
		// The banner is slightly narrower than the dialog and keeps a 52:16 ratio. If the 10 dp
		// margin is 20 px, 864 gives a width of 844 and a height of 844 * 16 / 52 = 259 after
		// integer division.
		layoutParams.width = width - SignUtil.dpToPx(this, 10.0F);
		layoutParams.height = layoutParams.width * 16 / 52;
		bannerImage.setLayoutParams(layoutParams);
		updateContentText = (TextView) findViewById(ResourceUtils
				.getIdRes(context, "kg_tv_update_content"));
		updateNowButton = (TextView) findViewById(ResourceUtils.getIdRes(
				context, "kg_tv_update_now"));
		// This label encodes the download state. onClick treats any text other than the install
		// label as a request to start the download.
		updateNowButton.setText("立即更新");
		appNameText = (TextView) findViewById(ResourceUtils.getIdRes(context,
				"kg_tv_app_name"));
		downloadedNumText = (TextView) findViewById(ResourceUtils.getIdRes(
				context, "kg_tv_downloaded_num"));
		downloadSpeedText = (TextView) findViewById(ResourceUtils.getIdRes(
				context, "kg_tv_download_speed"));
		downloadPercentText = (TextView) findViewById(ResourceUtils.getIdRes(
				context, "kg_tv_download_percent"));
		leftTimeText = (TextView) findViewById(ResourceUtils.getIdRes(context,
				"kg_tv_download_left_time"));
		progressBar = (ProgressBar) findViewById(ResourceUtils.getIdRes(
				context, "kg_progressbar"));
		updateNowButton.setOnClickListener(this);

		updateContentText.setText(updateInfo.getUpdateContent() + "");
		appNameText.setText(updateInfo.getBannerTitle() + "");
	}

	/**
	 * Drops events for other files by comparing each file's resource URL with updateInfo's
	 * download URL. Matching events go to downloadHandler with what 1 for progress and 2 for
	 * errors, carrying the code in arg1.
	 */
	private IProgressListener progressListener = new IProgressListener() {
		@Override
		public void onProgressChanged(DownloadFile dFile, int progress) {
			if (updateInfo.getDownloadUrl().equals(dFile.getResUrl())) {
				Message msg = downloadHandler.obtainMessage();
				msg.what = 1;
				msg.obj = dFile;
				msg.arg1 = progress;
				downloadHandler.sendMessage(msg);
			}

		}

		@Override
		public void onError(DownloadFile dFile, int status) {
			if (updateInfo.getDownloadUrl().equals(dFile.getResUrl())) {
				Message msg = downloadHandler.obtainMessage();
				msg.what = 2;
				msg.obj = dFile;
				msg.arg1 = status;
				downloadHandler.sendMessage(msg);
			}
		}
	};

	/**
	 * Created without an explicit Looper, so it uses the looper of the thread that constructs the
	 * activity, the main thread. That lets it touch views.
	 */
	private Handler downloadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Messages whose obj is not a DownloadFile are ignored.
			if (msg.obj != null && msg.obj instanceof DownloadFile) {
				DownloadFile dFile = (DownloadFile) msg.obj;
				switch (msg.what) {
				case 1:
					int progress = msg.arg1;
					updateDownloadProgress(dFile, progress);
					break;
				case 2:
					int status = msg.arg1;
					onDownloadError(dFile, status);
				}
			}
		};
	};

	/**
	 * Acts on the code passed as progress. Code 3 refreshes the downloading panel with size,
	 * remaining time, percent and speed. Code 5 switches to the install state and calls
	 * checkDownloadFileStatus with the file key. Other codes, and files still in the waiting
	 * queue, change nothing. Any exception is printed and the views stay as they were.
	 */
	private void updateDownloadProgress(DownloadFile downloadFile, int progress) {
		try {
			LogUtil.d(tag, "onProgressChanged()--->" + progress);
			if (downloadFile == null) {
				return;
			}
			if (progress == 3) {
				downloadingLayout.setVisibility(View.VISIBLE);
				updateContentLayout.setVisibility(View.GONE);
				downloadedNumText
						.setText(SignUtil.formatFileSize(downloadFile
								.getHaveRead())
								+ "/"
								+ SignUtil.formatFileSize(downloadFile
										.getFileSize()));
				// The remaining-time text is replaced only while the speed is nonzero, so a
				// stalled download keeps its last estimate.
				if (!TextUtils.isEmpty(formatLeftTime(downloadFile))) {
					leftTimeText.setText("-" + formatLeftTime(downloadFile));
				}
				downloadPercentText.setText(DownloadBroadcasts
						.getProgress(downloadFile) + "%");
				downloadSpeedText.setText(downloadFile.getStatis()
						.getCurrentSpeed() + "KB/S");
				progressBar.setProgress(DownloadBroadcasts
						.getProgress(downloadFile));
			} else if (DownloadServiceClient.isInWaitingQueue(downloadFile
					.getKey())) {
			} else if (progress == 4) {
			} else if (progress == 5) {
				downloadingLayout.setVisibility(View.GONE);
				updateContentLayout.setVisibility(View.VISIBLE);
				// With the install label set here, the next tap on the button goes to
				// checkDownloadFileStatus instead of starting a new download.
				updateNowButton.setText("安装游戏");
				updateContentText.setText("主人，你已下载安装包，安装游戏不消耗任何流量啊~~");
				SignUtil.checkDownloadFileStatus(this, downloadFile.getKey());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void loadBanner() {
		String bannerUrl = updateInfo.getBannerUrl();
		// The tag is set on the ImageView so onLoaded can find the view by it. The loader
		// must call back with the same string.
		String tag = bannerUrl + "-" + updateInfo.getVersionCode();
		String localPath = AppDirs.imageDir + SignUtil.getFileName(bannerUrl);
		bannerImage.setTag(tag);
		// A null return keeps the default drawable until onLoaded delivers the bitmap. The
		// shown event is reported on whichever path sets the bitmap.
		Bitmap bitmap = imageLoader.loadImage(this, tag, bannerUrl, localPath, this);
		if (bitmap == null) {
			bannerImage.setImageResource(ResourceUtils.getDrawableRes(this,
					"kg_force_update_banner_default"));
		} else {
			bannerImage.setImageBitmap(bitmap);
			// report that the banner was shown
			StatReporter.reportPayment(this, 18);
		}
		// The fade-in runs whether the default drawable or an immediately returned bitmap is
		// shown.
		SignUtil.fadeIn(this, bannerImage, 300L);
	}

	/**
	 * Finds the target view by the tag set in loadBanner, so a bitmap whose tag matches no view in
	 * this window is dropped. A null bitmap leaves the default drawable in place.
	 */
	@Override
	public void onLoaded(Bitmap bitmap, String tag) {
		Window window = getWindow();
		View view = window.getDecorView().findViewWithTag(tag);
		if (view != null && view instanceof ImageView) {
			ImageView imageView = (ImageView) view;
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
				SignUtil.fadeIn(this, view, 300L);
				// report that the banner was shown
				StatReporter.reportPayment(this, 18);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// 在此屏蔽
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		DownloadServiceClient.removeListener(progressListener);
	}

	/**
	 * On an error the downloading panel closes and the content panel returns with whatever button
	 * label it had, so a tap can start the download again.
	 */
	private void onDownloadError(DownloadFile downloadFile, int status) {
		LogUtil.d(tag, "onError()--->" + status);
		if (downloadFile == null) {
			return;
		}
		downloadFile.getKey();
		downloadingLayout.setVisibility(View.GONE);
		updateContentLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Rebuilds the screen from an earlier download record. A record whose file no longer exists is
	 * deleted from both the table and the service cache. An existing file is offered for install
	 * only when its path lacks the .temp suffix and the package manager can read it as an archive.
	 */
	private void restoreDownloadState() {
		// onClick builds the same key from updateInfo.getDownloadUrl(), so both must sign it the
		// same way.
		String key = SignUtil2.md5Hex(updateInfo.getDownloadUrl());
		DownloadFile file = DownloadTable.getInstance().findByKey(key);
		if (file != null) {
			String filePath = file.getFilePath();
			if (!FileUtil.fileExists(filePath)) {
				DownloadTable.getInstance().deleteByKey(key);
				DownloadServiceClient.removeDownloadFileFromCache(key);
				return;
			}

			// A path ending in .temp is never offered for install and keeps the default download
			// label.
			boolean isTemp = filePath.endsWith(".temp");
			if (!isTemp
					&& context.getPackageManager().getPackageArchiveInfo(
							filePath, 0) != null) {
				downloadingLayout.setVisibility(View.GONE);
				updateContentLayout.setVisibility(View.VISIBLE);
				updateContentText.setText("主人，你已下载安装包，安装游戏不消耗任何流量啊~~");
				updateNowButton.setText("安装游戏");
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v == updateNowButton) {
			if (updateInfo != null) {
				// The button text decides the action. Anything but the install label starts a
				// download; the install label hands the file stored under the URL's key to
				// checkDownloadFileStatus.
				if (!"安装游戏".equals(updateNowButton.getText())) {
					String key = SignUtil2.md5Hex(updateInfo.getDownloadUrl());
					// The download parameters travel in a ChargeOrder: the key in remark, file
					// size in createTime, URL in channel, app name in orderId, package name in
					// productName and version code in amount.
					ChargeOrder order = new ChargeOrder();
					order.setRemark(key);
					order.setCreateTime(updateInfo.getFileSize());
					order.setChannel(updateInfo.getDownloadUrl());
					order.setOrderId(updateInfo.getAppName());
					order.setProductName(updateInfo.getPackageName());
					order.setAmount(updateInfo.getVersionCode());
					DownloadBroadcasts.startDownload(
							DownloadBroadcasts.createParamsWrapper(order), null);
				} else {
					String key = SignUtil2.md5Hex(updateInfo.getDownloadUrl());
					SignUtil.checkDownloadFileStatus(this, key);
				}
			}
		} else if (v == bannerImage) {
			// A banner tap opens the link URL through a VIEW intent with uuid and uid parameters
			// appended, then reports event 17. An empty link does nothing.
			String url = updateInfo.getLinkUrl();
			if (!TextUtils.isEmpty(url)) {
				url += "&uuid=" + SignUtil.getOrCreateUuid(this);
				url += "&uid=" + SignUtil.getOrCreateUuid(this);
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				Uri content_url = Uri.parse(url);
				intent.setData(content_url);
				startActivity(intent);
				// report the banner click
				StatReporter.reportPayment(this, 17);
			}
		}
	}
}
