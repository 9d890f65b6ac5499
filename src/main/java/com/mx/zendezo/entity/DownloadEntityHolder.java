/*
 * Pairs one BaseEntity with the DownloadListener that goes with it. Both stay null until their
 * setters run.
 */
package com.mx.zendezo.entity;

import com.mx.zendezo.DownloadListener;

public class DownloadEntityHolder {
    private BaseEntity entity;
    /**
     * The wildcard lets any DownloadListener type be stored, but the holder gives no information
     * about that type.
     */
    private DownloadListener<?> callback;

    public BaseEntity getEntity() {
        return entity;
    }

    public void setCallback(DownloadListener<?> callback) {
        this.callback = callback;
    }

    public void setEntity(BaseEntity entity) {
        this.entity = entity;
    }

    public DownloadListener<?> getCallback() {
        return callback;
    }
}
