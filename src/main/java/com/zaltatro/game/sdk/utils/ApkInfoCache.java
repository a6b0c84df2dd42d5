/*
 * Queues APK installs onto a dedicated worker thread and keeps track of which packages are in
 * progress. A caller runs init once. After that, installPackage or installApk reads the archive on
 * the calling thread, marks its package as installing and posts a message. InstallHandler picks
 * the message up on the worker looper and runs the private installApk, which tries a silent
 * install on a further thread when root is available and otherwise opens the normal installer. The
 * installing set, recorded paths, worker thread and handler are static and shared by every caller,
 * and the optional listener hears start, success and failure only on the silent path.
 */
package com.zaltatro.game.sdk.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.zaltatro.framework.utils.ShellUtils;

import java.util.HashSet;
import java.util.Hashtable;

/**
 * 安装辅助类
 *
 */
@SuppressLint("HandlerLeak")
public class ApkInfoCache {

    private static ApkInfoCache instance;

    private static Context appContext;
    private static PackageManager packageManager;

    /**
     * Package names that are queued or being installed. A name is added before the message is
     * posted and removed once the install finishes or is handed to the normal installer, which is
     * what lets isInstalling refuse a duplicate request.
     */
    private static HashSet<String> installingPackages;

    /**
     * Packs an install state into an Intent under the keys state, packageName, versionCode and
     * filePath; sending it is left to the caller.
     */
    public static Intent createInstallStateIntent(String action, int state,
                                              String packageName, int versionCode, String filePath) {
        Intent intent = new Intent(action);
        intent.putExtra("state", state);
        intent.putExtra("packageName", packageName);
        intent.putExtra("versionCode", versionCode);
        intent.putExtra("filePath", filePath);
        return intent;
    }

    public static ApkInfoCache getInstance() {
        if (instance == null) {
            instance = new ApkInfoCache();
        }
        return instance;
    }

    /**
     * Maps package name to archive path for every install handed to the normal system installer;
     * the silent path does not add to it.
     */
    private static Hashtable<String, String> installedPaths;

    /**
     * Caches only a positive root check. A false result is checked again through ShellUtils on the
     * next install, so only a true answer stops repeated checks.
     */
    private static boolean rootChecked = false;

    /**
     * Message codes that InstallHandler switches on; as constant final fields they can serve as
     * case labels.
     */
    private final int installMessageWhat = 32;
    private final int notifyMessageWhat = 33;

