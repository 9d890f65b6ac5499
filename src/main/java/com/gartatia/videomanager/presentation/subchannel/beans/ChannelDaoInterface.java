/*
 * Storage contract for cached channel items: add one item, read matching rows back as
 * column-to-text maps, update rows from ContentValues, delete rows, or empty the whole table.
 * Filters take a where clause with positional arguments, and the boolean results report whether a
 * change went through.
 */
package com.gartatia.videomanager.presentation.subchannel.beans;

import android.content.ContentValues;

import java.util.List;
import java.util.Map;

/**
 * 数据增删改接口
 *
 */
public interface ChannelDaoInterface {

    /**
     * 清空表
     */
    public void clearFeedTable();

    /**
     * Returns whether the item was stored.
     */
    public boolean addCache(ChannelItem channelItem);

    /**
     * Each row comes back as a map from column name to text. ChannelManage parses id, orderId and
     * selected from it with Integer.valueOf.
     */
    public List<Map<String, String>> listCache(String whereClause,
                                               String[] whereArgs);

    public Map<String, String> viewCache(String id, String[] type);

    public boolean updateCache(ContentValues values, String whereClause,
                               String[] whereArgs);

    public boolean deleteCache(String whereClause, String[] whereArgs);
}
