/*
 * Server reply for a message query: BaseResponse's code, message, data and token plus a list of
 * MessageInfo, a version id string and a tag list. The lists have no default value and stay null
 * until a setter runs, so readers must handle null.
 */
package com.zaltatro.game.sdk.entity;

import java.util.List;

public class MessageResponse extends BaseResponse {
    private List<MessageInfo> messageInfoList;
    private String mesVersionId;
    private static final long serialVersionUID = 2337673563759891867L;
	private List<String> tagList;

    public String getMesVersionId() {
        return mesVersionId;
    }

    public void setMessageInfoList(List<MessageInfo> messageInfoList) {
        this.messageInfoList = messageInfoList;
    }

    public List<MessageInfo> getMessageInfoList() {
        return messageInfoList;
    }


    public void setMesVersionId(String mesVersionId) {
        this.mesVersionId = mesVersionId;
    }

	public void setTagList(List<String> tagList) {
		this.tagList = tagList;
	}

	public List<String> getTagList() {
		return tagList;
	}

    @Override
    public String toString() {
        // Prints the message list, through each MessageInfo.toString, and the version id under the
        // label "MessageHttpResponse"; the tag list and the inherited fields are left out.
        return "MessageHttpResponse [messageInfoList=" + messageInfoList
                + ", MesVersionId=" + mesVersionId + "]";
    }

}
