/*
 * One page of a conversation: its items, the list meta, both participants and a menu config whose
 * disable flag DialogBottomMenu receives in bind.
 */
package com.gartatia.videomanager.presentation.message.pojo;

import com.gartatia.videomanager.presentation.common.pojo.ApiListMetaPOJO;

import java.util.ArrayList;

public class DialogPOJO {
    public ArrayList<DialogItem> list;
    public ApiListMetaPOJO meta;

    public MenuConfig menu;

    public class MenuConfig {
        public boolean disable;
    }

    public MessagePOJO.Author mine;
    public MessagePOJO.Author target;
}
