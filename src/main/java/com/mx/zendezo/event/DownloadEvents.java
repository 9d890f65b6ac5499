/*
 * Carries a download entity's state to other components in two ways. A broadcast gets a serialized
 * snapshot in its itemdata extra, while a Handler message gets the live entity itself as obj. Only
 * the broadcast path copies, so a Handler receiver sees later changes the download thread makes.
 */
package com.mx.zendezo.event;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.mx.zendezo.entity.BaseEntity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 下载状态事件：状态广播（extra "itemdata" 为实体，BroadcastControl 接收）和发给 DownloadService 的 Handler 消息
 */
public class DownloadEvents {

	/**
	 * 发送下载状态广播，实体序列化后放在 "itemdata" 中。
	 * The extra is a serialized copy taken now, so the receiver sees the state at send time even
	 * though the download thread keeps changing the entity (as when the system parcels the intent).
	 */
	public static void sendBroadcast(Context context, String action, BaseEntity entity) {
		Intent intent = new Intent(action);
		intent.putExtra("itemdata", copyOf(entity));
		context.sendBroadcast(intent);
	}

	/**
	 * 同 sendBroadcast
	 */
	public static void send(Context context, String action, BaseEntity entity) {
		sendBroadcast(context, action, entity);
	}

	/**
	 * 发送 Handler 消息，msg.obj 为实体
	 */
	public static void sendMessage(Handler handler, int what, BaseEntity entity) {
		handler.sendMessage(Message.obtain(handler, what, entity));
	}

	/**
	 * Round-trips the entity through Java serialization to get a deep copy. This needs every
	 * object reachable from the entity to be Serializable.
	 */
	private static BaseEntity copyOf(BaseEntity entity) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(entity);
			out.close();
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));
			return (BaseEntity) in.readObject();
		} catch (Exception e) {
			// A copy that fails sends the entity itself.
			return entity;
		}
	}
}
