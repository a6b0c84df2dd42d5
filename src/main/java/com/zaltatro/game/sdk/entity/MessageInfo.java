/*
 * Message model with id, content, title, image URL, type, package name, download URL, an extra
 * string and a list of tags. The fields are package-private, so any class in this package can read
 * or write them directly without going through the setters. type is a string here, unlike the int
 * type fields of the other entities.
 */
package com.zaltatro.game.sdk.entity;

import java.util.List;

public class MessageInfo {
    String messageId;
    String content;
    String title;
    String imageUrl;
    String type;
    String packageName;
    String downloadUrl;
    String extraInfo;
    /**
     * setTags stores the caller's list reference, so later changes to that list show through
     * getTags; a null list is kept as null.
     */
    List<String> tags;

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

	public void setTags(List<String> tags) {
		this.tags = tags;
	}

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }
    
    public String getExtraInfo(){
    	return extraInfo;
    }
    
    /**
     * The parameter is named extra but fills extraInfo; a null argument clears the stored value.
     */
    public void setExtraInfo(String extra){
    	extraInfo = extra;
    }

	public List<String> getTags() {
		return tags;
	}

    @Override
    public String toString() {
        // The output covers id, content, title, image URL, type, package name and download URL;
        // extraInfo and tags are not printed, and the package field is labelled "packagename".
        return "MessageInfo [MessageId=" + messageId + ", content=" + content
                + ", title=" + title + ", imageUrl=" + imageUrl + ", type="
                + type + ", packagename=" + packageName + ", downloadUrl="
                + downloadUrl + "]";
    }

}
