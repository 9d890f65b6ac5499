/*
 * A serializable channel record holding an id, a display name, a sort position, a selected flag
 * and a target URL. ChannelManage sets the flag to 1 for the user's channels and to 0 for all
 * others.
 */
package com.gartatia.videomanager.presentation.subchannel.beans;

import java.io.Serializable;

/**
 * 频道实体
 */
public class ChannelItem implements Serializable {

    /**
     * A fixed UID lets serialized instances stay readable across builds, as long as the fields
     * stay compatible.
     */
    private static final long serialVersionUID = -6465237897027410019L;
    /**
     * 栏目id
     */
    public Integer id;
    /**
     * 栏目名字
     */
    public String tagName;
    /**
     * 栏目排列顺序
     **/
    public Integer orderId;
    /**
     * 栏目是否为用户已选频道
     **/
    public Integer selected;
    /**
     * 栏目目标地址
     */
    public String targetUrl;

    public ChannelItem(int id, String name,
                       int orderId, int selected, String url) {
        super();
        this.id = id;
        this.tagName = name;
        this.orderId = orderId;
        this.selected = selected;
        this.targetUrl = url;
    }

    public ChannelItem() {
        super();
    }

    /**
     * Unboxes id, so calling this on an object from the no-argument constructor before setId
     * throws NullPointerException. getOrderId has the same rule.
     */
    public int getId() {
        return this.id;
    }

    public String getName() {
        return this.tagName;
    }

    public int getOrderId() {
        return this.orderId;
    }

    /**
     * Unlike the other getters, this returns the boxed value, so it may be null.
     */
    public Integer getSelected() {
        return this.selected;
    }


    public String getUrl() {
        return this.targetUrl;
    }


    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.tagName = name;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public void setSelected(Integer selected) {
        this.selected = selected;
    }


    public void setUrl(String url) {
        this.targetUrl = url;
    }

    @Override
    public String toString() {
        // Leaves out orderId and targetUrl.
        return "ChannelItem [id=" + id + ", name=" + tagName + ", selected="
                + selected + "]";
    }

}
