package com.gartatia.videomanager.presentation.common.pojo;

import android.net.Uri;
import android.text.TextUtils;

import com.gartatia.videomanager.presentation.common.listener.TargetInfo;

/**
 * A target given either by targetUrl
 * or by a targetType and targetData pair.
 */
public class BaseTargetPOJO implements TargetInfo{
    public String targetType;
    public String targetData;
    public String targetUrl;

    @Override
    public String getTargetType() {
        return targetType;
    }

    @Override
    public String getTargetData() {
        return targetData;
    }

    @Override
    public Uri getUri() {
        // Null when no URL is set (or it is empty), which sends openTarget to type-based routing.
        return TextUtils.isEmpty(targetUrl) ? null : Uri.parse(targetUrl);
    }

    public String  getUriString(){
        return  targetUrl;
    }

    /**
     * True if the URL is non-empty, or if both type and data are non-empty; never returns null.
     */
    public Boolean isTargetAvailable() {
        return !TextUtils.isEmpty(targetUrl)
                || (!TextUtils.isEmpty(targetType) && !TextUtils.isEmpty(targetData));
    }

    public void setTargetType(String type){
        targetType = type;
    }
}
