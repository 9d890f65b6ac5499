/*
 * Maps a dialog message's type string, plus whether it is a reply, to an integer view type, then
 * inflates the matching layout for that view type. getViewType produces the number a list adapter
 * reports, and createItemView turns that same number back into a layout, so the two must stay in
 * step. Each key in VIEW_TYPES, and its reply value (base plus one), needs a case in the switch,
 * or it falls back to the text layout.
 */
package com.gartatia.videomanager.presentation.message.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.gartatia.videomanager.R;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class DialogItemFactory {

    /**
     * Base ids are odd, so base plus one marks the reply variant without colliding with the next
     * type's base id.
     */
    private static final Map<String, Integer> VIEW_TYPES = Collections.unmodifiableMap(
            new HashMap<String, Integer>() {
                {
                    put("text", 101);
                    put("image", 103);
                    put("notice", 105);
                    put("info", 107);
                    put("timeline", 199);
                }
            });

    /**
     * Example: ("image", true) gives 103 + 1 = 104 and ("image", false) gives 103; an unknown or
     * null type gives 100 whatever reply is.
     */
    public static int getViewType(String type, boolean reply) {
        if (VIEW_TYPES.containsKey(type)) {
            int id = VIEW_TYPES.get(type).intValue();
            return reply ? (id + 1) : id;
        } else {
            return 100;
        }
    }

    public static DialogItemView createItemView(Context context, ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // 使用view type来创建不同的视图。
        DialogItemView view = null;
        // Values with no case here (100, and the reply values 106, 108 and 200) reach the default
        // branch and get the text layout.
        switch (viewType) {
            case 101:
                // Passing parent with attachToRoot false gives the root layout params from parent
                // without adding it; the cast requires every layout's root element to be a
                // DialogItemView, otherwise a ClassCastException is thrown.
                view = (DialogItemView) inflater.inflate(R.layout.tm_message_dialog_item_text,
                        parent, false);
                break;
            case 102:
                view = (DialogItemView) inflater.inflate(R.layout.tm_message_dialog_item_text_right,
                        parent, false);
                break;
            case 103:
                view = (DialogItemView) inflater.inflate(R.layout.tm_message_dialog_item_image,
                        parent, false);
                break;
            case 104:
                view = (DialogItemView) inflater.inflate(R.layout.tm_message_dialog_item_image_right,
                        parent, false);
                break;
            case 105:
                view = (DialogItemView) inflater.inflate(R.layout.tm_message_dialog_item_notice,
                        parent, false);
                break;
            case 107:
                view = (DialogItemView) inflater
                        .inflate(R.layout.tm_message_dialog_item_info, parent, false);
                break;
            case 199:
                view = (DialogItemView) inflater.inflate(R.layout.tm_message_dialog_item_timeline,
                        parent, false);
                break;
            default:
                // 默认使用TextView渲染内容
                view = (DialogItemView) inflater.inflate(R.layout.tm_message_dialog_item_text,
                        parent, false);
                break;
        }
        return view;
    }
}
