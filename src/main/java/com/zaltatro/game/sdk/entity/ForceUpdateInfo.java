/*
 * Carries an app update description and lets Android pass it between components inside a Parcel.
 * writeToParcel writes the fields in a fixed order, and CREATOR's readFromParcel reads them back
 * in that same order into a new instance. Because of this, the two lists must always change
 * together. The forced flag travels as a single byte.
 */
package com.zaltatro.game.sdk.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class ForceUpdateInfo implements Parcelable {
	private int versionCode;
	private String downloadUrl;
	private String updateContent;
	private String bannerTitle;
	private String bannerUrl;
	private boolean forced;
	private String appName;
	private String packageName;
	private long fileSize;
	private String linkUrl;

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public void setForced(boolean forced) {
		this.forced = forced;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setUpdateContent(String updateContent) {
		this.updateContent = updateContent;
	}

	public String getUpdateContent() {
		return updateContent;
	}

	public void setBannerTitle(String bannerTitle) {
		this.bannerTitle = bannerTitle;
	}

	public String getBannerTitle() {
		return bannerTitle;
	}

	public void setBannerUrl(String bannerUrl) {
		this.bannerUrl = bannerUrl;
	}

	public String getBannerUrl() {
		return bannerUrl;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public boolean isForced() {
		return forced;
	}

	public String getAppName() {
		return appName;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

	public String getPackageName() {
		return packageName;
	}

	public long getFileSize() {
		return fileSize;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flag) {
		parcel.writeInt(versionCode);
		parcel.writeString(downloadUrl);
		parcel.writeString(updateContent);
		parcel.writeString(bannerTitle);
		parcel.writeString(bannerUrl);
		// forced is written as 1 or 0, and readFromParcel maps only 1 back to true.
		parcel.writeByte((byte) (forced ? 1 : 0));
		parcel.writeString(appName);
		parcel.writeString(packageName);
		parcel.writeLong(fileSize);
		parcel.writeString(linkUrl);
	}

	/**
	 * 0 declares that the parcel holds no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Android finds this public static field by the name CREATOR to rebuild instances, so its name
	 * and modifiers must stay as they are.
	 */
	public static final Parcelable.Creator<ForceUpdateInfo> CREATOR = new Parcelable.Creator<ForceUpdateInfo>() {

		@Override
		public ForceUpdateInfo createFromParcel(Parcel parcel) {
			return readFromParcel(parcel);
		}

		@Override
		public ForceUpdateInfo[] newArray(int size) {
			return createArray(size);
		}

		// Assigns the private fields directly, without the setters. Each read must match the type
		// and position of its write; for example, swapping appName and packageName in only one of
		// the two methods would silently exchange their values.
		private ForceUpdateInfo readFromParcel(Parcel parcel) {
			ForceUpdateInfo info = new ForceUpdateInfo();
			info.versionCode = parcel.readInt();
			info.downloadUrl = parcel.readString();
			info.updateContent = parcel.readString();
			info.bannerTitle = parcel.readString();
			info.bannerUrl = parcel.readString();
			info.forced = parcel.readByte() == 1 ? true : false;
			info.appName = parcel.readString();
			info.packageName = parcel.readString();
			info.fileSize = parcel.readLong();
			info.linkUrl = parcel.readString();
			return info;
		}

		private ForceUpdateInfo[] createArray(int size) {
			// The new array is filled with nulls.
			return new ForceUpdateInfo[size];
		}
	};

}
