/*
 * Reads and writes the user's channels and the remaining channels through a ChannelDao, using one
 * shared instance made by getManage. Rows with selected 1 are user channels, and rows with
 * selected 0 are other channels. When no user rows exist, getUserChannel wipes the table, stores
 * the two static default lists and returns the default user list. The userExist flag set along the
 * way decides what getOtherChannel returns when it finds no rows.
 */
package com.gartatia.videomanager.presentation.subchannel.beans;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 用户和其他频道数据库业务
 */
public class ChannelManage {
    /**
     * 默认的用户选择频道列表
     **/
    public static List<ChannelItem> defaultUserChannels = new ArrayList<ChannelItem>();

    /**
     * 默认的其他频道列表
     **/
    public static List<ChannelItem> defaultOtherChannels = new ArrayList<ChannelItem>();

    /**
     * Created once, with the context of the first getManage call; later contexts are ignored.
     */
    private ChannelDao channelDao;
    public static ChannelManage channelManage;

    /**
     * Set to true only by getUserChannel when it finds saved user rows, and never cleared.
     */
    private boolean userExist = false;


    private ChannelManage(Context context) {
        if (channelDao == null) {
            channelDao = new ChannelDao(context);
        }
    }

    public static ChannelManage getManage(Context context) {
        if (channelManage == null) {
            channelManage = new ChannelManage(context);
        }
        return channelManage;
    }

    /**
     * 用默认频道重置数据库
     */
    private void initDefaultChannel() {
        Log.d("deleteAll", "deleteAll");
        deleteAllChannel();
        // Saving rewrites orderId, selected and, for user channels, id on the shared default
        // objects themselves.
        saveUserChannel(defaultUserChannels);
        saveOtherChannel(defaultOtherChannels);
    }

    /**
     * 清空所有数据
     */
    public void deleteAllChannel() {
        channelDao.clearFeedTable();
    }


    /**
     * 获取其他的频道
     */
    public List<ChannelItem> getOtherChannel() {
        // Reads rows with selected 0, including the target URL. If there are none, it returns an
        // empty list once getUserChannel has found saved user channels, and otherwise the shared
        // defaultOtherChannels list itself. The result therefore depends on getUserChannel being
        // called first.
        List<ChannelItem> arrayList = new ArrayList<ChannelItem>();
        List<Map<String, String>> otherChannelList = channelDao.listCache(
                "selected= ?", new String[]{"0"});

        if (otherChannelList != null && !otherChannelList.isEmpty()) {
            for (int i = 0; i < otherChannelList.size(); i++) {
                ChannelItem channel = new ChannelItem();
                // Integer.valueOf throws NumberFormatException if a stored id, orderId or selected
                // value is null or not numeric.
                channel.setId(Integer.valueOf(otherChannelList.get(i).get(
                        "id")));
                channel.setName(otherChannelList.get(i).get("name"));
                channel.setOrderId(Integer.valueOf(otherChannelList.get(i).get(
                        "orderId")));
                channel.setSelected(Integer.valueOf(otherChannelList.get(i).get(
                        "selected")));
                channel.setUrl(otherChannelList.get(i).get("target"));
                arrayList.add(channel);
            }

        } else {
            if (userExist) {
                return arrayList;
            } else {
                arrayList = defaultOtherChannels;
            }

        }
        return arrayList;
    }

    /**
     * 获取用户频道
     */
    public List<ChannelItem> getUserChannel() {
        List<Map<String, String>> userList = channelDao.listCache(
                "selected= ?", new String[]{"1"});
        List<ChannelItem> list = null;
        if (userList != null && !userList.isEmpty()) {
            userExist = true;
            list = new ArrayList<ChannelItem>();
            for (int i = 0; i < userList.size(); i++) {
                ChannelItem channel = new ChannelItem();
                channel.setId(Integer.valueOf(userList.get(i).get(
                        "id")));
                channel.setName(userList.get(i).get("name"));
                channel.setOrderId(Integer.valueOf(userList.get(i).get(
                        "orderId")));
                channel.setSelected(Integer.valueOf(userList.get(i).get(
                        "selected")));
                channel.setUrl(userList.get(i).get("target"));
                list.add(channel);
            }
        } else {
            // With no user rows the whole table is reset, which drops any other-channel rows. The
            // shared default list is returned itself, not a copy.
            initDefaultChannel();
            list = defaultUserChannels;
        }

        return list;

    }

    /**
     * 保存其他频道
     */
    public void saveOtherChannel(List<ChannelItem> otherList) {
        for (int i = 0; i < otherList.size(); i++) {
            ChannelItem channel = otherList.get(i);
            // Example: a three-item list gets orderId 0, 1 and 2 and selected 0. The ids are kept
            // as they are.
            channel.setOrderId(i);
            channel.setSelected(0);
            channelDao.addCache(channel);
        }

    }

    /**
     * 保存用户频道到数据库
     */
    public void saveUserChannel(List<ChannelItem> userList) {
        for (int i = 0; i < userList.size(); i++) {
            ChannelItem channel = userList.get(i);
            channel.setOrderId(i);
            channel.setSelected(1);
            // Ids are renumbered from 1 in list order, so the third item gets orderId 2 and id 3.
            channel.setId(i + 1);
            channelDao.addCache(channel);
        }

    }

}
