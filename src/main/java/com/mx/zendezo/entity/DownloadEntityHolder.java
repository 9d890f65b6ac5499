package com.mx.zendezo.entity;

import com.mx.zendezo.DownloadListener2;

/**
 * Pairs one entity with one listener; both fields stay null until their setters run.
 */
public class DownloadEntityHolder {
    private BaseEntity entity;
    private DownloadListener2<?> callback;

    public BaseEntity getEntity() {
        return entity;
    }

    public void setCallback(DownloadListener2<?> callback) {
        this.callback = callback;
    }

    public void setEntity(BaseEntity entity) {
        this.entity = entity;
    }

    public DownloadListener2<?> getCallback() {
        return callback;
    }
}
