/*
 * Base record for one database row: holds the primary key id plus creation and last-modified times
 * as longs, each exposed only through a plain getter and setter with no checks.
 */
package com.zaltatro.framework.db;

public class BaseDbEntity {
    /**
     * 数据库表主键id
     */
    protected long id;

    /**
     * 创建时间
     */
    protected long createAt;

    /**
     * 最后修改时间
     */
    protected long modifiedAt;

    public long getCreateAt() {
        return createAt;
    }

    public long getId() {
        return id;
    }

    public long getModifiedAt() {
        return modifiedAt;
    }

    public void setCreateAt(long createAt) {
        this.createAt = createAt;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setModifiedAt(long modifiedAt) {
        this.modifiedAt = modifiedAt;
    }

}
