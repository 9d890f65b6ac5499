/*
 * Base screen that turns targets, URIs and URL strings into activity launches and reports page
 * start and end to PageTracker. openTarget prefers a target's URI and passes it to openUri;
 * otherwise it falls back to routeTarget, keyed by target type. openUrl parses a string and also
 * goes to openUri. Unknown paths or types show a toast instead of launching anything. runIfAllowed
 * gates an action on login and network state, and the pause and resume hooks report the page only
 * once pageName has been set.
 */
package com.gartatia.videomanager.presentation.common.view;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.galvatra.alc.sdk.PageTracker;
import com.gartatia.videomanager.presentation.common.listener.NavigationCallbacks;
import com.gartatia.videomanager.presentation.common.listener.TargetInfo;
import com.gartatia.videomanager.presentation.message.activities.MessageActivity;
import com.gartatia.videomanager.presentation.message.activities.MessageDialogActivity;
import com.gartatia.videomanager.presentation.webview.activity.H5Activity;
import com.gartatia.videomanager.util.LogUtils;
import com.gartatia.videomanager.util.NetworkUtils;
import com.jalmelio.mxauth.AuthManager;

import java.util.Map;

public class BaseActivity extends AppCompatActivity implements NavigationCallbacks {
    protected String pageName;
    protected Map<String,String> pageParams;

    public static  Uri.Builder newUriBuilder() {
        return new Uri.Builder()
                .scheme("jalmelio")
                .authority("contents");
    }

    /**
     * Walks the ContextWrapper chain through base contexts until one implements
     * NavigationCallbacks; returns null for a null context or when no context in the chain does.
     */
    public static NavigationCallbacks findNavigator(Context c) {
        return  c == null ? null
                :c instanceof NavigationCallbacks ? (NavigationCallbacks) c
                :c instanceof ContextWrapper ? findNavigator(((ContextWrapper)c).getBaseContext())
                :null;
    }

    private void routeTarget(TargetInfo target) {
        Log.i("MX", "targetType:" + target.getTargetType() + "targetData:" + target.getTargetData());
        // Switching on a String throws NullPointerException if getTargetType returns null, so a
        // type is required here; TOPIC and HTML both open the web page with targetData as its url.
        switch (target.getTargetType()) {
            case "TOPIC":
            case "HTML":
                Intent pageIntent = new Intent(this, H5Activity.class);
                pageIntent.putExtra("url", target.getTargetData());
                startActivity(pageIntent);
                break;
            case "DIALOG":
                Intent dialogIntent = new Intent(this, MessageDialogActivity.class);
                dialogIntent.putExtra("targetData", target.getTargetData());
                startActivity(dialogIntent);
                break;
            default:showMessage(target.getTargetType() + "<- 不认识这个玩意");
                break;
        }
    }

    @Override
    public void openUri(Uri uri) {
        if (uri != null) {
            String path = uri.getPath();
            if (path != null && path.length() >= 1) {
                String fn = path.substring(1);
                if ("message".equals(fn)) {
                    Intent i = new Intent(this, MessageActivity.class);
                    i.setData(uri);
                    startActivity(i);
                } else if("message/dialog".equals(fn)) {
                    Intent i = new Intent(this, MessageDialogActivity.class);
                    i.setData(uri);
                    startActivity(i);
                } else if ("channel/h5".equals(fn)) {
                    Intent i = new Intent(this, H5Activity.class);
                    i.setData(uri);
                    i.putExtra("url", uri.getQueryParameter("url"));
                    startActivity(i);
                } else {
                    showMessage(fn + "<- 不认识这个玩意");
                }
            }else{
                showMessage("错误的path");
            }
        }

    }

    @Override
    public void openTarget(TargetInfo target) {
        LogUtils.logDebug("hjd",new Gson().toJson(target));
        Uri uri = target.getUri();
        if (uri != null){
            openUri(uri);
        } else{
            routeTarget(target);
        }
    }

    // flag 2: requires login, flag 1: requires network
    @Override
    public void runIfAllowed(Runnable runnable,int flagsBitMask) {
        // Login is checked first: with mask 3 and no login, only the login screen starts and the
        // network check is skipped. The runnable runs only when no required check fails.
        if (hasFlag(flagsBitMask, 2)
                && (!AuthManager.isLoggedIn(this))) {
            AuthManager.startLogin(this);
        } else if (hasFlag(flagsBitMask, 1)
                && !NetworkUtils.isNetworkConnected(this)) {
            showMessage("连不上网络哦，请检查网络设置");
        } else {
            runnable.run();
        }
    }

    @Override
    public void openUrl(String url){
        openUri(Uri.parse(url));
    }

    public boolean hasFlag(int mask, int flag) {
        // All bits of flag must be set in mask: hasFlag(3, 2) is true and hasFlag(1, 2) is false.
        return (mask & flag) == flag;
    }

    @Override
    public void showMessage(String text) {
       Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    public void setPageName(String name){
        pageName = name;
    }

    @Override
    public void onPause() {
        if (!TextUtils.isEmpty(pageName)){
            PageTracker.onPageEnd(pageName,pageParams);
        }
        PageTracker.onPause(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        if (!TextUtils.isEmpty(pageName)){
            PageTracker.onPageStart(pageName,pageParams);
        }

        PageTracker.onResume(this);
        super.onResume();
    }
}
