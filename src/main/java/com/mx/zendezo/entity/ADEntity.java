/*
 * Download entity for an ad, adding an ad id to the base fields.
 */
package com.mx.zendezo.entity;

/**
 * 广告下载实体；广告ID即任务ID
 */
public class ADEntity extends BaseEntity {

    private static final long serialVersionUID = 1L;

    private String adId;

    public String getAdId() {
        return adId;
    }
}
