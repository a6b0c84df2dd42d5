package com.zaltatro.game.sdk.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * writeToParcel and readFromParcel must keep the same field order and types. A new field has to go
 * in the same position in both, or every later field is read wrongly.
 */
public class ForceUpdateInfo implements Parcelable {
	private int versionCode;
	private String versionName;
	private String downloadUrl;
	private String md5;
	private String updateDesc;
	private boolean forced;
	private String packageName;
	private String title;
	private long fileSize;
	private String savePath;

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public void setForced(boolean forced) {
		this.forced = forced;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public String getMd5() {
		return md5;
	}

	public void setUpdateDesc(String updateDesc) {
		this.updateDesc = updateDesc;
	}

	public String getUpdateDesc() {
		return updateDesc;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public boolean isForced() {
		return forced;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setSavePath(String savePath) {
		this.savePath = savePath;
	}

	public String getTitle() {
		return title;
	}

	public long getFileSize() {
		return fileSize;
	}

	public String getSavePath() {
		return savePath;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flag) {
		parcel.writeInt(versionCode);
		parcel.writeString(versionName);
		parcel.writeString(downloadUrl);
		parcel.writeString(md5);
		parcel.writeString(updateDesc);
		// The boolean travels as a byte. The reader treats only 1 as true.
		parcel.writeByte((byte) (forced ? 1 : 0));
		parcel.writeString(packageName);
		parcel.writeString(title);
		parcel.writeLong(fileSize);
		parcel.writeString(savePath);
	}

	@Override
	public int describeContents() {
		// 0 means the contents hold no file descriptors.
		return 0;
	}

	/**
	 * Android finds the creator only through a public static final field named CREATOR.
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

		private ForceUpdateInfo readFromParcel(Parcel parcel) {
			// Assigns fields directly, so no setter logic runs on read.
			ForceUpdateInfo info = new ForceUpdateInfo();
			info.versionCode = parcel.readInt();
			info.versionName = parcel.readString();
			info.downloadUrl = parcel.readString();
			info.md5 = parcel.readString();
			info.updateDesc = parcel.readString();
			info.forced = parcel.readByte() == 1 ? true : false;
			info.packageName = parcel.readString();
			info.title = parcel.readString();
			info.fileSize = parcel.readLong();
			info.savePath = parcel.readString();
			return info;
		}

		private ForceUpdateInfo[] createArray(int size) {
			return new ForceUpdateInfo[size];
		}
	};

}
