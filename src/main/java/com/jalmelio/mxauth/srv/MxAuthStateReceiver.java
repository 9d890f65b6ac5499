/*
 * Turns the auth-state broadcast into an onAuthChanged call on its listener. It passes the parsed
 * authStr extra when isLogin is true and an empty UserAuthInfo otherwise, and it ignores any other
 * action or a null listener.
 */
package com.jalmelio.mxauth.srv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalmelio.mxauth.entity.UserAuthInfo;

public class MxAuthStateReceiver extends BroadcastReceiver {

    private Listener listener;

    public MxAuthStateReceiver(Listener l){
        listener=l;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if("com.jalmelio.mxauth.state.broadcast".equals(intent.getAction())){
            if(listener!=null){
                UserAuthInfo authInfo;
                // A missing isLogin extra counts as logged out.
                if(intent.getBooleanExtra("isLogin",false)){
                    authInfo=UserAuthInfo.fromJson(intent.getStringExtra("authStr"));
                }else{
                    authInfo=new UserAuthInfo();
                }
                listener.onAuthChanged(authInfo);
            }
        }
    }

    public interface Listener{
        void onAuthChanged(UserAuthInfo authInfo);
    }
}
