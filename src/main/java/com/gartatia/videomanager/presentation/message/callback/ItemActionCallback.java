/*
 * Reports an action or update on a list item, identified by key and position.
 */
package com.gartatia.videomanager.presentation.message.callback;

public interface ItemActionCallback {
    void onItemAction(String key, int position);
    void onItemUpdate(String key, int position);
}
