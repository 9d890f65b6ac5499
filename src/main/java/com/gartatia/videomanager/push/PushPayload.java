/*
 * Holds a push message's type, raw JSON data and URL, and converts the data element into any
 * requested class with Gson, returning null when data is absent or fails to parse.
 */
package com.gartatia.videomanager.push;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonSyntaxException;

public class PushPayload {
    public String type;
    public JsonElement data;
    public String url;

    public class PushExtra {
	public String title;
	public String link;
	public int pageId;
    }

    public <T> T parseAs(Class<T> type) {
	if (this.data != null) {
	    try {
		return new Gson().fromJson(this.data, type);
	    } catch (JsonSyntaxException e) {
		return null;
	    }
	}

	return null;
    }
}
