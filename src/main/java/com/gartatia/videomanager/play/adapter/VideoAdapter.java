/*
 * ListView adapter over a list of VideoBaseData rows, where each row's getType picks one of three
 * layouts: the control bar, an info text row or a test text row. The constructor inserts a
 * VideoControlData at index 0 of the caller's own list, so the list is shared and mutated, and the
 * control row comes first. The control row reuses one cached view and holder instead of
 * convertView. Its share button opens ShareActivity with a SharePOJO, and its collect button
 * appends 50 test rows and refreshes the list. Info and test rows use the usual convertView and
 * tag-holder recycling.
 */
package com.gartatia.videomanager.play.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gartatia.videomanager.R;
import com.gartatia.videomanager.play.adapter.data.VideoBaseData;
import com.gartatia.videomanager.play.adapter.data.VideoControlData;
import com.gartatia.videomanager.play.adapter.data.VideoInfoData;
import com.gartatia.videomanager.play.adapter.data.VideoTestData;
import com.gartatia.videomanager.presentation.share.ShareActivity;
import com.jalmelio.share.pojo.SharePOJO;

import java.util.List;

public class VideoAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * This is the same list instance the caller passed, not a copy, so changes made here are
     * visible to the caller and the other way round.
     */
    private List<VideoBaseData> videoBaseDataList;
    private OnVideoAdapterListener listener;

    public VideoAdapter(Context context, List<VideoBaseData> dataList) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        this.videoBaseDataList = dataList;
        // Inserting at index 0 shifts every caller item by one, so the caller's index i becomes
        // adapter position i+1.
        videoBaseDataList.add(0,new VideoControlData());
    }

    /**
     * A single listener serves all three control buttons and branches on the id of the clicked
     * view.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.video_control_share) {
                showShareLayout();
            }else {
                if (v.getId() == R.id.video_control_prise_11) {

                }else {
                    if (v.getId() == R.id.video_control_collect) {
                        for (int i = 0; i < 50; i++) {
                            // Rows are labelled with indexes 0 to 49 on every click, so repeated
                            // clicks add rows with the same labels.
                            videoBaseDataList.add(new VideoTestData(String.format("%d行数据",i)));
                        }
                        // notifyDataSetChanged makes the ListView call getCount and getView again,
                        // so the appended rows are drawn.
                        notifyDataSetChanged();
                    }
                }
            }
        }
    };

    private View controlView;

    /**
     * convertView is ignored: the control row is built once, kept in controlView, and the same
     * View object is returned on every call.
     */
    private View getControlView(View convertView, ViewGroup parent) {
        if (controlView == null || controlView.getTag() == null) {
            controlView = mInflater.inflate(R.layout.tw_video_play_control_layout, parent, false);
            controlHolder = new ControlItemHolder();
            controlHolder.shareView = controlView.findViewById(R.id.video_control_share);
            controlHolder.collectView = controlView.findViewById(R.id.video_control_collect);
            controlHolder.priseView = controlView.findViewById(R.id.video_control_prise_11);
            controlView.setTag(controlHolder);
        }else {
            controlHolder = (ControlItemHolder) controlView.getTag();
        }

        // Listeners are set again on each call; each call sets the same listener object again.
        controlHolder.shareView.setOnClickListener(clickListener);
        controlHolder.collectView.setOnClickListener(clickListener);
        controlHolder.priseView.setOnClickListener(clickListener);

        return controlView;
    }

    private ControlItemHolder controlHolder;

    private InfoItemHolder infoItemHolder;

    private TestHolder testHolder;
    private View getInfoView(int position, View convertView, ViewGroup parent) {
        // The cast requires rows of type 1 to be VideoInfoData; if getType and the row's class
        // disagree, it throws ClassCastException.
        VideoInfoData data = (VideoInfoData) videoBaseDataList.get(position);
        // A recycled view is reused only if it carries a tag. ListView only passes back views of
        // the same view type, so the tag is an InfoItemHolder.
        if (convertView == null || convertView.getTag() == null) {
            convertView = mInflater.inflate(R.layout.tw_video_info_item_layout, parent, false);
            infoItemHolder = new InfoItemHolder();
            infoItemHolder.infoText = (TextView) convertView.findViewById(R.id.video_info_item_text);
            convertView.setTag(infoItemHolder);
        }else {
            infoItemHolder = (InfoItemHolder) convertView.getTag();
        }

        infoItemHolder.infoText.setText(data.getMessage());
        return convertView;
    }

    private View getTestView(int position, View convertView, ViewGroup parent) {

        if (convertView == null || convertView.getTag() == null) {
           convertView = mInflater.inflate(R.layout.video_test_layout, parent, false);
            testHolder = new TestHolder();
            testHolder.textView = (TextView) convertView.findViewById(R.id.test_text);
            convertView.setTag(testHolder);
        }else {
            testHolder = (TestHolder) convertView.getTag();
        }


        // getItem reads the same list, so this cast likewise requires type-2 rows to be
        // VideoTestData.
        VideoTestData testData = (VideoTestData) getItem(position);
        testHolder.textView.setText(testData.getMessage());

        return convertView;
    }

    private void showShareLayout() {
        SharePOJO pojo = new SharePOJO("title", "id", "des", "pre", "file", "url", "false");
        final Intent shareCardInfoIntent = new Intent(mContext, ShareActivity.class);
        // The pojo travels under the extra key "SHAREPOJO", and the activity is started from the
        // adapter's context.
        shareCardInfoIntent.putExtra("SHAREPOJO", pojo);
        mContext.startActivity(shareCardInfoIntent);
    }

    @Override
    public int getCount() {
        return videoBaseDataList.size();
    }

    @Override
    public VideoBaseData getItem(int position) {
        return videoBaseDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, not stable row identities, so a row's id changes whenever rows
        // are inserted before it.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // The value must lie between 0 and getViewTypeCount()-1, that is 0, 1 or 2, because
        // ListView uses it to pick a recycle bin.
        return videoBaseDataList.get(position).getType();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final int type = getItemViewType(position);
        View view = null;
        // 0: control row, 1: info row, 2: test row
        switch (type) {
            case 0:
                view = getControlView(convertView, parent);
                break;
            case 1:
                view = getInfoView(position, convertView, parent);
                break;
            case 2:
                view = getTestView(position, convertView, parent);
                break;
        }
        return view;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of layouts handled in getView and cover every value getType can
        // return.
        return 3;
    }

    static final class ControlItemHolder {
        View shareView;
        View collectView;
        View priseView;
    }

    static final class InfoItemHolder {
        TextView infoText;
    }

    static final class TestHolder {
        TextView textView;
    }

    public interface OnVideoAdapterListener {
        void onStartAnima(int[] locat);
    }

    public void setOnVideoAdapterListener(OnVideoAdapterListener listener) {
        this.listener = listener;
    }

}
