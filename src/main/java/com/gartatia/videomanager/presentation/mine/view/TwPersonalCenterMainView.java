/*
 * Shows the body of the personal center with gender, constellation and introduction rows. The
 * introduction row opens MessageSetActivity for text editing, while the constellation and gender
 * rows open an AlertDialog around one WheelView picker. pickerType records which list the wheel
 * currently holds, so the wheel's selection callback, registered once in onFinishInflate, sends
 * each value to the matching field through onPickerValue. The picker layout is inflated once and
 * reused by every dialog.
 */
package com.gartatia.videomanager.presentation.mine.view;

import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartatia.videomanager.R;
import com.gartatia.videomanager.presentation.mine.activities.MessageSetActivity;
import com.gartatia.videomanager.presentation.mine.activities.PersonalCenterActivity;

import java.util.Arrays;

public class TwPersonalCenterMainView extends LinearLayout implements View.OnClickListener {

    @SuppressWarnings("unused")
    private static final String TAG = TwPersonalCenterMainView.class.getSimpleName();

    private PersonalCenterActivity activity;
    private TextView maleView;
    private TextView constellationView;
    private TextView introductionView;

    /**
     * 0 until a picker first opens, then 1 for constellations or 2 for gender; onPickerValue
     * ignores any other value.
     */
    private int pickerType;
    private WheelView wheelView;

    /**
     * Built once in onFinishInflate and moved into each new dialog, so it keeps the same WheelView
     * and listener.
     */
    private View pickerLayout;

    public TwPersonalCenterMainView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.activity = (PersonalCenterActivity) context;
    }

    private void loadConstellations() {
        String[] constellations = {
                "水瓶座",
                "双鱼座",
                "白羊座",
                "金牛座",
                "双子座",
                "巨蟹座",
                "狮子座",
                "处女座",
                "天枰座",
                "天蝎座",
                "射手座",
                "摩羯座"
        };
        // The twelve names are reloaded on every open, replacing whatever gender items the wheel
        // held before.
        this.wheelView.setItems(Arrays.asList(constellations));
    }

    private void showPicker(int type) {
        PersonalCenterActivity.hasResult = true;
        // A type other than 1 or 2 leaves pickerType and the wheel items unchanged but still shows
        // the dialog.
        if (type == 1) {
            this.pickerType = 1;
            loadConstellations();
        } else if (type == 2) {
            this.pickerType = 2;
            loadGenderItems();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // The picker view is reused, so detach it from any previous dialog first
        ViewGroup pickerParent = (ViewGroup) this.pickerLayout.getParent();
        // Android throws IllegalStateException when a view that still has a parent is added to
        // another container, so this detach must come before setView.
        if (pickerParent != null) {
            pickerParent.removeView(pickerLayout);
        }
        builder.setTitle("    ");
        builder.setView(pickerLayout);
        // The OK button has no listener and only dismisses the dialog. Values are applied as the
        // wheel fires onSelected, so the row text changes while the dialog is still open.
        builder.setPositiveButton("OK", null);
        builder.show();
    }

    private void loadGenderItems() {
        this.wheelView.setItems(Arrays.asList("保密", "男", "女"));
    }

    private void onPickerValue(String value) {
        // For example, after showPicker(2) a selection of index 1 passes the second gender item to
        // setGender.
        if (this.pickerType == 1) {
            setConstellation(value);
        } else if (this.pickerType == 2) {
            setGender(value);
        }
    }

    public void setIntroduction(String introduction) {
        introductionView.setText(introduction);
    }

    public void setConstellation(String constellation) {
        constellationView.setText(constellation);
    }

    public void setGender(String gender) {
        maleView.setText(gender);
    }

    @Override
    public void onClick(View view) {
        int vid = view.getId();
        if (vid == R.id.layout_introduction) {
            Intent intentIntr = new Intent(activity, MessageSetActivity.class);
            intentIntr.putExtra("type", 2);
            // Request code 2 lets the activity tell this result apart from the header's nickname
            // edit, which uses 1.
            activity.startActivityForResult(intentIntr, 2);
        } else if (vid == R.id.layout_constellation) {
            showPicker(1);
        } else if (vid == R.id.layout_male) {
            showPicker(2);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        maleView = (TextView) findViewById(R.id.tv_male_content);
        constellationView = (TextView) findViewById(R.id.tv_constellation_content);
        introductionView = (TextView) findViewById(R.id.tv_introduction_content);

        findViewById(R.id.layout_constellation).setOnClickListener(this);
        findViewById(R.id.layout_male).setOnClickListener(this);
        findViewById(R.id.layout_introduction).setOnClickListener(this);

        // Inflating with a null root leaves the picker without a parent until a dialog adopts it.
        this.pickerLayout = LayoutInflater.from(activity)
                .inflate(R.layout.tw_data_select_layout_mine, null);
        this.wheelView = (WheelView)
                this.pickerLayout.findViewById(R.id.wheel_constellation_or_male);
        // The listener reads pickerType when it fires, not when it is registered, so one listener
        // serves both lists.
        this.wheelView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int index, String value) {
                super.onSelected(index, value);
                onPickerValue(value);
            }
        });
    }
}
