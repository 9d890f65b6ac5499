/*
 * Message list page of cards, plus the Author and DialogSummary shapes shared by the conversation
 * screens. The getters on both inner classes turn a null string into an empty one, so callers such
 * as the send path can pass identity straight to the API.
 */
package com.gartatia.videomanager.presentation.message.pojo;

import com.gartatia.videomanager.data.entity.CardEntity;
import com.gartatia.videomanager.presentation.common.pojo.ApiListMetaPOJO;
import com.gartatia.videomanager.presentation.common.pojo.BaseTargetPOJO;

import java.util.ArrayList;

public class MessagePOJO {
    public int count;
    public ApiListMetaPOJO meta;
    public ArrayList<CardEntity> list;

    public class Author extends BaseTargetPOJO {
        public String identity;
        public String avatar;
        public String nickname;
        public String label;

        public String getIdentity() {
            return identity == null ? "" : identity;
        }

        public String getNickname() {
            return nickname == null ? "" : nickname;
        }
    }

    public class DialogSummary {
        public Author author;
        public String type;
        public String message;
        public String url;
        public long lastTime;
        public int count;

        public String getMessage() {
            return message == null ? "" : message;
        }
    }
}
