/*
 * Notice payload with an integer type, a title, content, a URL, an extra string, a long timestamp
 * and a sign string. It exposes setters only, and each one stores its argument as given.
 */
package com.zaltatro.game.sdk.entity;

import com.zaltatro.framework.base.IEntity;

public class NoticeEntity implements IEntity{
    private static final long serialVersionUID = -3945217011431316451L;
    private int type;
    private String title;
    private String content;
    private String url;
    private String extra;
    private long timestamp;
    /**
     * sign is only stored; nothing in this class computes it or checks it against the other
     * fields.
     */
    private String sign;
    
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
    
    public void setType(int type) {
        this.type = type;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public void setContent(String content) {
        this.content = content;
    }
    public void setUrl(String url) {
        this.url = url;
    }
    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
    
}
