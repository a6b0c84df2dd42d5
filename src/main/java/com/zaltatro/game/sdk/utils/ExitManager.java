/*
 * Drives the SDK's ad display: a bottom banner overlay and the ad shown in the exit-confirmation
 * dialog. requestAds fetches the ad list off the main thread and picks one random ad of each type
 * through loadAd. Once an ad's image is available, onAdLoaded marks it ready. For the banner, it
 * also waits the ad's interval, shows the overlay and starts a polling loop. The loop shows the
 * banner while the app is in the foreground and removes it otherwise. The loop stops once the
 * banner is closed or exit is confirmed. showExitDialog uses the popup ad only if its image was
 * ready; otherwise it shows a default image linked to defaultAdUrl.
 */
package com.zaltatro.game.sdk.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;

import com.zaltatro.framework.base.LogUtil;
import com.zaltatro.game.sdk.api.common.OnExitListener;
import com.zaltatro.game.sdk.core.AppDirs;
import com.zaltatro.game.sdk.core.PlatformEventDispatcher;
import com.zaltatro.game.sdk.entity.UserInfo;
import com.zaltatro.game.sdk.api.AdListApi;
import com.zaltatro.game.sdk.api.AdListApi.AdListResult;
import com.zaltatro.game.sdk.request.StatReporter;
import com.zaltatro.game.sdk.ui.activity.GameCenterActivity;
import com.zaltatro.game.sdk.ui.dialog.ExitAdDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ExitManager {

	/**
	 * Target for the default exit-dialog image, used when no popup ad image is ready.
	 */
	private static final String defaultAdUrl = GameCenterActivity.HOME_URL
			+ "&businessid=3";

	private Context context;
	private ImageLoader imageLoader;

	private static ExitManager instance;

	/**
	 * The ads picked by requestAds. In these objects, getNickName holds the image URL, getToken
	 * the click URL, getUserId the reported id and getLevel the banner delay in seconds.
	 */
	private UserInfo normalAd, popupAd;

	/**
	 * Together with bottomAdDismissed, this ends the polling loop in keepShowingBottomAd. Neither
	 * flag is ever reset, so the banner does not come back for this instance.
	 */
	private boolean exitClicked = false;
	// 点击是否关闭了底部广告
	private boolean bottomAdDismissed = false;
	private boolean bottomAdShowing = false;

	/**
	 * Set only once an ad's image is in cache or on disk. The show paths check these flags before
	 * decoding.
	 */
	private boolean bottomAdReady = false, popupAdReady = false;

	// 是否拉取到了广告列表
	private boolean adLoaded = false;

	View bottomAdView;
	WindowManager windowManager;
	WindowManager.LayoutParams layoutParams;

	private ExitManager(Context context) {
		this.context = context;
		imageLoader = new ImageLoader();
	}

	/**
	 * The first caller's context is kept for the life of the singleton. Later contexts are
	 * ignored.
	 */
	public static ExitManager getInstance(Context context) {
		if (instance == null) {
			synchronized (ExitManager.class) {
				if (instance == null) {
					instance = new ExitManager(context);
				}
			}
		}
		return instance;
	}

	private void onAdLoaded(final int adType, final UserInfo ad) {
		if (adType == 1) {// 非全屏广告
			setBottomAdReady(true);
			// getLevel is used as the delay in seconds before the banner first appears. For
			// example, a level of 30 posts the first show 30000 ms later.
			final int interval = ad.getLevel();
			LogUtil.d("dax", "定时广告预加载OK---间隔：" + interval);
			// After the delay, the banner is shown once directly, and the 500 ms foreground poll
			// then keeps it in step with the app's visibility.
			PlatformEventDispatcher.postEventDelayed(new Runnable() {

				@Override
				public void run() {
					showBottomAd(ad);
					keepShowingBottomAd(ad);
				}
			}, interval * 1000);
		} else if (adType == 2) {// 弹窗广告

			LogUtil.d("dax", "弹窗广告预加载OK");
			setPopupAdReady(true);

		}
	}

	// 获取栈顶的Activity的完整类名，检查程序是否在前台运行
	private String getTopActivityClassName(Context context) {
		// Only the first running task is inspected. Returns null when the task list is null or empty.
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// getRunningTasks(1) returns at most the front task, whose top activity decides
		// foreground.
		List<RunningTaskInfo> list = am.getRunningTasks(1);
		if (list != null && !list.isEmpty()) {
			RunningTaskInfo task = list.get(0);
			ComponentName topActivity = task.topActivity;
			return topActivity.getClassName();
		}
		return null;
	}

	private void showBottomAd(UserInfo ad) {

		// Builds fresh layout parameters and a fresh view on every call. removeBottomAd removes
		// only the view from the most recent call.
		layoutParams = new WindowManager.LayoutParams();
		windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		// A system-alert window floats over any activity. It is not focusable and not touch-modal,
		// so touches outside the banner reach the game.
		layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		layoutParams.format = PixelFormat.RGBA_8888;
		layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		layoutParams.x = 0;
		layoutParams.y = 0;
		layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

		int layoutId = ResourceUtils.getLayoutId(context,
				"kg_single_bottom_ad_layout");
		bottomAdView = LayoutInflater.from(context).inflate(layoutId, null);

		int imgId = ResourceUtils.getIdRes(context, "kg_single_bottom_ad_img");
		int closeId = ResourceUtils.getIdRes(context,
				"kg_single_bottom_ad_close_btn");
		ImageView adImageView = (ImageView) bottomAdView.findViewById(imgId);
		ImageView closeButton = (ImageView) bottomAdView.findViewById(closeId);
		// 显示广告
		if (isBottomAdReady() && ad != null) {
			// The image is looked up again by URL. loadAd already put it in cache or on disk, so
			// this normally returns it at once.
			final String adUrl = ad.getNickName();
			String localPath = new StringBuilder(
					String.valueOf(AppDirs.imageDir)).append(
					SignUtil.getFileName(adUrl)).toString();
			Bitmap bitmap = imageLoader.loadImage(context, adUrl, adUrl,
					localPath, null);
			// If the bitmap is not available yet, nothing is added and bottomAdShowing stays
			// false. The poll then retries on its next tick.
			if (bitmap != null) {// 显示广告
				adImageView.setImageBitmap(bitmap);
				adImageView.setOnClickListener(new AdClickListener(ad));
				closeButton.setOnClickListener(new AdClickListener(ad));
				// Both the image and the close button use AdClickListener. That listener tells
				// them apart by view id.
				windowManager.addView(bottomAdView, layoutParams);

				int adId = ad.getUserId();
				StatReporter.reportItem(context, adId, 1, 1);

				// Set only after addView succeeds. The poll reads this flag so it does not add a
				// second overlay.
				bottomAdShowing = true;
			}
		}
	}

	private void removeBottomAd() {
		try {
			if (windowManager != null && bottomAdView != null) {
				windowManager.removeView(bottomAdView);
				bottomAdShowing = false;
			}
		} catch (Exception ignore) {
			// removeView throws if the view is not attached. In that case the banner is treated as
			// not showing.
			bottomAdShowing = false;
		}
	}

	/**
	 * Runs on a TaskRunner thread. The network fetch and the random choice happen there, and
	 * normalAd and popupAd are written from that thread.
	 */
	public void requestAds() {
		TaskRunner.execute(new Runnable() {

			@Override
			public void run() {
				AdListApi api = new AdListApi();
				AdListResult result = api.fetchAdList();
				// If the fetch fails or returns an error, no ad is chosen and the ready flags stay
				// unchanged.
				if (result == null || !result.isOk()) {
					return;
				}
				if (!isAdLoaded()) {
					setAdLoaded(true);
				}
				// 非全屏广告
				ArrayList<UserInfo> bottomAds = result.getAds1();
				// A null or empty list leaves the field null, and no banner is scheduled.
				normalAd = loadAd(bottomAds, 1);
				// 弹窗广告
				ArrayList<UserInfo> popupAds = result.getAds2();
				popupAd = loadAd(popupAds, 2);
			}
		});
	}

	/**
	 * 从给定的广告列表中随机选一个广告，返回
	 * 
	 * @param adType
	 *            广告类型 1-底部广告，2-弹窗广告
	 */
	private UserInfo loadAd(ArrayList<UserInfo> adList, final int adType) {
		if (adList != null && adList.size() > 0) {
			int size = adList.size();
			Random random = new Random();
			// Picks a uniform index in 0..size-1. For example, with 3 ads it picks 0, 1 or 2.
			int index = random.nextInt(size);
			final UserInfo ad = adList.get(index);
			LogUtil.d("dax", "adType->" + adType + "--size-->" + size
					+ "--index-->" + index);
			String adUrl = ad.getNickName();
			// The load key is the URL with the ad type appended, so banner and popup loads of the
			// same URL get separate pending entries. The cache itself is keyed by URL.
			String key = new StringBuilder(String.valueOf(adUrl)).append(
					adType).toString();
			String localPath = new StringBuilder(
					String.valueOf(AppDirs.imageDir)).append(
					SignUtil.getFileName(adUrl)).toString();
			// Returns a bitmap only on a memory-cache hit. Otherwise the load runs in the
			// background, and the callback fires only if a bitmap was decoded.
			Bitmap cached = imageLoader.loadImage(context, key, adUrl,
					localPath, new ImageLoader.LoadCallback() {

						@Override
						public void onLoaded(Bitmap bitmap, String key) {
							if (bitmap != null) {
								onAdLoaded(adType, ad);
							}
						}
					});
			// On a cache hit no load is queued and the callback is never registered, so onAdLoaded
			// is called here instead.
			if (cached != null) {
				onAdLoaded(adType, ad);
			}
			// The chosen ad is returned even when its image is not ready. Readiness is tracked
			// only by the flags.
			return ad;
		}
		return null;
	}

	public void showExitDialog(Activity activity, final OnExitListener listener) {
		final ExitAdDialog dialog = new ExitAdDialog(activity);
		dialog.setCancelText("再玩一会");
		dialog.setOkText("狠心退出");
		dialog.setTitle("要退出游戏了吗？");
		dialog.setTitleGravity(Gravity.CENTER);
		dialog.setCancelable(false);

		// A popup ad whose image never loaded falls back to the default image and URL.
		if (popupAd == null || !isPopupAdReady()) {
			dialog.setAdResource(ResourceUtils.getDrawableId(context,
					"kg_single_ad_dialog_bg_default"));
			dialog.setAdClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (dialog != null)
						dialog.dismiss();
					SignUtil.openInBrowser(ExitManager.this.context,
							defaultAdUrl);
					StatReporter.reportItem(ExitManager.this.context, 0, 9, 2);
				}
			});
		} else {// 广告页
			final String adUrl = popupAd.getNickName();
			String localPath = new StringBuilder(
					String.valueOf(AppDirs.imageDir)).append(
					SignUtil.getFileName(adUrl)).toString();
			// Even when the popup is marked ready, the image can be missing from cache and disk,
			// for example after a soft-reference clear. The next branch covers that case.
			Bitmap bitmap = imageLoader.loadImage(context, adUrl, adUrl,
					localPath, null);
			if (bitmap != null) {
				dialog.setAdBitmap(bitmap);
				dialog.setAdClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (dialog != null)
							dialog.dismiss();

						String url = popupAd.getToken();
						SignUtil.openInBrowser(context, url);

						int adId = popupAd.getUserId();
						StatReporter.reportItem(context, adId, 9, 2);
					}
				});
			} else {
				// Same default image and URL as the first branch.
				dialog.setAdResource(ResourceUtils.getDrawableId(context,
						"kg_single_ad_dialog_bg_default"));
				dialog.setAdClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (dialog != null)
							dialog.dismiss();

						SignUtil.openInBrowser(context, defaultAdUrl);

						StatReporter.reportItem(context, 0, 9, 2);
					}
				});
			}
		}
		// Confirming exit runs the caller's exitGame first, then stops the banner.
		dialog.setOkListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dialog != null)
					dialog.dismiss();
				if (listener != null)
					listener.exitGame();
				// Set after exitGame() returns. This also stops the banner polling loop, and the
				// banner is removed.
				exitClicked = true;
				removeBottomAd();
			}
		});
		dialog.setCancelListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dialog != null)
					dialog.dismiss();
			}
		});
		dialog.show();

		// 上报
		if (popupAd == null || !isPopupAdReady()) {
			// The dialog's display is reported with the popup ad's id, or with 0 when the default
			// image is shown.
			StatReporter.reportItem(context, 0, 1, 2);
		} else {
			int adId = popupAd.getUserId();
			StatReporter.reportItem(context, adId, 1, 2);
		}
	}

	/**
	 * Runs a loop on a TaskRunner thread that posts one UI check every 500 ms. The show and remove
	 * work happens in the posted runnable, not on this thread.
	 */
	protected void keepShowingBottomAd(final UserInfo ad) {
		TaskRunner.execute(new Runnable() {

			@Override
			public void run() {
				if (!isBottomAdReady() || ad == null) {
					return;
				}
				// The loop stops only through bottomAdDismissed or exitClicked. It keeps running
				// while the app is in the background.
				while (!bottomAdDismissed && !exitClicked) {
					try {
						// Each tick either shows the banner again when the app is in front and no
						// banner is showing, or removes it when the app is not in front.
						PlatformEventDispatcher.postEvent(new Runnable() {

							@Override
							public void run() {
								if (isAppInForeground()) {
									if (!bottomAdShowing)
										showBottomAd(ad);
								} else {
									removeBottomAd();
								}
							}
						});
						Thread.sleep(500);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	public void setBottomAdReady(boolean bottomAdReady) {
		this.bottomAdReady = bottomAdReady;
	}

	public void setPopupAdReady(boolean popupAdReady) {
		this.popupAdReady = popupAdReady;
	}

	/**
	 * 判断应用是否在前台
	 * 
	 * @return true-应用在前台，false-用户在Home或者退到了其它程序
	 */
	public boolean isAppInForeground() {
		// The app counts as in the foreground when the top activity's class name starts with this
		// app's package name.
		String packageName = context.getPackageName();
		String topActivity = getTopActivityClassName(context);
		if (packageName != null && topActivity != null
				&& topActivity.startsWith(packageName)) {
			return true;
		}
		return false;
	}

	/**
	 * Handles clicks on both the banner image and its close button. Either click dismisses the
	 * banner for good.
	 */
	class AdClickListener implements OnClickListener {

		UserInfo ad;

		public AdClickListener(UserInfo ad) {
			this.ad = ad;
		}

		@Override
		public void onClick(View v) {
			// Only a click on the image opens the ad link and reports it. A click on the close
			// button just falls through to the removal.
			if (v.getId() == ResourceUtils.getIdRes(context,
					"kg_single_bottom_ad_img")) {// 如果是点击了图片，打开广告链接
				if (ad != null) {
					String url = ad.getToken();
					SignUtil.openInBrowser(context, url);

					// 上报数据
					int adId = ad.getUserId();
					StatReporter.reportItem(context, adId, 9, 1);
				}
			}
			// Setting bottomAdDismissed stops the polling loop, so the banner is not shown again.
			removeBottomAd();
			bottomAdDismissed = true;
		}
	}

	public void setAdLoaded(boolean adLoaded) {
		this.adLoaded = adLoaded;
	}

	public boolean isBottomAdReady() {
		return bottomAdReady;
	}

	public boolean isPopupAdReady() {
		return popupAdReady;
	}

	public boolean isAdLoaded() {
		return adLoaded;
	}

}
