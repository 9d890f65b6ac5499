/*
 * Shows a list of labels in a plain, untitled Dialog and reports the tapped row. show builds a new
 * ListView and Dialog on each call and first closes any dialog from an earlier call that is still
 * showing, so at most one is open per picker. A row tap closes the dialog before calling the
 * listener. A tap outside cancels the dialog without any callback.
 */
package com.jalmelio.mxauth.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Picks one gender label from a list shown in a dialog; the tapped row and its position go to
 * the listener and the dialog closes.
 */
public class GenderPicker {

    public interface OnPickListener {
        /**
         * position is the index of the tapped row in the labels list passed to show.
         */
        void onPick(View view, int position);
    }

    private Dialog dialog;

    /**
     * The context is not kept; show takes its own.
     */
    public GenderPicker(Context context) {
    }

    public void show(Context context, ArrayList<String> labels, final OnPickListener listener) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        ListView listView = new ListView(context);
        listView.setAdapter(new ArrayAdapter<String>(context,
                android.R.layout.simple_list_item_1, labels));
        final Dialog d = new Dialog(context);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(listView);
        d.setCanceledOnTouchOutside(true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                d.dismiss();
                if (listener != null) {
                    listener.onPick(view, position);
                }
            }
        });
        dialog = d;
        d.show();
    }
}
