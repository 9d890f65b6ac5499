/*
 * Handles push messages delivered through the PushMessageReceiver base, parsing each one into a
 * PushPayload. For messages that were not clicked, type "user_message" updates AuthManager from
 * the payload's extra fields, and "soft_update" starts an update check and acknowledges the
 * message. Clicked messages open the payload's URL through EmptyActivity.
 */
package com.gartatia.videomanager.push;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.gartatia.videomanager.presentation.entry.EmptyActivity;
import com.gartatia.videomanager.presentation.update.control.UpdateChecker;
import com.jalmelio.mxauth.AuthManager;
import com.jalmelio.sdk.push.PushManager;
import com.jalmelio.sdk.push.PushMessage;
import com.jalmelio.sdk.push.PushMessageReceiver;

/**
 * Push 消息接收器
 * 
 */
public class PushReceiver extends PushMessageReceiver {

	@Override
	protected void onMessageReceived(Context context, PushMessage message) {
		super.onMessageReceived(context, message);
		Log.d("hjd", context.toString()+ message.toString());
		
		// The payload is null when the message cannot be parsed, so each branch below checks it
		// before reading the type.
		PushPayload payload = message.parseAs(PushPayload.class);
		
		if (!message.isClicked() && payload != null && payload.type != null && payload.type.equals("user_message")) {
			handleUserMessage(context, payload);
		}
		
		if (!message.isClicked() && payload != null && payload.type != null && payload.type.equals("soft_update")) {
			handleSoftUpdate(context);
			// Only soft-update messages are acknowledged here, after the update check has been
			// started.
			PushManager.acknowledge(context, message.getId());		
		}
		
		if (message.isClicked()) {
			// The payload may be null here; openLink returns early in that case.
			openLink(context, payload);
		}
	}
	
	
	/**
	 * 处理软件升级类型消息
	 */
	private void handleSoftUpdate(Context context) {
		UpdateChecker.autoCheck(context, true);
	}
	
	/**
	 * 处理用户消息 
	 */
	private void handleUserMessage(Context context, PushPayload payload) {
		PushPayload.PushExtra extra = payload.parseAs(PushPayload.PushExtra.class);
		if (extra == null) {
			return;
		}
		
		// A positive pageId takes precedence over link and title; an absent pageId deserializes to
		// 0, which falls through to the link/title check.
		if (extra.pageId > 0) {
			AuthManager.setMode(context, extra.pageId);
			
		} else if (extra.link != null && extra.title != null){
			AuthManager.setState(context, 1);
		}
	}
	
	/**
	 * 跳转到指定链接
	 */
	private void openLink(Context context, PushPayload payload) {
		if (payload == null || payload.url == null) {
			return ;
		}
		
		Intent intent = new Intent(context, EmptyActivity.class);
        intent.setData(Uri.parse(payload.url));
        // Starting an activity from a non-Activity context such as this receiver's requires
        // FLAG_ACTIVITY_NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
	}
}
