/*
 * Lets a list owner accept new dialog items and later update an item's state by position.
 */
package com.gartatia.videomanager.presentation.message.callback;

import com.gartatia.videomanager.presentation.message.pojo.DialogItem;

public interface DialogCallback {
    int addItem(DialogItem item);
    void updateItems(int position, int state);
}
