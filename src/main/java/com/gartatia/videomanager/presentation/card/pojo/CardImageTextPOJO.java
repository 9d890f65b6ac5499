/*
 * Card pairing a targetable theme image and a description with an author who has an avatar and a
 * name.
 */
package com.gartatia.videomanager.presentation.card.pojo;

import com.gartatia.videomanager.presentation.common.pojo.BaseTargetPOJO;
import com.gartatia.videomanager.presentation.common.pojo.TargetAbleImagePOJO;

public class CardImageTextPOJO extends CardPOJO {
    public class Author extends BaseTargetPOJO {
        public String avatar;
        public String name;
    }


    public TargetAbleImagePOJO theme;
    public String desc;

    public Author author;

    public String getDesc(){
        // A null description returns a fixed placeholder text instead, so callers never get null
        // from this getter.
        if(desc != null) {
            return desc;
        } else {
            return "数据丢失";
        }
    }
}
