/*
 * Maps card type names to negative view-type codes and inflates the matching card layout for each
 * code, so a caller can turn a type string into a code with getTypeCode and later pass that code
 * to createCardView. The map and the switch must stay in step: a name added to the map without a
 * matching case, like any unknown name, ends up as a FallbackCardView.
 */
package com.gartatia.videomanager.presentation.card.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.gartatia.videomanager.R;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class CardViewFactory {

    /**
     * Built by double-brace initialization and then wrapped as unmodifiable, so the table cannot
     * change after the class loads.
     */
    private static final Map<String, Integer> TYPE_CODES = Collections.unmodifiableMap(new HashMap<String, Integer>() {{
        put("TOPIC", -2);
        put("COL2", -3);
        put("COL3", -4); //3列
        put("SINGLE", -5); //只有图片和文字的简单卡片
        put("H_LIST",-6);
        put("GRID",-7);
        put("DESC",-8);
        put("TEXT_HTML",-9);
        put("PICTURE_ALBUM",-10); //组图
        put("RANK_INFO",-11);
        put("HEADER", -99);
    }});

    /**
     * Returns the code for a name, or -1 when the name is absent; for example "COL3" gives -4,
     * while an unlisted name gives -1, which createCardView turns into a fallback card.
     */
    public static int getTypeCode(String key) {

        if (TYPE_CODES.containsKey(key)) {
            return TYPE_CODES.get(key);
        }
        else {
            return -1;
        }
    }

    /**
     * Each layout is inflated with attachToRoot false, so it gets the parent's layout params but
     * is not added to the parent, and its root must be a CardView subclass for the cast to
     * succeed.
     */
    public static CardView createCardView(Context context, ViewGroup parent, final int viewType) {
        CardView view;
        switch (viewType) {
            case -2: {
                view = (CardView) LayoutInflater.from(context).inflate(R.layout.tm_card_image, parent, false);
                break;
            }
            // COL2, COL3 and GRID all share the same grid layout.
            case -3: {
                view = (CardView) LayoutInflater.from(context).inflate(R.layout.tm_card_grid_image, parent, false);
                break;
            }
            case -4: {
                view = (CardView) LayoutInflater.from(context).inflate(R.layout.tm_card_grid_image, parent, false);
                break;
            }
            case -5: {
                view = (CardView) LayoutInflater.from(context).inflate(R.layout.tm_card_image_text, parent, false);
                break;
            }
            case -6: {
                view =  (CardView) LayoutInflater.from(context).inflate(R.layout.tm_card_hlist, parent, false);
                break;
            }
            case -7: {
                view =  (CardView) LayoutInflater.from(context).inflate(R.layout.tm_card_grid_image, parent, false);
                break;
            }
            case -8: {
                view =  (CardView) LayoutInflater.from(context).inflate(R.layout.tm_card_image_desc, parent, false);
                break;
            }
            case -9: {
                view =  (CardView) LayoutInflater.from(context).inflate(R.layout.tm_card_text, parent, false);
                break;
            }
            case -10: {
                view =  (CardView) LayoutInflater.from(context).inflate(R.layout.tm_card_picture_album, parent, false);
                break;
            }
            case -11: {
                view =  (CardView) LayoutInflater.from(context).inflate(R.layout.tm_card_ranking, parent, false);
                break;
            }
            case -99: {
                view =  (CardView) LayoutInflater.from(context).inflate(R.layout.tm_card_header, parent, false);
                break;
            }
            default: {
                view = new FallbackCardView(context);
            }
        }

        return view;
    }
}
