package com.zaltatro.framework.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

/*****************************************************
 * 模块说明：数据库的表的操作类抽象类, 对数据库中的表的增删改查进行抽象
 *
 * 范型说明：TableEntity 表示一个数据库中一行记录的数据实体
 *
 ******************************************************/
public abstract class BaseDbTableOperator<TableEntity> {
    /**
     * Kept for the operator's whole life; subclasses reach it only through getContext, for example
     * to open their database.
     */
    private Context mContext;

    /**
     * The context is stored as passed; null is not rejected here and would only surface when a
     * subclass uses it.
     */
    public BaseDbTableOperator(Context context){
        mContext = context;
    }
    /**
     * 注册表的内容监听器
     *
     * @param contentObserver
     */
    public void registerObserver(IContentObserver<TableEntity> contentObserver) {
        //这个目的是方便子类重写，而不是抽象方法
    }

    /**
     * 删除表中的某一行记录
     * @param selection
     * @param selectionArgs
     * @return
     */
    public abstract long delete(String selection, String[] selectionArgs);

    /**
     * 根据查询的条件获取表中的记录数
     * @param selection
     * @param selectionArgs
     * @return
     */
    public abstract int getCount(String selection, String[] selectionArgs);

    /**
     * 获取可读的数据库
     *
     * @return
     */
    protected abstract SQLiteDatabase getReadableDatabase();

    /**
     * 获取可写的数据库
     *
     * @return
     */
    protected abstract SQLiteDatabase getWritableDatabase();

    /**
     * 向表中添加一条记录
     *
     * @param entity
     * @return
     */
    public abstract long insert(TableEntity entity);

    /**
     * 根据条件从表中查询一行数据
     *
     * @param selection
     * @param selectionArgs
     * @return
     */
    public abstract TableEntity query(String selection, String[] selectionArgs);

    /**
     * 从数据库中查询多条数据
     *
     * @param selection
     * @param selectionArgs
     * @param sortOrder
     * @return
     */
    public abstract List<TableEntity> query(String selection,
                                            String[] selectionArgs, String sortOrder);

    /**
     * 根据查询条件从数据库中查询多行记录
     *
     * @param selection
     * @param selectionArgs
     * @param sortOrder
     * @param limit
     * @return
     */
    public abstract List<TableEntity> query(String selection,
                                            String[] selectionArgs, String sortOrder, int limit);

    /**
     * Applies contentValues to every row matching selection. The selectionArgs fill the ?
     * placeholders in order, so the array length must equal the placeholder count.
     */
    public abstract long update(ContentValues contentValues, String selection,
                                String[] selectionArgs);

    /**
     * @return the mContext
     */
    public Context getContext() {
        // Returns the same instance handed to the constructor, which may be null.
        return mContext;
    }

}