    /**
     * Runs on the worker looper. The silent path gets its own thread, so handleMessage returns at
     * once and later queued installs are not held up while the root install runs. Every branch
     * clears the package from installingPackages when it ends.
     */
    private void installApk(final String filePath, final String packageName, final int versionCode) {
        // A package equal to this app's own goes straight to the normal installer. Any other name,
        // including the empty string the handler substitutes for a missing one, may try the root
        // path.
        if (!appContext.getPackageName().equals(packageName)) {
            if (!rootChecked) {
                rootChecked = ShellUtils.checkRootPermission();
            }
            if (rootChecked) {
                Thread thread = new Thread(new Runnable() {

                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onInstallStart(filePath, packageName, versionCode);
                        }
                        // 静默安装
                        int installResult = ApkInstaller.silentInstall(appContext, filePath);

                        // Any result other than 1 falls back to the normal installer; no failure
                        // callback fires then, and the path is recorded instead.
                        if (installResult!=1) {
                            // 静默安装失败，改为普通安装
                            ApkInstaller.install(appContext, filePath);
                            installingPackages.remove(packageName);
                            installedPaths.put(packageName, filePath);
                        } else {
                            // Reached only when silentInstall returned 1, so onInstallSuccess is
                            // the callback that fires.
                            installingPackages.remove(packageName);
                            if (listener != null) {
                                if (installResult == 1 || installResult == 0) {
                                    listener.onInstallSuccess(filePath, packageName, versionCode);
                                } else {
                                    listener.onInstallFail(filePath, packageName, versionCode, installResult);
                                }
                            }
                        }
                    }
                });
                thread.start();
            } else {
                // Without root the normal installer is opened and the package is cleared from the
                // in-progress set right away, so a second request for it is accepted again.
                ApkInstaller.install(appContext, filePath);
                installingPackages.remove(packageName);
                installedPaths.put(packageName, filePath);
            }
        } else {
            ApkInstaller.install(appContext, filePath);
            installingPackages.remove(packageName);
            installedPaths.put(packageName, filePath);
        }
    }

    /**
     * Handles messages on workerThread's looper, so installApk(String, String, int) runs off the
     * thread that posted the request.
     */
    final class InstallHandler extends Handler {
        InstallHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            Bundle data;
            switch (what) {
                case installMessageWhat:
                    data = msg.getData();
                    String filePath = data.getString("filePath");
                    String packageName = data.getString("packageName");
                    int versionCode = data.getInt("versionCode");
                    // A null or empty package name becomes the empty string before installApk sees
                    // it.
                    if (TextUtils.isEmpty(packageName)) {
                        installApk(filePath, "", versionCode);
                    } else {
                        installApk(filePath, packageName, versionCode);
                    }
                    break;
                case notifyMessageWhat:
                    data = msg.getData();
                    String installedPath = data.getString("filePath");
                    String installedPackage = data.getString("apkFileName");
                    break;
                default:
                    break;
            }
        }
    }

    private static HandlerThread workerThread;
    private static InstallHandler handler;

    private ApkInfoCache() {

    }

    /**
     * Must run before any install call, because the package manager, both collections, the worker
     * thread and its handler are created only here. Calling it again replaces them, dropping any
     * in-progress records and starting a second worker thread.
     */
    public void init(Context context) {
        appContext = context;
        packageManager = appContext.getPackageManager();
        installingPackages = new HashSet<String>();
        installedPaths = new Hashtable<String, String>();
        workerThread = new HandlerThread("InstallHelper " + this.getClass().getSimpleName());
        workerThread.start();
        handler = new InstallHandler(workerThread.getLooper());
    }


    /**
     * 安装监听
     */
    public interface InstallStateListener {

        /**
         * 开始安装
         *
         * @param filePath
         * @param packageName
         * @param versionCode
         */
        void onInstallStart(String filePath, String packageName, int versionCode);

        /**
         * 安装失败
         *
         * @param filePath
         * @param packageName
         * @param versionCode
         * @param installResult
         */
        void onInstallFail(String filePath, String packageName, int versionCode, int installResult);

        /**
         * 安装成功
         *
         * @param filePath
         * @param packageName
         * @param versionCode
         */
        void onInstallSuccess(String filePath, String packageName, int versionCode);
    }

    /**
     * Read from the silent-install thread; while it is null, callbacks are skipped.
     */
    private InstallStateListener listener;

    /**
     * 设置安装监听
     *
     * @param installListener
     */
    public void setInstallStateListener(InstallStateListener installListener) {
        listener = installListener;
    }

    /**
     * 安装文件
     *
     * @param filePath
     */
    public void installPackage(String filePath) {
        // Paths ending in .gpk, in any letter case, are ignored here. Everything else must still
        // pass installApk's .apk check, so a .zip file gets through this test and is then rejected
        // there.
        if (!TextUtils.isEmpty(filePath) && FileUtil.isFile(filePath)) {
            if (!filePath.toLowerCase().endsWith(".gpk")) {
                installApk(filePath);
            }
        }
    }

    /**
     * Parses the archive on the calling thread with getPackageArchiveInfo; a null result means it
     * could not be read, and only a toast is shown. A package already in installingPackages is
     * refused with a toast. Otherwise it is marked before the message is posted, so a repeat call
     * in the meantime is refused too.
     */
    public void installApk(String filePath) {
        if (!TextUtils.isEmpty(filePath) && filePath.toLowerCase().endsWith(".apk") && FileUtil.isFile(filePath)) {
            PackageInfo packageArchiveInfo = packageManager.getPackageArchiveInfo(filePath, 0);

            if (packageArchiveInfo == null) {
                ToastUtils.show("安装包已损坏");
            } else {
                String packageName = packageArchiveInfo.packageName;
                int versionCode = packageArchiveInfo.versionCode;
                if (isInstalling(packageName)) {
                    ToastUtils.show("正在安装，请稍候..");
                    return;
                }
                installingPackages.add(packageName);
                Message msg = handler.obtainMessage();
                msg.what = installMessageWhat;
                Bundle data = new Bundle();
                data.putString("filePath", filePath);
                data.putString("packageName", packageName);
                data.putInt("versionCode", versionCode);
                msg.setData(data);
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * 获取安装状态 安装中返回true 未安装返回false
     *
     * @param packageName
     * @return
     */
    public boolean isInstalling(String packageName) {
        // True only between the request being posted and the worker clearing it; a package still
        // open in the normal installer already counts as finished.
        return installingPackages.contains(packageName);
    }
}
